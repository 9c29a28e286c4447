// Stand-in for the Amazon Appstore SDK in-app purchasing API (com.amazon.device:amazon-appstore-sdk), which no
// package registry here serves. It holds only the members the app calls, and it always answers unpaid.
// Purchases answer NOT_SUPPORTED, product data FAILED and purchase updates come back empty; the
// registered listener is called later on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

import java.util.Set;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = false;

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getProductData(Set<String> skus) {
        post(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED)));
    }

    public static void getPurchaseUpdates(boolean reset) {
        post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED)));
    }

    public static void purchase(String sku) {
        post(() -> listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.NOT_SUPPORTED)));
    }

    private static void post(Runnable answer) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
