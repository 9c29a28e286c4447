// Stand-in for the Amazon Appstore SDK in-app purchasing API (com.amazon.device:amazon-appstore-sdk), which no
// package registry here serves. It holds only the members the app calls, and it always answers unpaid.
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.List;

public class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;

    public PurchaseUpdatesResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    // the stand-in never makes a purchase, so there are never receipts
    public List<Receipt> getReceipts() {
        return Collections.emptyList();
    }

    public boolean hasMore() {
        return false;
    }
}
