// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
// The stand-in never reports a purchase, so it never makes one: only a test can supply a subclass.
package com.android.billingclient.api;

public abstract class Purchase {
    // orderId
    public abstract String a();

    // packageName
    public abstract String b();

    // purchaseState: 1 is purchased
    public abstract int c();

    // purchaseTime
    public abstract long d();

    // purchaseToken
    public abstract String e();

    // sku
    public abstract String f();

    // acknowledged
    public abstract boolean g();

    // autoRenewing
    public abstract boolean h();
}
