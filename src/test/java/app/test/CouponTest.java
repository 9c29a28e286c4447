/*
 * Robolectric tests of coupon redemption from the home screen. Each test first stores the remote
 * config, then opens MainActivity and clicks through the plans dialog, the confirmation and the
 * coupon dialog. Results are read from the latest toast's text and duration, the stored coupon
 * flag and the unlock text's visibility.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvobex.dns.safe.activity.MainActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dns.util.AppFlags;

public class CouponTest extends AppTestSupport {

    private MainActivity activity;

    @Before
    public void openHome() {
        // The config is stored before the home screen is built, because the coupon request is only
        // sent once a config is present.
        storeConfig();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plans dialog, "apply coupon", confirm, then the code in the coupon dialog; returns the coupon dialog. */
    private Dialog redeem(String code) {
        // Cleared so that the wait below only sees a toast from this attempt.
        ShadowToast.reset();
        activity.unlockText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_coupon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so that the coupon dialog opened by the confirmation exists before it
        // is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_coupon_code)).setText(code);
        dialog.findViewById(R.id.btn_ok).performClick();
        // An empty code only sets a field error and shows no toast, so waiting for one would fail
        // after 15 seconds.
        if (!code.isEmpty()) {
            waitFor(() -> ShadowToast.getLatestToast() != null);
        }
        return dialog;
    }

    @Test
    public void validCouponFromThePlansDialogUnlocks() {
        assertEquals(View.VISIBLE, activity.unlockText.getVisibility());
        // The code must exist on the local test server first; the reset before each test removes
        // it.
        addCoupon("WELCOME2099");
        redeem("WELCOME2099");
        assertEquals("Coupon code applied successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertTrue(MyApplication.getInstance().getPrefsManager().isLastCouponUsed());
        assertEquals(View.GONE, activity.unlockText.getVisibility());
    }

    @Test
    public void expiredUnknownTakenOrEmptyCodesKeepItLocked() {
        assertEquals("Enter Coupon Code", String.valueOf(((EditText) redeem("").findViewById(R.id.edt_coupon_code)).getError()));
        String[][] refused = {{"SPRING2020", "Coupon code expired"}, {"NOPE2099", "Coupon code invalid"},
                {"TAKEN2099", "Coupon code already used on another device"}};
        for (String[] coupon : refused) {
            redeem(coupon[0]);
            assertEquals(coupon[1], ShadowToast.getTextOfLatestToast());
            // Only the already-used refusal arrives as a short toast; the expired and invalid
            // refusals are long.
            assertEquals(coupon[0].equals("TAKEN2099") ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
            assertFalse(MyApplication.getInstance().getPrefsManager().isLastCouponUsed());
            assertEquals(View.VISIBLE, activity.unlockText.getVisibility());
        }
    }
}
