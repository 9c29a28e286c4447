// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
// Every call answers "billing unavailable" (response code 3) with no purchases; the listeners are called
// later on the main looper, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClientImpl extends BillingClient {
    private static final int BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    public BillingClientImpl(String unused, Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    private static BillingResult unavailable() {
        BillingResult result = new BillingResult();
        result.a = BILLING_UNAVAILABLE;
        return result;
    }

    @Override
    public void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(unavailable()));
    }

    @Override
    public void b() {
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> purchasesUpdatedListener.a(unavailable(), Collections.emptyList()));
        return unavailable();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        handler.post(() -> listener.onPurchaseHistoryResponse(unavailable(), Collections.emptyList()));
    }

    @Override
    public void f(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsResponse(unavailable(), Collections.emptyList()));
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(unavailable()));
    }
}
