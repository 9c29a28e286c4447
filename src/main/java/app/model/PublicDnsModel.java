/*
 * Holds one public DNS entry, an ip string and a country, bound from the JSON keys ip and country.
 * It is marshalled through a Parcel with ip first, then country.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PublicDnsModel extends ParcelableModel {

    @SerializedName("ip")
    public String ip;
    @SerializedName("country")
    public String country;


    public PublicDnsModel() {
    }

    /**
     * Reads ip before country, the order writeToParcel uses.
     */
    public PublicDnsModel(Parcel in) {
        ip = in.readString();
        country = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PublicDNSModel{" +
                "IP='" + ip + '\'' +
                ", city='" + country + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(country);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PublicDnsModel> CREATOR = new Parcelable.Creator<PublicDnsModel>() {
        @Override
        public PublicDnsModel createFromParcel(Parcel in) {
            return new PublicDnsModel(in);
        }

        @Override
        public PublicDnsModel[] newArray(int size) {
            return new PublicDnsModel[size];
        }
    };
}
