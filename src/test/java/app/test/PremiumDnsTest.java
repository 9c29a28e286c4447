/*
 * Tests the premium server screen with configs built by storeConfig and then changed and stored
 * back as Gson JSON. row forces the RecyclerView to lay out so its rows exist as children. http
 * sends the test's own requests to check what the server recorded. useFreeServer turns off every
 * paid option and confirms the first server, and the address given to it decides whether
 * subscribing reaches a listening server. Success opens home with a subscribed session, while
 * failure leaves no session and nothing marked subscribed.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.google.gson.Gson;
import com.sellingteams.dns.security.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.dns.util.AppFlags;
import app.model.CurrentDnsModel;
import app.model.RemoteConfigModel;

public class PremiumDnsTest extends AppTestSupport {



    /** A request of the test's own to the stand-in. */
    static String http(String method, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A body is written only when one is given; GET calls pass null.
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped unchecked so callers can use the result inside expressions without declaring
            // IOException.
            throw new UncheckedIOException(e);
        }
    }

    static View row(PremiumDNSActivity activity, int position) {
        // Measure and layout make the list create its child views; getChildAt only sees rows
        // inside the 1000 by 2000 area.
        activity.serverList.measure(0, 0);
        activity.serverList.layout(0, 0, 1000, 2000);
        return activity.serverList.getChildAt(position);
    }

    @Test
    public void privateServersListedAndLockedWhileUnpaid() {
        storeConfig();
        PremiumDNSActivity activity = Robolectric.buildActivity(PremiumDNSActivity.class).setup().get();
        assertEquals(2, activity.serverList.getAdapter().getItemCount());
        assertEquals("Premium Free", ((TextView) row(activity, 0).findViewById(R.id.text_dns_name)).getText().toString());
        assertEquals("Premium Trial", ((TextView) row(activity, 1).findViewById(R.id.text_dns_name)).getText().toString());
        assertEquals(R.drawable.ic_lock_svg, shadowOf(((ImageView) row(activity, 0).findViewById(R.id.iv_lock)).getDrawable()).getCreatedFromResId());
        // Unpaid servers show the lock icon and the unlock text.
        assertEquals(View.VISIBLE, activity.unlockText.getVisibility());

        row(activity, 0).performClick();
        // Clicking a locked server opens the payment dialog instead of starting an activity.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_payment));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreThanFourServersAreListed() {
        RemoteConfigModel config = storeConfig();
        // Two copies and one more give 2 + 2 + 1 = 5 servers, and position 4 is a copy of the
        // first, "Premium Free".
        config.privateDnsUrls.addAll(config.privateDnsUrls.subList(0, 2));
        config.privateDnsUrls.add(config.privateDnsUrls.get(0));
        MyApplication.getInstance().getPrefsManager().setRemoteConfig(new Gson().toJson(config));
        PremiumDNSActivity activity = Robolectric.buildActivity(PremiumDNSActivity.class).setup().get();
        assertEquals("Premium Free", ((TextView) row(activity, 4).findViewById(R.id.text_dns_name)).getText().toString());
    }

    /** Opens the premium screen with every paid option off and confirms the first (free) server, at the given address. */
    private PremiumDNSActivity useFreeServer(String serverIp) {
        RemoteConfigModel config = storeConfig();
        // With subscription, coupon and one-time cost all off, the free server goes straight to a
        // confirm dialog.
        config.subscription = config.couponCode = config.onetimeCost = false;
        // The subscribe request is sent to this address.
        config.privateDnsUrls.get(0).serverIp = serverIp;
        MyApplication.getInstance().getPrefsManager().setRemoteConfig(new Gson().toJson(config));
        PremiumDNSActivity activity = Robolectric.buildActivity(PremiumDNSActivity.class).setup().get();
        row(activity, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void failedSubscribeMarksNothingSubscribed() {
        // nothing listens there, so the subscribe request fails
        PremiumDNSActivity activity = useFreeServer("127.0.0.2");
        // The dialog closing marks the end of the failed attempt, which leaves no activity, no
        // session and no subscribed flag.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(MyApplication.getSessionData());
        assertFalse(MyApplication.getAppConfig().privateDnsUrls.get(0).isSubscribed);
    }

    @Test
    public void freeServerSubscribedThroughTheStandIn() throws Exception {
        PremiumDNSActivity activity = useFreeServer("127.0.0.1");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveDNSActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        CurrentDnsModel session = MyApplication.getSessionData();
        assertEquals("Premium Free", session.dnsTitle);
        assertTrue(session.isSubScribed);
        assertTrue(MyApplication.getAppConfig().privateDnsUrls.get(0).isSubscribed);
        // The server's subscribed map is keyed by the session's public IP address, and the free
        // server's entry is "never".
        assertEquals("never", new JSONObject(http("GET", "http://127.0.0.1:8000/subscribed", null)).getString(session.dnsPublicIpAddress));
    }
}
