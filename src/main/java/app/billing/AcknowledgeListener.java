/*
 * Receives the billing library's acknowledge-purchase callback and tests whether the result's a
 * field equals 0. The constructor keeps nothing from the activity it is given.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.dorvobex.dns.safe.activity.MainActivity;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public AcknowledgeListener(MainActivity activity) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.a == 0) {
        }
    }
}
