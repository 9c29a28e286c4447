/*
 * Drives the premium purchase flow and the term check for stored purchases through the app's real
 * activities under Robolectric, reading the app's storage back after each step. The buy test opens
 * the plans dialog, ticks its checkbox and confirms the alert. It expects to end with the
 * subscription type recorded but no purchase saved. The start-up test plants an aged purchase
 * before the splash screen runs. The last test calls AppUtils.isExpired directly on dates built by
 * monthsAgo, switching the stored type between calls.
 */
package app.test;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.dorvobex.dns.safe.activity.PremiumDNSActivity;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.google.gson.Gson;
import com.sellingteams.dns.security.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.model.PurchaseModel;

public class PurchaseTest extends AppTestSupport {


    @Test
    public void plansDialogBuyEndsUnpaid() {
        storeConfig();
        PremiumDNSActivity activity = Robolectric.buildActivity(PremiumDNSActivity.class).setup().get();
        activity.unlockText.performClick();
        Dialog plans = ShadowDialog.getLatestDialog();
        View buy = plans.findViewById(R.id.btn_payment);
        // The buy button stays disabled until the checkbox is ticked, so the order of these clicks
        // is part of what is tested.
        assertFalse(buy.isEnabled());
        plans.findViewById(R.id.check_box).performClick();
        assertTrue(buy.isEnabled());

        buy.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work, so anything the confirm click queued has finished before
        // the dialog and storage are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(plans.isShowing());
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        assertEquals("subs", storage.preferences.getString("KEY_SUBSCRIBE_TYPE", ""));
        assertEquals("", storage.getSubscribePurchase());
        assertEquals(View.VISIBLE, activity.unlockText.getVisibility());
    }

    @Test
    public void storedPurchasePastItsTermIsClearedAtStart() {
        storeConfig();
        PurchaseModel purchase = new PurchaseModel();
        // Forty days in milliseconds is 40 × 24 × 3600 × 1000 = 3,456,000,000, past the int range,
        // hence the long literal. With type subs, that age is beyond a one-month term.
        purchase.purchaseTime = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        storage.editor.putString("KEY_SUBSCRIBE_TYPE", "subs").commit();
        storage.setSubscribePurchase(new Gson().toJson(purchase));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("", storage.getSubscribePurchase());
    }

    /**
     * Formats today minus the given months plus the given days as dd-MM-yyyy hh:mm:ss. For
     * example, monthsAgo(1, 1) lands one day inside a one-month span and monthsAgo(1, -1) one day
     * outside it.
     */
    private static String monthsAgo(int months, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -months);
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(date.getTime());
    }

    @Test
    public void purchaseTermFollowsTheStoredType() {
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        storage.editor.putString("KEY_SUBSCRIBE_TYPE", "subs").commit();
        assertFalse(AppUtils.isExpired(monthsAgo(1, 1)));
        assertTrue(AppUtils.isExpired(monthsAgo(1, -1)));
        storage.editor.putString("KEY_SUBSCRIBE_TYPE", "inapp").commit();
        assertFalse(AppUtils.isExpired(monthsAgo(1, -1)));
        assertFalse(AppUtils.isExpired(monthsAgo(12, 1)));
        assertTrue(AppUtils.isExpired(monthsAgo(12, -1)));
        // A string not in the dd-MM-yyyy form that monthsAgo writes is still expected to count as
        // expired, even with a far-future year.
        assertTrue(AppUtils.isExpired("2099-12-31"));
    }
}
