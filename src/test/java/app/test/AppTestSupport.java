package app.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.okhttp.internal.tls.OkHostnameVerifier;

import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import app.dns.util.AppFlags;
import app.model.RemoteConfigModel;
import standin.StandIn;

/** Starts the stand-in servers, plays the host's part (Android's host name check) and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void startStandIn() throws Exception {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        StandIn.start();
        StandIn.reset();
        AppFlags.isVpnActive = false;
        AppFlags.isFirstLaunch = false;
        AppFlags.flagOne = false;
    }

    /** Lets SplashActivity fetch and store the stand-in's remote config, as at launch. */
    public static RemoteConfigModel storeConfig() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> MyApplication.getAppConfig() != null);
        // its route onward, a second later, is taken here: a test then sees only the screens it starts
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        return MyApplication.getAppConfig();
    }

    /** Adds one redeemable coupon code to the stand-in, valid to the end of 2099; the next reset forgets it. */
    static void addCoupon(String code) {
        PremiumDnsTest.http("POST", "http://127.0.0.1:8000/coupon", "{\"code\": \"" + code + "\", \"expires\": \"2099-12-31\"}");
    }

    /** Runs the main looper, including delayed posts, until the condition holds (requests run on worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
