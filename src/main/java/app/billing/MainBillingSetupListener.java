/*
 * Handles the billing client's setup callback for MainActivity. When the result's a field is 0, it
 * starts a purchase-history query with the activity as listener. If billingClient2.c() is also
 * true, it requests details for the single sku and hands the reply to SkuDetailsListener.
 */
package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.dorvobex.dns.safe.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainBillingSetupListener implements BillingClientStateListener {

    private final MainActivity activity;
    private final String skuType;
    private final String sku;

    public MainBillingSetupListener(MainActivity mainActivity, String skuType, String sku) {
        this.activity = mainActivity;
        this.skuType = skuType;
        this.sku = sku;
    }

    /**
     * Left empty, so a dropped billing connection triggers no action here.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.a == 0) {
            activity.billingClient2.queryPurchaseHistoryAsync(skuType, activity);
            if (activity.billingClient2.c()) {
                ArrayList skuList = new ArrayList();
                skuList.add(sku);
                List unmodifiableList = Collections.unmodifiableList(skuList);
                // A null skuType throws here, after the history query has already been started
                // with it.
                if (skuType == null) {
                    throw new IllegalArgumentException("SKU type must be set");
                }

                SkuDetailsParams skuDetailsParams = new SkuDetailsParams();
                skuDetailsParams.a = skuType;
                // The params get their own ArrayList copy of the one-item list.
                ArrayList skuListCopy = new ArrayList(unmodifiableList);
                skuDetailsParams.b = skuListCopy;
                activity.billingClient2.f(skuDetailsParams, new SkuDetailsListener(activity, sku, activity));
            }
        }
    }
}
