// Stand-in for the Amazon Appstore SDK in-app purchasing API (com.amazon.device:amazon-appstore-sdk), which no
// package registry here serves. It holds only the members the app calls, and it always answers unpaid.
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus requestStatus;

    public ProductDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return Collections.emptySet();
    }

    public Map<String, Product> getProductData() {
        return Collections.emptyMap();
    }
}
