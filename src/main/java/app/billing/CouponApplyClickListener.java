/*
 * Opens the coupon entry screen after the user confirms. A click shows a confirm dialog. On the
 * positive answer, with a network present, the subscription dialog is closed and a full-screen
 * coupon dialog is built. Its OK button hands the activity, the code field and the dialog to
 * CouponSubmitListener. Without a network only a warning is shown.
 */
package app.billing;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.dns.util.AppUtils;
import app.dns.util.SystemUtils;
import app.listener.DialogListener;
import com.dorvobex.dns.safe.activity.MainActivity;
import com.sellingteams.dns.security.R;

public class CouponApplyClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public CouponApplyClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.showExitDialog(this.activity.context, this.activity.getString(R.string.str_alert), this.activity.getResources().getString(R.string.are_you_sure_you_want_to_apply_coupon_code), new DialogListener() {
            @Override
            public void onPositive(Dialog dialog) {
                if (AppUtils.isNetworkAvailable(activity.context)) {
                    activity.subscriptionDialog.dismiss();
                    // The coupon dialog is passed to CouponSubmitListener so that listener can
                    // dismiss it once a usable code is sent.
                    final Dialog couponDialog = new Dialog(activity.context, R.style.ThemeDialog);
                    couponDialog.setContentView(R.layout.dialog_coupon);
                    final EditText edtCouponCode = couponDialog.findViewById(R.id.edt_coupon_code);
                    Button button = couponDialog.findViewById(R.id.btn_ok);
                    button.setOnClickListener(new CouponSubmitListener(activity, edtCouponCode, couponDialog));
                    couponDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    couponDialog.show();
                } else {
                    SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_error_no_internet));
                }
                // Closes the confirm dialog on both branches, after the coupon screen or the
                // warning has been shown.
                dialog.dismiss();
            }

            @Override
            public void onNegative(Dialog dialog) {

            }
        });
    }
}
