/*
 * Drives the device-type screen under Robolectric and checks both where it routes and what it
 * stores. The helper choose clicks the TV or mobile button and then next, waits until the screen
 * has started an activity, and returns that activity's class name. The test calls it twice against
 * the same DnsStorage, so the login detail stored between the two calls is what changes the second
 * route.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.DetectDeviceTypeActivity;
import com.dorvobex.dns.safe.activity.LoginActivity;
import com.dorvobex.dns.safe.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.dns.storage.DnsStorage;

public class DeviceTypeTest extends AppTestSupport {

    private String choose(boolean tv) {
        DetectDeviceTypeActivity screen = Robolectric.buildActivity(DetectDeviceTypeActivity.class).setup().get();
        (tv ? screen.tvButton : screen.mobileButton).performClick();
        screen.nextButton.performClick();
        // Waits for a started activity, then consumes it with getNextStartedActivity, which leaves
        // nothing queued for the second call.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void choosingTvOrMobileStoresItAndOpensTheNextScreen() {
        DnsStorage prefs = MyApplication.getInstance().getPrefsManager();
        // With a remote config that has login true and no stored login detail, choosing TV is
        // expected to lead to LoginActivity and to store the name "TV".
        prefs.setRemoteConfig("{\"login\":true,\"loginMode\":\"Xtream\"}");
        assertEquals(LoginActivity.class.getName(), choose(true));
        assertTrue(prefs.isTvDevice());
        assertEquals("TV", prefs.preferences.getString("KEY_DEVICE_TYPE_NAME", ""));

        // Once a login detail is stored, choosing mobile skips login and opens ActiveDNSActivity,
        // and the stored name switches to "Mobile".
        prefs.setLoginDetail("{\"accountName\":\"x\"}");
        assertEquals(ActiveDNSActivity.class.getName(), choose(false));
        assertFalse(prefs.isTvDevice());
        assertEquals("Mobile", prefs.preferences.getString("KEY_DEVICE_TYPE_NAME", ""));
    }
}
