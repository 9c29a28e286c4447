/*
 * Validates the code typed in the coupon dialog. If the code is usable, it closes the dialog and
 * sends a POST with no body to subscriptionInfo.couponRedeemApi, and activity.couponCallback
 * receives the reply.
 */
package app.billing;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.report.HttpMethod;
import app.net.ssl.RequestTask;
import app.dns.util.SystemUtils;
import com.dorvobex.dns.safe.activity.MainActivity;
import com.sellingteams.dns.security.R;

public class CouponSubmitListener implements View.OnClickListener {

    private final MainActivity activity;
    private final EditText edtCouponCode;
    private final Dialog dialog;

    public CouponSubmitListener(MainActivity mainActivity, EditText edtCouponCode, Dialog dialog) {
        activity = mainActivity;
        this.edtCouponCode = edtCouponCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The trimmed code is stored on the activity before any check, so it is overwritten even
        // when the click is rejected.
        activity.couponCode = edtCouponCode.getText().toString().trim();
        if (edtCouponCode.getText().toString().isEmpty()) {
            edtCouponCode.setError("Enter Coupon Code");
        } else {
            // The untrimmed text was checked above, so input of only spaces reaches here, trims to
            // empty and gets the warning; a null subscriptionInfo gets the same warning.
            if (activity.subscriptionInfo != null && !activity.couponCode.isEmpty()) {
                dialog.dismiss();
                new RequestTask(activity.context, HttpMethod.POST,activity.subscriptionInfo.couponRedeemApi,null, activity.couponCallback).execute();

            } else {
                SystemUtils.showWarning(activity.context, activity.context.getResources().getString(R.string.str_please_enter_coupon_code));
            }
        }
    }
}
