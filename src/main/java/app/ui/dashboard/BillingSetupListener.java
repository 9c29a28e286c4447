/*
 * Once billing setup succeeds, queries purchase history for the given SKU type. If
 * billingConnector.c() is true, it also asks for details of the one SKU, so that
 * SkuDetailsListener can start the purchase flow. The activity is captured at setup time and
 * passed along for that later launch.
 */
package app.ui.dashboard;

import android.app.Activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

public class BillingSetupListener implements BillingClientStateListener {

    public final String skuType;
    public final String sku;
    public final ServerListFragment owner;

    public BillingSetupListener(ServerListFragment owner, String skuType, String sku) {
        this.owner = owner;
        this.skuType = skuType;
        this.sku = sku;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Setup results other than 0 are ignored, and the disconnect callback does nothing, so no
        // retry is made from here.
        if (billingResult.a == 0) {
            this.owner.billingConnector.queryPurchaseHistoryAsync(this.skuType, new PurchaseHistoryListener(this.owner));
            Activity activity = this.owner.getActivity();
            if (this.owner.billingConnector.c()) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(this.sku);
                ArrayList<String> skuListCopy = new ArrayList<>(skuList);
                // A null skuType throws IllegalArgumentException here, after the history query
                // above has already been sent with it.
                if (this.skuType == null) {
                    throw new IllegalArgumentException("SKU type must be set");
                }
                SkuDetailsParams skuDetailsParams = new SkuDetailsParams();
                skuDetailsParams.a = this.skuType;
                // The request lists exactly one SKU, the one this listener was built with.
                skuDetailsParams.b = skuListCopy;
                this.owner.billingConnector.f(skuDetailsParams, new SkuDetailsListener(this.owner, this.sku, activity));
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
