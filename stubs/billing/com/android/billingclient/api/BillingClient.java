// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;

public abstract class BillingClient {
    // acknowledgePurchase
    public abstract void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    // endConnection
    public abstract void b();

    // isReady
    public abstract boolean c();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener);

    // querySkuDetailsAsync
    public abstract void f(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void startConnection(BillingClientStateListener listener);
}
