/*
 * Carries a city name with primary and secondary DNS server addresses. The SerializedName
 * annotations bind the capitalised JSON keys Primary and Secondary to the lower-case fields. The
 * Parcel constructor and writeToParcel move the three strings in the same fixed order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DnsApiModel implements Parcelable {

    /**
     * Has no SerializedName, so Gson binds it by its field name; it can also be set through the
     * three-argument constructor.
     */
    public String cityName;
    @SerializedName("Primary")
    public String primary;
    @SerializedName("Secondary")
    public String secondary;


    public DnsApiModel() {

    }

    /**
     * Reads cityName, primary and secondary in the order writeToParcel writes them.
     */
    public DnsApiModel(Parcel in) {
        cityName = in.readString();
        primary = in.readString();
        secondary = in.readString();
    }

    public DnsApiModel(String cityName, String primary, String secondary) {
        this.cityName = cityName;
        this.primary = primary;
        this.secondary = secondary;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DNSAPIModel{" +
                "cityName='" + cityName + '\'' +
                ", primary='" + primary + '\'' +
                ", secondary='" + secondary + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(primary);
        dest.writeString(secondary);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DnsApiModel> CREATOR = new Parcelable.Creator<DnsApiModel>() {
        @Override
        public DnsApiModel createFromParcel(Parcel in) {
            return new DnsApiModel(in);
        }

        @Override
        public DnsApiModel[] newArray(int size) {
            return new DnsApiModel[size];
        }
    };
}
