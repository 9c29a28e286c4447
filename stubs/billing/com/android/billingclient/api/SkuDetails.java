// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
// The stand-in's SKU queries always come back empty, so it never makes one: only a test can supply a subclass.
package com.android.billingclient.api;

public abstract class SkuDetails {
    // sku
    public abstract String a();
}
