/*
 * Receives the SKU details asked for in BillingSetupListener. It launches the purchase flow in the
 * stored activity for each returned detail whose a() equals the wanted SKU. A result.a other than
 * 0, or a null or empty list, launches nothing.
 */
package app.ui.dashboard;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class SkuDetailsListener implements SkuDetailsResponseListener {

    public final String sku;
    public final Activity activity;
    public final ServerListFragment owner;

    public SkuDetailsListener(ServerListFragment owner, String sku, Activity activity) {
        this.owner = owner;
        this.sku = sku;
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.a == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                // A flow is launched for every matching detail, not just the first.
                if (skuDetails.a().equals(this.sku)) {
                    BillingFlowParams.Builder flowParamsBuilder = new BillingFlowParams.Builder();
                    flowParamsBuilder.setSkuDetails(skuDetails);
                    BillingFlowParams billingFlowParams = flowParamsBuilder.build();
                    // The activity was captured when setup finished, so it must still be usable
                    // when this reply arrives.
                    this.owner.billingConnector.launchBillingFlow(this.activity, billingFlowParams);
                }
            }
        }
    }
}
