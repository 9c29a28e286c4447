/*
 * Handles a purchase-history reply for the subs query started by SubscribeActivity, which takes
 * precedence when both subscription and one-time flags are set. Each record is turned into a
 * PurchaseModel and saved as JSON, overwriting the previous one, so the last record stays stored
 * unless found expired. An expired purchase time blanks the stored purchase and starts the
 * activity's public IP check. The client's b() is called inside the loop, once per record, where
 * BatchHistoryListener calls it once after the loop.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.google.gson.Gson;
import com.dorvobex.dns.safe.app.MyApplication;

import app.dns.storage.DnsStorage;
import app.dns.util.AppUtils;
import app.model.PurchaseModel;

import java.text.SimpleDateFormat;
import java.util.List;

public class PerRecordHistoryListener implements PurchaseHistoryResponseListener {
    public final SubscribeActivity activity;

    public PerRecordHistoryListener(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
        // A null or empty list skips everything, including every b() call.
        if (purchasesList != null && !purchasesList.isEmpty()) {
            for (PurchaseHistoryRecord purchase : purchasesList) {
                PurchaseModel purchaseModel = new PurchaseModel();
                purchaseModel.orderId = "";
                purchaseModel.packageName = "";
                purchaseModel.productId = purchase.c.optString("productId");
                purchaseModel.purchaseTime = purchase.c.optLong("purchaseTime");
                purchaseModel.purchaseState = -1;
                purchaseModel.purchaseToken = purchase.a();
                purchaseModel.acknowledged = false;
                purchaseModel.autoRenewing = false;
                Gson gson = new Gson();
                MyApplication.getInstance().getPrefsManager().setSubscribePurchase(gson.toJson(purchaseModel));
                // Uses the same dd-MM-yyyy hh:mm:ss pattern as the other purchase checks so
                // isExpired sees one format.
                String calculatedDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(purchaseModel.purchaseTime);
                boolean expired = AppUtils.isExpired(calculatedDate);
                if (expired) {
                    DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
                    prefsManager.editor.putString("KEY_SUBSCRIBE_PURCHASE", "");
                    prefsManager.editor.commit();
                    activity.fetchPublicIp();
                }
                // Runs for each record, so a history of three records calls b() three times.
                activity.billingClient.b();
            }
        }
    }
}
