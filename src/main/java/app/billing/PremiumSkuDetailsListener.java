/*
 * Receives sku details for PremiumDNSActivity and starts the purchase screen. For a result with 0
 * in its a field and a non-empty list, each entry whose a() equals the requested sku is wrapped in
 * BillingFlowParams and launched through billingClient3 from the stored Activity.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;

import java.util.List;

public class PremiumSkuDetailsListener implements SkuDetailsResponseListener {

    private final PremiumDNSActivity activity;
    private final String sku;
    /**
     * The Activity over which launchBillingFlow shows the purchase screen;
     * PremiumBillingSetupListener passes the same PremiumDNSActivity as both activity and context.
     */
    private final Activity context;

    public PremiumSkuDetailsListener(PremiumDNSActivity premiumDNSActivity, String sku, Activity context) {
        this.activity = premiumDNSActivity;
        this.sku = sku;
        this.context = context;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.a == 0 && list != null && !list.isEmpty()) {
            for (SkuDetails details : list) {
                if (details.a().equals(sku)) {
                    BillingFlowParams.Builder builder = new BillingFlowParams.Builder();
                    builder.setSkuDetails(details);
                    BillingFlowParams flowParams = builder.build();
                    activity.billingClient3.launchBillingFlow(context, flowParams);
                }
            }
        }
    }

}
