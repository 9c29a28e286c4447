/*
 * Holds the app's remote configuration: feature flags for login, auto-connect, auto-boot, coupons,
 * subscription and one-time cost, the URLs and condition strings tied to them, a list of private
 * DNS servers and an about block. The outer Parcel constructor and writeToParcel move the fields
 * in one fixed order. The list is handled by typed-list calls that use PrivateDnsModel.CREATOR,
 * and the about block by writeParcelable. Each nested class follows the same rule: its Parcel
 * constructor reads exactly what its writeToParcel writes, in the same sequence.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteConfigModel implements Parcelable {

    /**
     * The outer fields carry no SerializedName, so Gson binds each one to a JSON key equal to its
     * field name.
     */
    public boolean login;
    public boolean autoConnect;
    public boolean autoBoot;
    public String loginMode;
    public String publicDnsUrl;
    public String helpUrl;
    public boolean couponCode;
    public String couponRedeemApi;
    public String couponCheckApi;
    public boolean subscription;
    public boolean onetimeCost;
    public String subscriptionConditions;
    public String onetimeCostConditions;
    /**
     * Starts null. After unparcelling it holds the list that createTypedArrayList builds, which is
     * null again when a null list was written.
     */
    public List<PrivateDnsModel> privateDnsUrls = null;
    public AboutModel aboutModel;

    public RemoteConfigModel() {
    }

    public RemoteConfigModel(Parcel in) {
        // Bytes decode as 0 for false and anything else for true. The six flags and seven strings
        // must be read in write order; for example login, autoConnect and autoBoot come first as
        // three bytes.
        login = in.readByte() != 0;
        autoConnect = in.readByte() != 0;
        autoBoot = in.readByte() != 0;
        loginMode = in.readString();
        publicDnsUrl = in.readString();
        helpUrl = in.readString();
        couponCode = in.readByte() != 0;
        couponRedeemApi = in.readString();
        couponCheckApi = in.readString();
        subscription = in.readByte() != 0;
        onetimeCost = in.readByte() != 0;
        subscriptionConditions = in.readString();
        onetimeCostConditions = in.readString();
        // createTypedArrayList reads a count and then builds each element through
        // PrivateDnsModel.CREATOR, pairing with writeTypedList in writeToParcel.
        privateDnsUrls = in.createTypedArrayList(PrivateDnsModel.CREATOR);
        // readParcelable reads the class name that writeParcelable stored and calls that class's
        // CREATOR, so it needs a class loader that can see AboutModel.
        aboutModel = in.readParcelable(AboutModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RemoteConfigModel{" +
                "login=" + login +
                ", auto_connect=" + autoConnect +
                ", auto_boot=" + autoBoot +
                ", login_mode='" + loginMode + '\'' +
                ", publicDnsUrl='" + publicDnsUrl + '\'' +
                ", helpUrl='" + helpUrl + '\'' +
                ", coupon_code=" + couponCode +
                ", coupon_redeem_api='" + couponRedeemApi + '\'' +
                ", coupon_check_api='" + couponCheckApi + '\'' +
                ", subscription=" + subscription +
                ", onetime_cost=" + onetimeCost +
                ", subscription_conditions='" + subscriptionConditions + '\'' +
                ", onetime_cost_conditions='" + onetimeCostConditions + '\'' +
                ", privateDnsUrl=" + privateDnsUrls +
                ", aboutModel=" + aboutModel +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order fixes the layout: three flag bytes, three strings, a flag, two strings,
        // two flags, two strings, the typed list, then the parcelable.
        dest.writeByte((byte) (login ? 1 : 0));
        dest.writeByte((byte) (autoConnect ? 1 : 0));
        dest.writeByte((byte) (autoBoot ? 1 : 0));
        dest.writeString(loginMode);
        dest.writeString(publicDnsUrl);
        dest.writeString(helpUrl);
        dest.writeByte((byte) (couponCode ? 1 : 0));
        dest.writeString(couponRedeemApi);
        dest.writeString(couponCheckApi);
        dest.writeByte((byte) (subscription ? 1 : 0));
        dest.writeByte((byte) (onetimeCost ? 1 : 0));
        dest.writeString(subscriptionConditions);
        dest.writeString(onetimeCostConditions);
        // writeTypedList writes the size and then each element through its own writeToParcel,
        // without class names, so the reader must supply PrivateDnsModel.CREATOR.
        dest.writeTypedList(privateDnsUrls);
        // Passing flags on lets the nested AboutModel receive the same write flags.
        dest.writeParcelable(aboutModel, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RemoteConfigModel> CREATOR = new Parcelable.Creator<RemoteConfigModel>() {
        @Override
        public RemoteConfigModel createFromParcel(Parcel in) {
            return new RemoteConfigModel(in);
        }

        @Override
        public RemoteConfigModel[] newArray(int size) {
            return new RemoteConfigModel[size];
        }
    };

    /**
     * One private DNS server entry from the JSON keys title, server_ip and trial. isFree and
     * isSubscribed have no SerializedName, so Gson binds them by field name.
     */
    public static class PrivateDnsModel extends ParcelableModel {

        @SerializedName("title")
        public String title;
        @SerializedName("server_ip")
        public String serverIp;
        @SerializedName("trial")
        public int trial;
        public boolean isFree;
        public boolean isSubscribed;

        public PrivateDnsModel() {
        }

        public PrivateDnsModel(Parcel in) {
            // title, serverIp and trial are written with writeValue, which tags their types, so
            // they are read back with readValue and cast.
            title = (String) in.readValue(String.class.getClassLoader());
            serverIp = (String) in.readValue(String.class.getClassLoader());
            // readValue returns the Integer that writeValue stored for trial, and it is unboxed
            // into the int field.
            trial = (Integer) in.readValue(int.class.getClassLoader());
            // The two flags follow as single bytes, where 0 means false.
            isFree = in.readByte() != 0;
            isSubscribed = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "PrivateDnsUrl{" +
                    "title='" + title + '\'' +
                    ", serverIp='" + serverIp + '\'' +
                    ", trial=" + trial +
                    ", isFree=" + isFree +
                    ", isSubscribed=" + isSubscribed +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(title);
            dest.writeValue(serverIp);
            // trial is autoboxed to Integer, so writeValue stores it with an integer type tag.
            dest.writeValue(trial);
            dest.writeByte((byte) (isFree ? 1 : 0));
            dest.writeByte((byte) (isSubscribed ? 1 : 0));
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<PrivateDnsModel> CREATOR = new Parcelable.Creator<PrivateDnsModel>() {
            @Override
            public PrivateDnsModel createFromParcel(Parcel in) {
                return new PrivateDnsModel(in);
            }

            @Override
            public PrivateDnsModel[] newArray(int size) {
                return new PrivateDnsModel[size];
            }
        };
    }

    /**
     * About-screen text bound from the JSON keys name, description, developed, skype, whatsapp and
     * telegram, where name maps to appName.
     */
    public static class AboutModel implements Parcelable {

        @SerializedName("name")
        public String appName;
        @SerializedName("description")
        public String description;
        @SerializedName("developed")
        public String developed;
        @SerializedName("skype")
        public String skype;
        @SerializedName("whatsapp")
        public String whatsapp;
        @SerializedName("telegram")
        public String telegram;

        public AboutModel() {
        }

        public AboutModel(Parcel in) {
            // The Parcel order is description, developed, appName, skype, telegram, whatsapp. It
            // differs from the declaration order but matches writeToParcel exactly, so the two
            // must be kept in step.
            description = (String) in.readValue(String.class.getClassLoader());
            developed = (String) in.readValue(String.class.getClassLoader());
            appName = (String) in.readValue(String.class.getClassLoader());
            skype = (String) in.readValue(String.class.getClassLoader());
            telegram = (String) in.readValue(String.class.getClassLoader());
            whatsapp = (String) in.readValue(String.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(description);
            dest.writeValue(developed);
            dest.writeValue(appName);
            dest.writeValue(skype);
            dest.writeValue(telegram);
            dest.writeValue(whatsapp);

        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<AboutModel> CREATOR = new Parcelable.Creator<AboutModel>() {
            @Override
            public AboutModel createFromParcel(Parcel in) {
                return new AboutModel(in);
            }

            @Override
            public AboutModel[] newArray(int size) {
                return new AboutModel[size];
            }
        };
    }
}
