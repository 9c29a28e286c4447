/*
 * Maps a JSON object of per-feature server addresses (auth, catchup, EPG, live, main, movie and
 * series), plus a title and a url, onto string fields, and marshals them through a Parcel. Each
 * SerializedName gives the snake_case key its field binds to. The Parcel constructor reads the
 * nine strings in the exact order writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DnsUrlsModel implements Parcelable {


    @SerializedName("auth_dns")
    public String authDns;
    @SerializedName("catchup_dns")
    public String catchupDns;
    @SerializedName("dns_title")
    public String dnsTitle;
    @SerializedName("epg_dns")
    public String epgDns;
    @SerializedName("live_dns")
    public String liveDns;
    @SerializedName("main_dns")
    public String mainDns;
    @SerializedName("movie_dns")
    public String movieDns;
    @SerializedName("series_dns")
    public String seriesDns;
    @SerializedName("url")
    public String url;


    public DnsUrlsModel() {
    }

    /**
     * Any change to the order here must be made to writeToParcel too, because a Parcel has no
     * field tags; a mismatch shifts every later string into the wrong field.
     */
    public DnsUrlsModel(Parcel in) {
        authDns = in.readString();
        catchupDns = in.readString();
        dnsTitle = in.readString();
        epgDns = in.readString();
        liveDns = in.readString();
        mainDns = in.readString();
        movieDns = in.readString();
        seriesDns = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authDns);
        dest.writeString(catchupDns);
        dest.writeString(dnsTitle);
        dest.writeString(epgDns);
        dest.writeString(liveDns);
        dest.writeString(mainDns);
        dest.writeString(movieDns);
        dest.writeString(seriesDns);
        dest.writeString(url);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DnsUrlsModel> CREATOR = new Parcelable.Creator<DnsUrlsModel>() {
        @Override
        public DnsUrlsModel createFromParcel(Parcel in) {
            return new DnsUrlsModel(in);
        }

        @Override
        public DnsUrlsModel[] newArray(int size) {
            return new DnsUrlsModel[size];
        }
    };
}
