// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
