/*
 * Handles the OK button of the coupon dialog. It copies the entered code onto the activity, checks
 * it, closes the dialog and starts a POST to the configured coupon-redeem endpoint, whose answer
 * goes to the activity's couponCallback.
 */
package app.billing;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.report.HttpMethod;
import app.net.ssl.RequestTask;
import app.dns.util.SystemUtils;
import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.sellingteams.dns.security.R;

public class CouponListener implements View.OnClickListener {
    private final ActiveDNSActivity activity;
    private final EditText edtCouponCode;
    private final Dialog dialog;

    public CouponListener(ActiveDNSActivity activeDNSActivity, EditText edtCouponCode, Dialog dialog) {
        activity = activeDNSActivity;
        this.edtCouponCode = edtCouponCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Stored trimmed on the activity before any check, so the activity holds the last
        // attempted code even when it is refused.
        activity.couponCode = edtCouponCode.getText().toString().trim();
        if (edtCouponCode.getText().toString().isEmpty()) {
            edtCouponCode.setError("Enter Coupon Code");
        } else {
            // Whitespace-only input passes the untrimmed check above but is empty once trimmed, so
            // it gets this warning, as does a click before appConfig is loaded.
            if (activity.appConfig != null && !activity.couponCode.isEmpty()) {
                dialog.dismiss();
                new RequestTask(activity.context, HttpMethod.POST, activity.appConfig.couponRedeemApi, null, activity.couponCallback).execute();

            } else {
                SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_please_enter_coupon_code));
            }
        }
    }
}
