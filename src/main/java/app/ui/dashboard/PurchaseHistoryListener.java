/*
 * Receives the purchase history reply requested in BillingSetupListener. The constructor does not
 * keep its fragment argument and the reply is not used, so history changes nothing on screen.
 */
package app.ui.dashboard;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

public class PurchaseHistoryListener implements PurchaseHistoryResponseListener {

    public PurchaseHistoryListener(ServerListFragment owner) {
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
    }
}
