// Stand-in for the Play Billing Library 3.x (com.android.billingclient:billing), which no package
// registry here serves. It holds only the members the app calls, and it always answers unpaid.
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
