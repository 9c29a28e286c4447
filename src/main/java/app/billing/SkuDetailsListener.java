/*
 * Launches the purchase flow once the billing library returns product details. When the result's a
 * field is 0 and the list is non-empty, every entry whose a() value equals the stored sku is
 * wrapped in BillingFlowParams and passed to mainActivity.billingClient2 together with the given
 * activity. A non-zero result, a null or empty list, or no matching entry launches nothing, and
 * several matching entries would each launch a flow.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvobex.dns.safe.activity.MainActivity;

import java.util.List;

public class SkuDetailsListener implements SkuDetailsResponseListener {
    public final MainActivity mainActivity;
    public final String sku;
    public final Activity activity;

    public SkuDetailsListener(MainActivity mainActivity, String sku, Activity activity) {
        this.mainActivity = mainActivity;
        this.sku = sku;
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.a == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.a().equals(sku)) {
                    BillingFlowParams.Builder builder = new BillingFlowParams.Builder();
                    builder.setSkuDetails(skuDetails);
                    BillingFlowParams flowParams = builder.build();
                    mainActivity.billingClient2.launchBillingFlow(activity, flowParams);
                }
            }
        }
    }
}
