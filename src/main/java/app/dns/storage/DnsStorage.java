package app.dns.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.model.DnsApiModel;
import app.model.LoginDataModel;

import java.util.ArrayList;

/**
 * The app's SharedPreferences store. Settings and session live in one file (preferences/editor);
 * the local DNS list and the remembered credentials each have their own file, so clearing one
 * does not touch the others. Callers that write through an editor commit it themselves.
 */
public class DnsStorage {

    private static final String PREFS_MAIN = "dns_storage";
    private static final String PREFS_LOCAL_LIST = "dns_local_list";
    private static final String PREFS_LOGIN = "dns_login";

    private static final String KEY_CURRENT_DNS = "KEY_CURRENT_DNS";
    private static final String KEY_LOGIN_DETAIL = "KEY_LOGIN_DETAIL";
    private static final String KEY_REMOTE_CONFIG = "KEY_REMOTE_CONFIG";
    private static final String KEY_SUBSCRIBE_PURCHASE = "KEY_SUBSCRIBE_PURCHASE";
    private static final String KEY_AUTO_BOOT = "KEY_AUTO_BOOT";
    private static final String KEY_AUTO_CONNECT = "KEY_AUTO_CONNECT";
    private static final String KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE";
    private static final String KEY_LAST_COUPON_USED = "KEY_LAST_COUPON_USED";
    private static final String KEY_LOCAL_DNS_LIST = "KEY_LOCAL_DNS_LIST";

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    private SharedPreferences localList;
    public SharedPreferences.Editor localListEditor;
    private SharedPreferences login;
    public SharedPreferences.Editor loginEditor;

    public DnsStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS_MAIN, Context.MODE_PRIVATE);
        editor = preferences.edit();
        localList = context.getSharedPreferences(PREFS_LOCAL_LIST, Context.MODE_PRIVATE);
        localListEditor = localList.edit();
        login = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
        loginEditor = login.edit();
    }

    /**
     * The selected DNS as JSON; "" when none.
     */
    public String getCurrentDns() {
        return preferences.getString(KEY_CURRENT_DNS, "");
    }

    public void setCurrentDns(String json) {
        editor.putString(KEY_CURRENT_DNS, json);
        editor.commit();
    }

    /**
     * The login answer as JSON; "" (never null) until the user has logged in.
     */
    public String getLoginDetail() {
        return preferences.getString(KEY_LOGIN_DETAIL, "");
    }

    public void setLoginDetail(String json) {
        editor.putString(KEY_LOGIN_DETAIL, json);
        editor.commit();
    }

    public String getRemoteConfig() {
        return preferences.getString(KEY_REMOTE_CONFIG, "");
    }

    public void setRemoteConfig(String json) {
        editor.putString(KEY_REMOTE_CONFIG, json);
        editor.commit();
    }

    /**
     * The stored purchase as JSON; "" means not purchased.
     */
    public String getSubscribePurchase() {
        return preferences.getString(KEY_SUBSCRIBE_PURCHASE, "");
    }

    public void setSubscribePurchase(String json) {
        editor.putString(KEY_SUBSCRIBE_PURCHASE, json);
        editor.commit();
    }

    public boolean isAutoBoot() {
        return preferences.getBoolean(KEY_AUTO_BOOT, false);
    }

    public boolean isAutoConnect() {
        return preferences.getBoolean(KEY_AUTO_CONNECT, false);
    }

    /**
     * True on TV devices.
     */
    public boolean isTvDevice() {
        return preferences.getBoolean(KEY_DEVICE_TYPE, false);
    }

    /**
     * True while a coupon is active for this device.
     */
    public boolean isLastCouponUsed() {
        return preferences.getBoolean(KEY_LAST_COUPON_USED, false);
    }

    public void setLastCouponUsed(boolean used) {
        editor.putBoolean(KEY_LAST_COUPON_USED, used);
        editor.commit();
    }

    /**
     * The remembered credentials; "-1" in each field when none.
     */
    public LoginDataModel getCredentials() {
        LoginDataModel model = new LoginDataModel();
        model.username = login.getString("username", "-1");
        model.password = login.getString("password", "-1");
        return model;
    }

    /**
     * The local DNS list, in stored order; empty when nothing is stored.
     */
    public ArrayList<DnsApiModel> getLocalEntries() {
        ArrayList<DnsApiModel> entries = new Gson().fromJson(localList.getString(KEY_LOCAL_DNS_LIST, ""),
                new TypeToken<ArrayList<DnsApiModel>>() {
                }.getType());
        return entries == null ? new ArrayList<>() : entries;
    }

    /**
     * Appends the entry; with replace, an entry of the same cityName is replaced in place instead.
     */
    public void addEntry(Context context, DnsApiModel entry, boolean replace) {
        ArrayList<DnsApiModel> entries = getLocalEntries();
        int index = -1;
        if (replace) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).cityName != null && entries.get(i).cityName.equals(entry.cityName)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            entries.set(index, entry);
        } else {
            entries.add(entry);
        }
        saveEntries(entries);
    }

    /**
     * Removes every entry with that cityName.
     */
    public void removeEntry(Context context, String cityName) {
        ArrayList<DnsApiModel> entries = getLocalEntries();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).cityName != null && entries.get(i).cityName.equals(cityName)) {
                entries.remove(i);
            }
        }
        saveEntries(entries);
    }

    private void saveEntries(ArrayList<DnsApiModel> entries) {
        localListEditor.putString(KEY_LOCAL_DNS_LIST, new Gson().toJson(entries));
        localListEditor.commit();
    }
}
