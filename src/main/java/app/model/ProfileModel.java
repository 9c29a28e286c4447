/*
 * Holds a user profile parsed from the JSON keys user_info and server_info, plus an accountName,
 * and passes it through a Parcel. The nested UserInfo and ServerInfo are Serializable, so
 * writeValue stores them as serialized objects. The Parcel constructor reads the three values back
 * in write order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileModel extends ParcelableModel {

    @SerializedName("user_info")
    public UserInfo userInfo;
    @SerializedName("server_info")
    public ServerInfo serverInfo;
    /**
     * Has no SerializedName, so Gson binds it to a JSON key named accountName.
     */
    public String accountName;


    public static class UserInfo implements Serializable {
        @SerializedName("auth")
        public int auth;
    }

    public static class ServerInfo implements Serializable {

    }



    public ProfileModel() {
    }

    public ProfileModel(Parcel in) {
        // readValue returns Object, so each result is cast; the class loader lets the nested type
        // be resolved while it is deserialized.
        userInfo = (UserInfo) in.readValue(UserInfo.class.getClassLoader());
        serverInfo = (ServerInfo) in.readValue(ServerInfo.class.getClassLoader());
        accountName = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null field comes back as null.
        dest.writeValue(userInfo);
        dest.writeValue(serverInfo);
        dest.writeValue(accountName);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ProfileModel> CREATOR = new Parcelable.Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };
}
