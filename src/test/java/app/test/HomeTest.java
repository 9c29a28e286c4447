/*
 * Exercises the home screen, ActiveDNSActivity, against DnsStorage and the application's shadow.
 * It covers showing the chosen DNS, toggling the VPN through a consent result, the warning when no
 * DNS is chosen, and the about, help and share actions. It also covers the exit dialog, and a
 * logout that clears the session while keeping the device type. Every test reads the storage and
 * shadow application fresh in resetState. The helpers write state into storage before the activity
 * is built, because the screen reads it when it is set up.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.LoginActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.dorvobex.dns.safe.services.DNSServices;
import com.google.gson.Gson;
import com.sellingteams.dns.security.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;
import app.model.RemoteConfigModel;

public class HomeTest extends AppTestSupport {
    /**
     * Shared preferences wrapper, taken from the application before each test.
     */
    private DnsStorage storage;
    /**
     * Shadow of the application, used to read started services and sent broadcasts.
     */
    private ShadowApplication app;

    @Before
    public void resetState() {
        storage = MyApplication.getInstance().getPrefsManager();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** "Local A" of the stand-in's public list, saved as the app saves a chosen public DNS. */
    private void chooseLocalA() {
        CurrentDnsModel dns = new CurrentDnsModel();
        dns.dnsTitle = "Local A";
        dns.dnsPrimaryIp = "127.0.0.1";
        dns.dnsSecondaryIp = "127.0.0.1";
        dns.dnsPublicIpAddress = "";
        dns.isPublic = true;
        // Stored as Gson JSON, the form the home screen reads back as the current DNS.
        storage.setCurrentDns(new Gson().toJson(dns));
    }

    private ActiveDNSActivity homeWithLocalA() {
        chooseLocalA();
        // VPN permission not granted yet: prepare asks for it.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        // Built only after chooseLocalA, so setup already sees the saved DNS.
        return Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();
    }

    @Test
    public void showsTheChosenDnsAndActivateStartsTheServiceWithIt() {
        ActiveDNSActivity home = homeWithLocalA();
        assertEquals("Local A", home.dnsTitleText.getText().toString());
        assertEquals("Primary Address : 127.0.0.1", home.primaryDnsText.getText().toString());

        home.activatedLayout.performClick();
        // Answering the consent request with RESULT_OK is what leads to the service start checked
        // below.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent started = app.getNextStartedService();
        assertEquals(DNSServices.class.getName(), started.getComponent().getClassName());
        // The service receives the chosen DNS as a parcelable CurrentDnsModel under the extra
        // "DNSModelIntent".
        CurrentDnsModel given = started.getParcelableExtra("DNSModelIntent");
        assertEquals("Local A", given.dnsTitle);
        assertEquals("127.0.0.1", given.dnsPrimaryIp);
        assertTrue(AppFlags.isVpnActive);

        // A second click toggles the VPN off. The flag is cleared and a deactivate broadcast is
        // sent; only the last broadcast is checked, since earlier ones may exist.
        home.activatedLayout.performClick();
        assertFalse(AppFlags.isVpnActive);
        assertEquals("ACTION_DEACTIVATE", app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void activateWithoutDnsWarns() {
        // Nothing is saved as the current DNS here, so activating only shows a toast, leaves the
        // flag false and starts no service.
        ActiveDNSActivity home = Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();
        home.activatedLayout.performClick();
        assertEquals("Please Select DNS.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppFlags.isVpnActive);
        assertNull(app.getNextStartedService());
    }

    private ActiveDNSActivity homeWithStandInConfig() {
        RemoteConfigModel config = new RemoteConfigModel();
        config.login = true;
        config.helpUrl = "https://cdn.example/pages/help.html";
        config.aboutModel = new RemoteConfigModel.AboutModel();
        config.aboutModel.appName = "DNS Safe";
        // The config is stored as JSON before the activity is built, so the about name and help
        // URL come from it.
        storage.setRemoteConfig(new Gson().toJson(config));
        return Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();
    }

    @Test
    public void aboutHelpShareAndTheExitDialog() {
        ActiveDNSActivity home = homeWithStandInConfig();
        home.aboutLayout.performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("DNS Safe", ((TextView) about.findViewById(R.id.text_name)).getText().toString());
        about.findViewById(R.id.btn_close).performClick();
        assertFalse(about.isShowing());

        home.helpLayout.performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://cdn.example/pages/help.html", help.getDataString());
        // Clearing helpUrl on the activity's loaded config shows that help starts nothing when no
        // URL is set.
        home.appConfig.helpUrl = null;
        home.helpLayout.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        home.shareLayout.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.str_exit_message), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive button run before isFinishing is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aboutLogoutClearsTheSessionButNotTheDeviceType() {
        // The device type is written straight under its key so the test can confirm logout leaves
        // it in place.
        storage.editor.putString("KEY_DEVICE_TYPE_NAME", "Mobile").commit();
        storage.setLoginDetail("{\"accountName\":\"alice\"}");
        // Fills every piece of session state that logout is expected to clear: login detail, a
        // local entry and a current DNS.
        storage.addEntry(RuntimeEnvironment.getApplication(), new DnsApiModel("Local A", "127.0.0.1", "127.0.0.1"), false);
        chooseLocalA();
        ActiveDNSActivity home = homeWithStandInConfig();
        home.aboutLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout needs two confirmations, the about dialog's button and then the alert's positive
        // button, followed by a looper idle.
        ShadowLooper.idleMainLooper();

        assertNull(MyApplication.getSessionData());
        assertTrue(storage.getLocalEntries().isEmpty());
        assertEquals("", storage.getLoginDetail());
        // Only the device type survives; session data, local entries and login detail are all
        // emptied.
        assertEquals("Mobile", storage.preferences.getString("KEY_DEVICE_TYPE_NAME", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
