/*
 * Handles billing setup for PremiumDNSActivity. When the result's a field is 0, it queries
 * purchase history through billingClient3 with the activity as listener. If billingClient3.c() is
 * true, it then asks for details of the one sku and passes the reply to PremiumSkuDetailsListener,
 * which can launch the purchase.
 */
package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PremiumBillingSetupListener implements BillingClientStateListener {

    private final PremiumDNSActivity activity;
    private final String skuType;
    private final String sku;

    public PremiumBillingSetupListener(PremiumDNSActivity premiumDNSActivity, String skuType, String sku) {
        activity = premiumDNSActivity;
        this.skuType = skuType;
        this.sku = sku;
    }

    /**
     * Empty, so a dropped billing connection is not acted on here.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.a == 0) {
            activity.billingClient3.queryPurchaseHistoryAsync(skuType,  activity);
            if (activity.billingClient3.c()) {
                ArrayList skuList = new ArrayList();
                skuList.add(sku);
                List unmodifiableList = Collections.unmodifiableList(skuList);
                // Thrown only after queryPurchaseHistoryAsync was already called with the same
                // null skuType.
                if (skuType == null) {
                    throw new IllegalArgumentException("SKU type must be set");
                }

                SkuDetailsParams skuDetailsParams = new SkuDetailsParams();
                skuDetailsParams.a = skuType;
                // SkuDetailsParams receives a fresh mutable copy of the one-element list.
                ArrayList skuListCopy = new ArrayList(unmodifiableList);
                skuDetailsParams.b = skuListCopy;
                activity.billingClient3.f(skuDetailsParams,  new PremiumSkuDetailsListener(activity, sku, activity));
            }

        }
    }
}
