/*
 * Checks two things the splash screen does on start, against the remote services named in the
 * stored config. One test redeems a coupon for this device's id and expects the splash start to
 * mark the last coupon as used. The other stores a subscribed session whose saved public address
 * differs from the device's current one. It expects start-up to drop the subscription both locally
 * and on the DNS server.
 */
package app.test;

import static org.junit.Assert.*;

import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.model.CurrentDnsModel;
import app.model.RemoteConfigModel;

public class StartupChecksTest extends AppTestSupport {


    @Test
    public void verifyResultIsStoredAsLastCouponUsed() throws Exception {
        RemoteConfigModel config = storeConfig();
        addCoupon("WELCOME2099");
        // The form fields are spelled as the coupon service takes them. The device id is
        // URL-encoded because it goes into a form body.
        String redeemed = PremiumDnsTest.http("POST", config.couponRedeemApi, "type=reedem&coupen_code=WELCOME2099&mac_id="
                + URLEncoder.encode(AppUtils.getDeviceId(), StandardCharsets.UTF_8));
        assertTrue(new JSONObject(redeemed).getBoolean("success"));
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        // Redeeming alone does not set the flag, so a later true can come only from the splash
        // check.
        assertFalse(storage.isLastCouponUsed());

        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(storage::isLastCouponUsed);
    }

    @Test
    public void changedPublicIpInvalidatesSubscriptionAndUnsubscribes() throws Exception {
        RemoteConfigModel config = storeConfig();
        // All three paid options are switched off, and the changed config is stored again before
        // the splash screen reads it.
        config.subscription = config.couponCode = config.onetimeCost = false;
        MyApplication.getInstance().getPrefsManager().setRemoteConfig(new Gson().toJson(config));
        String ip = new JSONObject(PremiumDnsTest.http("GET", "https://checkip.justwatch.com/", null)).getString("ip");
        String server = config.privateDnsUrls.get(0).serverIp;
        // Registers the real public address with the first private server, so there is a
        // subscription for start-up to remove.
        PremiumDnsTest.http("POST", "http://" + server + ":8000/subscribe", "{\"IP\": \"" + ip + "\", \"Time\": \"0 days\"}");
        CurrentDnsModel session = new CurrentDnsModel();
        session.dnsTitle = config.privateDnsUrls.get(0).title;
        session.dnsPrimaryIp = server;
        session.isSubScribed = true;
        // A loopback address that cannot match the real public one, which is the change the splash
        // check is expected to react to.
        session.dnsPublicIpAddress = "0:0:0:0:0:0:0:1";
        MyApplication.saveSessionData(session);

        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !MyApplication.getSessionData().isSubScribed);
        // The server lists no subscriptions once start-up has unsubscribed.
        waitFor(() -> PremiumDnsTest.http("GET", "http://" + server + ":8000/subscribed", null).equals("{}"));
    }
}
