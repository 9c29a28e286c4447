/*
 * Tests the login screen against two login servers. openLogin builds the activity and waits until
 * both servers are loaded, and logIn fills both fields and presses login after resetting toasts.
 * One test expects a login that succeeds on the second server to be stored and to open home. The
 * other expects an empty username to be stopped at the field, and a wrong login to warn only after
 * the last server has been tried.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.LoginActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.model.ProfileModel;

public class LoginTest extends AppTestSupport {

    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both servers must be loaded before any attempt, or the login could not reach the second
        // one.
        waitFor(() -> login.servers.size() == 2);
    }

    private void logIn(String user, String password) {
        // Clears old toasts so the next toast check sees only this attempt.
        ShadowToast.reset();
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
    }

    @Test
    public void rightLoginOnTheNextServerIsStoredAndOpensHome() {
        logIn("bob", "bob-pass");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActiveDNSActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ProfileModel stored = MyApplication.getLoginProfile();
        // The stored profile records auth 1, and as accountName the API URL of the server that
        // accepted the login.
        assertEquals(1, stored.userInfo.auth);
        assertEquals("https://config.example/xc2/player_api.php", stored.accountName);
    }

    @Test
    public void wrongLoginWarnsAfterEveryServerAndEmptyUsernameShowsItsError() {
        logIn("", "pass");
        assertEquals(login.getString(R.string.str_enter_username), login.usernameInput.getError().toString());
        // An empty username is rejected on the field itself, and loginUrl stays "", meaning no
        // server was tried.
        assertEquals("", login.loginUrl);

        logIn("alice", "bob-pass");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.str_login_error), ShadowToast.getTextOfLatestToast());
        // After the failure, loginUrl is the second server's URL, so both servers were tried
        // before the error toast; nothing is stored.
        assertEquals("https://config.example/xc2/player_api.php", login.loginUrl);
        assertEquals("", MyApplication.getInstance().getPrefsManager().getLoginDetail());
    }
}
