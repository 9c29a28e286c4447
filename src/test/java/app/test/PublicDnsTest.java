/*
 * Tests the public DNS screen: it loads the list, then adds, uses and removes a custom DNS, and
 * validates the add dialog. storedNames reads city names from DnsStorage in stored order. row
 * idles the main looper and then searches the list for a row by its shown name. fillAddDialog
 * opens the add dialog, fills the three fields and presses OK, then returns the dialog so callers
 * can check whether it closed.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.PublicDNSActivity;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import app.dns.util.AppFlags;
import app.model.DnsApiModel;

public class PublicDnsTest extends AppTestSupport {



    static List<String> storedNames() {
        // Names come back in stored order, so list equality also checks order.
        return MyApplication.getInstance().getPrefsManager().getLocalEntries().stream().map(e -> e.cityName).collect(Collectors.toList());
    }

    static View row(RecyclerView list, String name) {
        // Idling first lets adapter changes produce views before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.text_dns_name)).getText().toString())) {
                return item;
            }
        }
        // Fails the test with the missing name, rather than returning null.
        throw new AssertionError("no row " + name);
    }

    static Dialog fillAddDialog(View addButton, String name, String primary, String secondary) {
        addButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_dns_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_primary_ip)).setText(primary);
        ((EditText) dialog.findViewById(R.id.edt_secondary_ip)).setText(secondary);
        dialog.findViewById(R.id.btn_ip_ok).performClick();
        return dialog;
    }

    @Test
    public void listLoadsFromTheStandInThenCustomDnsIsAddedUsedAndRemoved() {
        storeConfig();
        PublicDNSActivity activity = Robolectric.buildActivity(PublicDNSActivity.class).setup().get();
        // A non-null adapter is taken as the sign the list has loaded and been stored.
        waitFor(() -> activity.serverAdapter != null);
        assertEquals(List.of("Local A", "Local B", "Local C"), storedNames());
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());

        // A valid entry closes the dialog, shows a toast and is appended after the loaded ones.
        Dialog dialog = fillAddDialog(activity.addButton, "Home", "127.0.0.1", "127.0.0.1");
        assertFalse(dialog.isShowing());
        assertEquals("DNS added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Local A", "Local B", "Local C", "Home"), storedNames());

        // Clicking a row expands its bottom layout, where the use and remove buttons sit.
        row(activity.serverList, "Home").performClick();
        assertEquals(View.VISIBLE, row(activity.serverList, "Home").findViewById(R.id.bottom_layout).getVisibility());
        // Using the entry saves it as the session DNS, opens home and finishes this screen.
        row(activity.serverList, "Home").findViewById(R.id.btn_use).performClick();
        assertEquals("Home", MyApplication.getSessionData().dnsTitle);
        assertEquals(ActiveDNSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Setting the VPN active and recording the broadcast count lets the test expect exactly
        // one new broadcast, the deactivate.
        AppFlags.isVpnActive = true;
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        row(activity.serverList, "Home").findViewById(R.id.btn_remove).performClick();
        // Removing the active entry needs the alert confirmed; it then clears the VPN flag and the
        // session and leaves the three loaded entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(sent + 1, broadcasts.size());
        assertEquals("ACTION_DEACTIVATE", broadcasts.get(sent).getAction());
        assertFalse(AppFlags.isVpnActive);
        assertNull(MyApplication.getSessionData());
        assertEquals(List.of("Local A", "Local B", "Local C"), storedNames());
        assertEquals(3, activity.serverAdapter.getItemCount());
    }

    @Test
    public void addDialogRefusesEmptyFieldsBadAddressesAndDuplicateNames() {
        // Stores Local A directly so the duplicate-name case has something to collide with.
        MyApplication.getInstance().getPrefsManager().addEntry(RuntimeEnvironment.getApplication(), new DnsApiModel("Local A", "127.0.0.1", "127.0.0.1"), false);
        PublicDNSActivity activity = Robolectric.buildActivity(PublicDNSActivity.class).setup().get();
        String[][] refused = {
                {"", "127.0.0.1", "127.0.0.1", "Please enter a name."},
                {"Home", "", "127.0.0.1", "Please enter the primary IP address."},
                {"Home", "127.0.0.256", "127.0.0.1", "Please enter a valid primary IP address."},
                {"Home", "127.0.0.1", "", "Please enter the secondary IP address."},
                {"Home", "127.0.0.1", "127.0.0", "Please enter a valid secondary IP address."}};
        // Parallel to refused: the field expected to carry each row's error.
        int[] fields = {R.id.edt_dns_name, R.id.edt_primary_ip, R.id.edt_primary_ip, R.id.edt_secondary_ip, R.id.edt_secondary_ip};
        for (int i = 0; i < refused.length; i++) {
            Dialog dialog = fillAddDialog(activity.addButton, refused[i][0], refused[i][1], refused[i][2]);
            // A refused entry keeps the dialog open.
            assertTrue(dialog.isShowing());
            assertEquals(refused[i][3], String.valueOf(((EditText) dialog.findViewById(fields[i])).getError()));
        }
        // A duplicate name is reported by toast rather than a field error, and nothing is added.
        Dialog dialog = fillAddDialog(activity.addButton, "Local A", "127.0.0.1", "127.0.0.1");
        assertTrue(dialog.isShowing());
        assertEquals("A DNS with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Local A"), storedNames());
    }
}
