/*
 * Takes the coupon code typed in the coupon dialog and stores it on the owning ServerListFragment.
 * If the code is non-empty and app state is loaded, it closes the dialog and sends a POST to the
 * coupon redeem API, whose result goes to the fragment's couponCallback.
 */
package app.ui.dashboard;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.net.ssl.RequestTask;
import app.report.HttpMethod;

public class CouponApplyListener implements View.OnClickListener {

    public final ServerListFragment owner;
    public final EditText couponInput;
    public final Dialog dialog;

    public CouponApplyListener(ServerListFragment owner, EditText couponInput, Dialog dialog) {
        this.owner = owner;
        this.couponInput = couponInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The trimmed code is saved on the owner before validation, so it is overwritten even when
        // the input is then rejected.
        owner.couponCode = couponInput.getText().toString().trim();
        // This check uses the untrimmed text. Input of only spaces passes it, is caught by the
        // trimmed check below, and gets a toast instead of a field error.
        if (couponInput.getText().toString().isEmpty()) {
            couponInput.setError("Enter Coupon Code");
        } else if (owner.appState == null || owner.couponCode.isEmpty()) {
            Toast.makeText(owner.context, "Please enter coupon code...", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            // The dialog is dismissed before the request starts, so a failed redeem does not
            // reopen it from here.
            new RequestTask(owner.context, HttpMethod.POST, owner.appState.couponRedeemApi, null, owner.couponCallback).execute();
        }
    }
}
