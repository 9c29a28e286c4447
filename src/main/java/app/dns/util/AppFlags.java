package app.dns.util;

/**
 * Process-wide state flags shared by the screens.
 */
public class AppFlags {
    /**
     * True while the VPN that applies the selected DNS is running.
     */
    public static boolean isVpnActive = false;
    /**
     * True when auto connect may run on this start; only SplashActivity's licence check sets it.
     */
    public static boolean isFirstLaunch = false;
    /**
     * True when purchases go through Amazon IAP (Fire TV) instead of Play Billing.
     */
    public static boolean flagOne = false;
}
