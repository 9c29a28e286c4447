// Stand-in for the Amazon Appstore SDK in-app purchasing API (com.amazon.device:amazon-appstore-sdk), which no
// package registry here serves. It holds only the members the app calls, and it always answers unpaid.
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;

    public PurchaseResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    // the stand-in never makes a purchase, so there is never a receipt
    public Receipt getReceipt() {
        return null;
    }
}
