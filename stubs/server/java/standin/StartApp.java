package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.sellingteams.dns.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

/**
 * The example run (README: mvn -B -q test -Dtest=StartApp): the host's part for this app under Robolectric.
 * Starts the stand-in servers, launches the launcher activity, steps the main looper, follows the app's own
 * routing as a user would (mobile, a wrong login, then a right one) and prints each screen with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        StandIn.start();
        StandIn.reset();

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        if (screen.isFinishing()) {
            System.out.println("  (the signing check finished the launch screen: this build is not signed with the"
                    + " expected certificate; the run goes on behind it)");
        }
        screen = next(screen);
        if (screen.findViewById(R.id.btn_next) != null) {
            screen.findViewById(R.id.btn_next).performClick();
            screen = next(screen);
        }
        if (screen.findViewById(R.id.txt_btn_login) != null) {
            login(screen, "alice", "wrong-password");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("  message: " + ShadowToast.getTextOfLatestToast());
            login(screen, "alice", "alice-pass");
            screen = next(screen);
        }
    }

    private static void login(Activity screen, String user, String password) {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edt_username)).setText(user);
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        System.out.println("  login as " + user + " / " + password);
        screen.findViewById(R.id.txt_btn_login).performClick();
    }

    private static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            waitFor(() -> true);
            print(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("screen " + screen.getClass().getSimpleName() + ":");
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
