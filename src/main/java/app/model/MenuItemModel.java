/*
 * Binds a menu entry's JSON keys menuname, menureq, menuicon and menudisplayname to fields through
 * SerializedName.
 */
package app.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * The lint suppression covers the class declaring no static CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class MenuItemModel extends ParcelableModel {

    @SerializedName("menuname")
    public String menuName;
    @SerializedName("menureq")
    public String menuRequest;
    /**
     * An int, so it stays 0 when the JSON key is absent.
     */
    @SerializedName("menuicon")
    public int menuIcon;
    @SerializedName("menudisplayname")
    public String menuDisplayName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
