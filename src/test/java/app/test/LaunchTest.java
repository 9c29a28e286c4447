/*
 * Checks the splash screen's startup routing, its handling of the config response and auto-connect
 * on the home screen. The helper launch builds SplashActivity, expects it to finish and to leave
 * AppFlags.isFirstLaunch false, then returns the class it started. Routing follows stored state in
 * order: no device type leads to device detection, a device type without login detail leads to
 * login, and both together lead to home. The config tests feed responseCallback directly instead
 * of relying on a real request. The AppFlags statics are shared by all tests, so they are reset on
 * both sides of every test.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.DetectDeviceTypeActivity;
import com.dorvobex.dns.safe.activity.LoginActivity;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.dorvobex.dns.safe.services.DNSServices;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.model.CurrentDnsModel;
import app.model.RemoteConfigModel;

public class LaunchTest extends AppTestSupport {

    private DnsStorage prefs;

    /**
     * Runs before and after each test because AppFlags holds static fields that would otherwise
     * leak between tests.
     */
    @Before
    @After
    public void resetFlags() {
        AppFlags.isFirstLaunch = false;
        AppFlags.isVpnActive = false;
        prefs = MyApplication.getInstance().getPrefsManager();
    }

    private String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself once it has routed.
        assertTrue(splash.isFinishing());
        // After the splash runs in this environment the flag stays false, and the auto-connect
        // test depends on that.
        assertFalse(AppFlags.isFirstLaunch);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashKeepsSignatureCheckStoresConfigAndRoutesByStoredState() {
        assertEquals(DetectDeviceTypeActivity.class.getName(), launch());
        // The fetched config is kept in the application, here its public DNS list URL.
        assertEquals("https://cdn.example/api/public_dns.json", MyApplication.getAppConfig().publicDnsUrl);

        // Committed at once so the next launch reads it.
        prefs.editor.putString("KEY_DEVICE_TYPE_NAME", "Mobile").commit();
        assertEquals(LoginActivity.class.getName(), launch());

        prefs.setLoginDetail("{\"accountName\":\"x\"}");
        assertEquals(ActiveDNSActivity.class.getName(), launch());
    }

    @Test
    public void failedConfigRequestWarnsThenRoutesWithTheStoredConfig() {
        // An empty RemoteConfigModel is stored first as the fallback for a failed request.
        prefs.setRemoteConfig(new Gson().toJson(new RemoteConfigModel()));
        prefs.editor.putString("KEY_DEVICE_TYPE_NAME", "Mobile").commit();
        // Only create() runs, and the error is delivered by calling onError directly.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.responseCallback.onError("No internet connection.", 0);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ActiveDNSActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configParsingDefaultsTrialMarksFreeAndKeepsLocalAutoSettings() {
        // The activity is only instantiated, not created, so the test alone drives the callback
        // with onStart and then onResponse.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Trial values cover three cases. Trial 0 marks server A as free; trial 3 keeps B paid
        // with trial 3; C has no trial, so it gets the default of 7 and stays paid.
        String json = "{\"app_url\":{\"auto_connect\":true,\"auto_boot\":true,\"private_dns_url\":"
                + "[{\"title\":\"A\",\"trial\":0},{\"title\":\"B\",\"trial\":3},{\"title\":\"C\"}]}}";
        splash.responseCallback.onStart();
        splash.responseCallback.onResponse(json);
        List<RemoteConfigModel.PrivateDnsModel> servers = splash.appConfig.privateDnsUrls;
        assertTrue(splash.appConfig.autoConnect && splash.appConfig.autoBoot);
        assertTrue(servers.get(0).isFree);
        assertFalse(servers.get(1).isFree || servers.get(2).isFree);
        assertEquals(3, servers.get(1).trial);
        assertEquals(7, servers.get(2).trial);

        // once the user has turned them on locally, the server's values are not taken
        prefs.editor.putBoolean("KEY_AUTO_CONNECT", true).putBoolean("KEY_AUTO_BOOT", true).commit();
        splash.responseCallback.onStart();
        splash.responseCallback.onResponse(json);
        assertFalse(splash.appConfig.autoConnect || splash.appConfig.autoBoot);
    }

    /**
     * Builds the home screen, accepts the VPN consent if it is asked for, and returns the started
     * service intent, or null if none was started.
     */
    private Intent homeStartsService() {
        ActiveDNSActivity home = Robolectric.buildActivity(ActiveDNSActivity.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        if (consent != null) {
            shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, null); // the user allows the VPN
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void autoConnectsOnLaunchOnlyWhenSetAndBehindTheSignatureCheck() {
        CurrentDnsModel dns = new CurrentDnsModel();
        dns.dnsTitle = "Local A";
        dns.dnsPrimaryIp = dns.dnsSecondaryIp = "127.0.0.1";
        // The DNS is put in session data so auto-connect has something to start with.
        MyApplication.saveSessionData(dns);
        prefs.editor.putBoolean("KEY_AUTO_CONNECT", true).commit();
        // Auto-connect alone starts nothing while isFirstLaunch is false.
        assertNull(homeStartsService());

        // behind the check: the flag a correctly signed build's SplashActivity sets
        AppFlags.isFirstLaunch = true;
        prefs.editor.putBoolean("KEY_AUTO_CONNECT", false).commit();
        // With the flag set but auto-connect off, again nothing starts.
        assertNull(homeStartsService());

        prefs.editor.putBoolean("KEY_AUTO_CONNECT", true).commit();
        // Only with both set does the service start with the session DNS and turn isVpnActive on.
        Intent service = homeStartsService();
        assertEquals(DNSServices.class.getName(), service.getComponent().getClassName());
        assertEquals("Local A", ((CurrentDnsModel) service.getParcelableExtra("DNSModelIntent")).dnsTitle);
        assertTrue(AppFlags.isVpnActive);
    }
}
