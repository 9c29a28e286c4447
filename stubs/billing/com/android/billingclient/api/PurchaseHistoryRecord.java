// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
// The stand-in's purchase history is always empty, so it never makes one: only a test can supply a subclass.
package com.android.billingclient.api;

import org.json.JSONObject;

public abstract class PurchaseHistoryRecord {
    // the record as JSON ("productId", "purchaseTime")
    public JSONObject c;

    // purchaseToken
    public abstract String a();
}
