/*
 * Receives purchase updates for PremiumDNSActivity. When the result's a field is 0 and the list is
 * non-null, the first purchase is examined. If its c() value is 1, it is copied into a
 * PurchaseModel and stored as JSON through the prefs manager, then the adapter is refreshed and
 * the unlock text hidden. If its g() flag is false, an acknowledgement goes through billingClient3
 * with PremiumBillingReadyListener, which then sets up the selected server.
 */
package app.billing;

import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import app.model.PurchaseModel;

import java.util.List;

public class PremiumPurchaseListener implements PurchasesUpdatedListener {

    private final PremiumDNSActivity activity;

    public PremiumPurchaseListener(PremiumDNSActivity premiumDNSActivity) {
        this.activity = premiumDNSActivity;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.a == 0 && list != null) {

            // only the first purchase of the update is handled
            for (Purchase purchase : list) {
                PremiumDNSActivity mainActivity = activity;
                // A first purchase whose c() is not 1 has nothing stored, and the return below
                // still ends the loop.
                if (purchase.c() == 1) {

                    PurchaseModel subScription = new PurchaseModel();

                    subScription.orderId          = purchase.a();
                    subScription.packageName      = purchase.b();
                    subScription.sku              = purchase.f();
                    subScription.purchaseTime     = purchase.d();
                    subScription.purchaseState    = purchase.c();
                    subScription.purchaseToken    = purchase.e();
                    subScription.autoRenewing     = purchase.h();
                    subScription.acknowledged     = purchase.g();

                    // The whole PurchaseModel is serialized with Gson, so the stored JSON keys
                    // follow its field names.
                    Gson mapper = new Gson();
                    String subJson = mapper.toJson(subScription);
                    MyApplication.getInstance().getPrefsManager().setSubscribePurchase(subJson);

                    if(mainActivity.adapter != null) {
                        mainActivity.adapter.notifyDataSetChanged();
                    }
                    mainActivity.unlockText.setVisibility(View.GONE);
                    if (!purchase.g()) {
                        String token = purchase.e();
                        // A null token throws before any acknowledge request is built.
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }

                        AcknowledgePurchaseParams acknowledgePurchaseParams = new AcknowledgePurchaseParams();
                        acknowledgePurchaseParams.a = token;
                        PremiumBillingReadyListener listener = new PremiumBillingReadyListener(mainActivity);
                        activity.billingClient3.a(acknowledgePurchaseParams, listener);
                    }
                }
                return;
            }

        }
    }
}
