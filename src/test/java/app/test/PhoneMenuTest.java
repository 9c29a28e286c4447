/*
 * Checks the phone main menu and its reload of the public DNS list. The first test clicks each of
 * the three menu rows and expects the status, public and premium screens in that order. The second
 * sets up a stored entry, an active public DNS missing from the reloaded list and an active VPN.
 * It then confirms a reload and expects the entries to be replaced, the session cleared and the
 * VPN deactivated.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorvobex.dns.safe.activity.DNSStatusActivity;
import com.dorvobex.dns.safe.activity.MainActivity;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;
import com.dorvobex.dns.safe.activity.PublicDNSActivity;
import com.dorvobex.dns.safe.app.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;

public class PhoneMenuTest extends AppTestSupport {


    @Test
    public void menuItemsOpenStatusPublicAndPremiumScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the menu list create its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.menuList.getChildCount());
        Class<?>[] screens = {DNSStatusActivity.class, PublicDNSActivity.class, PremiumDNSActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each click starts one activity, and getNextStartedActivity consumes it, so each
            // check sees only its own row's screen.
            activity.menuList.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reloadReplacesStoredEntriesAndDropsAVanishedActiveDns() {
        // Stores the config the reload uses to fetch the public list.
        storeConfig();
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        // Local A is added with an empty secondary, so its replacement by the reload can be seen.
        storage.addEntry(RuntimeEnvironment.getApplication(), new DnsApiModel("Local A", "127.0.0.1", ""), false);
        CurrentDnsModel gone = new CurrentDnsModel();
        gone.dnsTitle = "Gone";
        // Marked public but absent from the reloaded list, so the reload drops it as the active
        // DNS.
        gone.isPublic = true;
        MyApplication.saveSessionData(gone);
        // Set so the deactivation caused by dropping the active DNS can be observed.
        AppFlags.isVpnActive = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.reloadButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the session is the sign the reload finished, and the assertions wait for it.
        waitFor(() -> MyApplication.getSessionData() == null);
        List<DnsApiModel> entries = storage.getLocalEntries();
        assertEquals(3, entries.size());
        assertEquals("127.0.0.1", entries.get(0).secondary);
        assertEquals("Local C", entries.get(2).cityName);
        assertFalse(AppFlags.isVpnActive);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_DEACTIVATE", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
