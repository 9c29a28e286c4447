// Stand-in for the Amazon Appstore SDK in-app purchasing API (com.amazon.device:amazon-appstore-sdk), which no
// package registry here serves. It holds only the members the app calls, and it always answers unpaid.
// The stand-in never makes a purchase, so it never makes a receipt: only a test can supply a subclass.
package com.amazon.device.iap.model;

import java.util.Date;

public abstract class Receipt {
    public abstract String getReceiptId();

    public abstract String getSku();

    public abstract String getProductType();

    public abstract Date getPurchaseDate();
}
