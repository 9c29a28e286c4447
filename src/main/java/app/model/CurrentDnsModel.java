/*
 * Holds the state of one DNS entry (title, primary and secondary addresses, connection, public and
 * subscription flags) and moves it across Android Parcels. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with each boolean stored as a single byte. CREATOR
 * routes unmarshalling to that constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentDnsModel extends ParcelableModel{


    public String dnsTitle;

    public String dnsPrimaryIp;

    public String dnsSecondaryIp;

    public boolean isConnected;

    public boolean isPublic;

    public String dnsPublicIpAddress;

    public String dnsIpAddress;

    public boolean isSubScribed;

    public String subScribedPlan;

    /**
     * Leaves every field at its default: null strings and false flags.
     */
    public CurrentDnsModel() {

    }


    /**
     * Reads must mirror writeToParcel step by step, because a Parcel carries no field names;
     * swapping two readString calls would silently put one address into the other field.
     */
    public CurrentDnsModel(Parcel in) {
        dnsTitle = in.readString();
        dnsPrimaryIp = in.readString();
        dnsSecondaryIp = in.readString();
        // A byte of 0 decodes as false and any other value as true, matching the 1 or 0 that
        // writeToParcel stores.
        isConnected = in.readByte() != 0;
        isPublic = in.readByte() != 0;
        // dnsIpAddress comes before dnsPublicIpAddress here, unlike the declaration order, because
        // writeToParcel writes them in this order.
        dnsIpAddress = in.readString();
        dnsPublicIpAddress = in.readString();
        isSubScribed = in.readByte() != 0;
        subScribedPlan = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CurrentDNSModel{" +
                "dnsTitle='" + dnsTitle + '\'' +
                ", dnsPrimaryIp='" + dnsPrimaryIp + '\'' +
                ", dnsSecondaryIp='" + dnsSecondaryIp + '\'' +
                ", isConnected='" + isConnected + '\'' +
                ", isPublic='" + isPublic + '\'' +
                ", dnsIpAddress='" + dnsIpAddress + '\'' +
                ", dnsPublicIpAddress='" + dnsPublicIpAddress + '\'' +
                ", isSubScribed='" + isSubScribed + '\'' +
                ", subScribedPlan='" + subScribedPlan + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dnsTitle);
        dest.writeString(dnsPrimaryIp);
        dest.writeString(dnsSecondaryIp);
        // Each flag takes one byte; for example isConnected true and isPublic false write the
        // bytes 1 then 0.
        dest.writeByte((byte) (isConnected ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeString(dnsIpAddress);
        dest.writeString(dnsPublicIpAddress);
        dest.writeByte((byte) (isSubScribed ? 1 : 0));
        dest.writeString(subScribedPlan);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CurrentDnsModel> CREATOR = new Parcelable.Creator<CurrentDnsModel>() {
        @Override
        public CurrentDnsModel createFromParcel(Parcel in) {
            return new CurrentDnsModel(in);
        }

        @Override
        public CurrentDnsModel[] newArray(int size) {
            return new CurrentDnsModel[size];
        }
    };
}
