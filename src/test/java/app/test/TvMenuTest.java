/*
 * Drives the TV home screen's left menu under Robolectric and checks what each item opens. Every
 * test first marks the device as a TV and clears the VPN and first-launch flags, then builds
 * ActiveDNSActivity. press clicks an item and advances the main clock by 400 ms, and shown reads
 * the fragment in the container. An item's first press only expands the menu, so most checks go
 * through pressTwice.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.LoginActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.model.DnsApiModel;
import app.ui.dashboard.DashboardFragment;
import app.ui.dashboard.ServerListFragment;
import app.ui.dashboard.SettingsFragment;

public class TvMenuTest extends AppTestSupport {
    private DnsStorage storage;
    private ActiveDNSActivity home;

    @Before
    public void tvHome() {
        AppFlags.isVpnActive = false;
        AppFlags.isFirstLaunch = false;
        storage = MyApplication.getInstance().getPrefsManager();
        storage.editor.putBoolean("KEY_DEVICE_TYPE", true).putString("KEY_DEVICE_TYPE_NAME", "TV").commit();
    }

    private void press(int itemId) {
        home.leftMenu.findChildView(itemId).performClick();
        // Advancing the clock, rather than only idling, lets work posted with a delay of up to 400
        // ms run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The first press only opens the menu; the second acts and closes it. */
    private void pressTwice(int itemId) {
        press(itemId);
        assertTrue(home.menuExpanded);
        press(itemId);
        assertFalse(home.menuExpanded);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void itemsShowPublicPremiumStatusAndAbout() {
        home = Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();

        // The first press on a closed menu shows no fragment yet.
        press(R.id.cllpublicdns);
        assertNull(shown());
        press(R.id.cllpublicdns);
        assertTrue(shown() instanceof DashboardFragment);
        assertEquals(home.getString(R.string.public_dns), home.headerText.getText().toString());

        pressTwice(R.id.cllpremiumdns);
        assertTrue(shown() instanceof ServerListFragment);
        pressTwice(R.id.clldnsstatus);
        assertTrue(shown() instanceof SettingsFragment);

        pressTwice(R.id.cllabout);
        // About opens a dialog instead of a fragment, found here by its description view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_description));
    }

    @Test
    public void addsADnsWhoseNameIsPartOfAListedName() {
        // Stored before the activity exists, so the list already holds Local A when the add dialog
        // is used.
        storage.addEntry(RuntimeEnvironment.getApplication(), new DnsApiModel("Local A", "127.0.0.1", "127.0.0.1"), false);
        home = Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();
        pressTwice(R.id.cllpublicdns);
        // The dialog closes, so Local is accepted although it is part of Local A. Both names are
        // kept in the order they were added.
        assertFalse(PublicDnsTest.fillAddDialog(((DashboardFragment) shown()).addButton, "Local", "127.0.0.1", "127.0.0.1").isShowing());
        assertEquals(List.of("Local A", "Local"), PublicDnsTest.storedNames());
    }

    @Test
    public void logoutIsRefusedWhileActiveElseClearsTheSessionButNotTheDeviceType() {
        // The current DNS, a local entry and a login detail are all stored first, so the logout's
        // clearing of each can be seen.
        storage.setCurrentDns("{\"dnsTitle\":\"Local A\",\"dnsPrimaryIp\":\"127.0.0.1\",\"dnsSecondaryIp\":\"127.0.0.1\",\"dnsPublicIpAddress\":\"\",\"isPublic\":true}");
        storage.addEntry(RuntimeEnvironment.getApplication(), new DnsApiModel("Local A", "127.0.0.1", "127.0.0.1"), false);
        storage.setLoginDetail("{\"accountName\":\"alice\"}");
        home = Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();

        // Set after the activity is built, so it affects only this logout press.
        AppFlags.isVpnActive = true;
        pressTwice(R.id.clllogout);
        assertEquals(home.getString(R.string.str_logout_warning_for_activate_server), ShadowToast.getTextOfLatestToast());
        // No confirm dialog at all is shown while a VPN is active.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppFlags.isVpnActive = false;
        pressTwice(R.id.clllogout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.str_logout_warning), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted before storage is read back.
        ShadowLooper.idleMainLooper();

        assertNull(MyApplication.getSessionData());
        assertTrue(storage.getLocalEntries().isEmpty());
        assertEquals("", storage.getLoginDetail());
        // The TV flag survives the logout, so logout clears the session data but not the device
        // type.
        assertTrue(storage.isTvDevice());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
