package app.dns.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Messages to the user and small system helpers.
 */
public class SystemUtils {

    /**
     * Scratch value; SplashActivity keeps the signing-certificate hash here.
     */
    public static String emptyString = "";

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showWarning(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the system density, so it works before any Context exists.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads android.os.SystemProperties by reflection; "" when the property is absent, never null.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
