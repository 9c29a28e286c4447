/*
 * Checks that the auto-boot and auto-connect switches write to the app's storage, both on the
 * phone status screen and in the TV settings fragment. It also checks that a boot broadcast starts
 * the splash screen only once auto-boot is stored as on. Both switch tests share toggleAndCheck,
 * so the two screens must behave alike.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.DNSStatusActivity;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.dns.storage.DnsStorage;
import app.ui.dashboard.SettingsFragment;

public class SettingsTest extends AppTestSupport {

    private final DnsStorage prefs = MyApplication.getInstance().getPrefsManager();

    /**
     * Expects both switches to start off and to be independent: turning boot on leaves connect
     * off, and a third click turns boot back off.
     */
    private void toggleAndCheck(View boot, View connect) {
        boot.performClick();
        assertTrue(prefs.isAutoBoot());
        assertFalse(prefs.isAutoConnect());
        connect.performClick();
        assertTrue(prefs.isAutoConnect());
        boot.performClick();
        assertFalse(prefs.isAutoBoot());
    }

    @Test
    public void phoneStatusSwitchesStoreAutoBootAndAutoConnect() {
        DNSStatusActivity status = Robolectric.buildActivity(DNSStatusActivity.class).setup().get();
        toggleAndCheck(status.bootSwitch, status.connectSwitch);
    }

    @Test
    public void tvSettingsSwitchesStoreAutoBootAndAutoConnect() {
        // Stored before the activity is built, so the home screen starts in its TV form.
        prefs.editor.putBoolean("KEY_DEVICE_TYPE", true).commit();
        ActiveDNSActivity home = Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();
        home.showFragment(new SettingsFragment(), home.getString(R.string.dns_status));
        // The fragment's views appear only after its transaction runs, so the test waits for the
        // boot switch before using it.
        waitFor(() -> home.findViewById(R.id.switch_boot) != null);
        toggleAndCheck(home.findViewById(R.id.switch_boot), home.findViewById(R.id.switch_connect));
    }

    @Test
    public void bootStartsTheAppOnlyWhenAutoBootIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With auto-boot not yet stored, this broadcast must start nothing.
        app.sendBroadcast(boot);
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.editor.putBoolean("KEY_AUTO_BOOT", true).commit();
        app.sendBroadcast(boot);
        waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a broadcast receiver, outside any activity, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is checked too.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
