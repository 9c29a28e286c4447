package app.dns.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.listener.DialogListener;

import com.dorvobex.dns.safe.app.MyApplication;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Static helpers shared by the screens: network state, the confirm dialog, device id and the
 * purchase term.
 */
public final class AppUtils {

    /**
     * Sent as mac_id when the device exposes no hardware address (what Android itself reports for
     * a hidden MAC).
     */
    public static final String DEFAULT_DEVICE_ID = "02:00:00:00:00:00";

    /**
     * True when there is an active, connected network. Touches no UI, so it runs on any thread.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Readable type of the active connection (WIFI, MOBILE, ETHERNET ...), "NONE" without one.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NONE";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return String.valueOf(info.getTypeName());
        }
    }

    /**
     * The app's two-button confirm dialog. Positive calls listener.onPositive, negative calls
     * listener.onNegative; either button also closes the dialog.
     */
    public static void showExitDialog(Context context, String title, String message, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositive((Dialog) dialog);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onNegative((Dialog) dialog);
            }
        });
        builder.show();
    }

    /**
     * The device MAC address (wlan0, then eth0), upper-case and colon separated. Stable per device;
     * DEFAULT_DEVICE_ID when neither interface exposes one.
     */
    public static String getDeviceId() {
        for (String name : new String[]{"wlan0", "eth0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(':');
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_DEVICE_ID;
    }

    /**
     * True once the paid term that began at date ("dd-MM-yyyy hh:mm:ss") is over. The term follows
     * the stored KEY_SUBSCRIBE_TYPE: a year for a one-time purchase ("inapp"), a month otherwise
     * ("subs"). A date that cannot be read counts as expired.
     */
    public static boolean isExpired(String date) {
        Calendar end = Calendar.getInstance();
        try {
            end.setTime(new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").parse(date));
        } catch (ParseException | NullPointerException e) {
            return true;
        }
        String type = MyApplication.getInstance().getPrefsManager().preferences.getString("KEY_SUBSCRIBE_TYPE", "");
        end.add("inapp".equals(type) ? Calendar.YEAR : Calendar.MONTH, 1);
        return System.currentTimeMillis() >= end.getTimeInMillis();
    }

    /**
     * Null-safe copy of the string: "" for null.
     */
    public static String toStringSafe(String value) {
        return value == null ? "" : value;
    }
}
