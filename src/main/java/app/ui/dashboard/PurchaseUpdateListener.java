/*
 * Handles a purchase update from the billing client. When result.a is 0, the first purchase in the
 * list is copied into a PurchaseModel if its c() value is 1. The record is saved as JSON through
 * the prefs manager, and the ServerListFragment refreshes its server adapter and hides the unlock
 * text. If that purchase's g() is false, an acknowledgement is sent with its token, and
 * AcknowledgePurchaseListener continues from the reply.
 */
package app.ui.dashboard;

import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.dorvobex.dns.safe.app.MyApplication;

import app.model.PurchaseModel;

import java.util.Iterator;
import java.util.List;

public class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public final ServerListFragment owner;

    public PurchaseUpdateListener(ServerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(BillingResult result, List<Purchase> purchases) {
        // A null list, or any other result.a, leaves stored data and the screen unchanged.
        if (result.a == 0 && purchases != null) {
            Iterator<Purchase> iterator = purchases.iterator();
            // Only the first purchase of the update is handled
            if (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                // The same value is saved as purchaseState. Any other value skips the purchase,
                // and no later item in the list is tried.
                if (purchase.c() == 1) {
                    PurchaseModel purchaseRecord = new PurchaseModel();
                    purchaseRecord.orderId = purchase.a();
                    purchaseRecord.packageName = purchase.b();
                    purchaseRecord.sku = purchase.f();
                    purchaseRecord.purchaseTime = purchase.d();
                    purchaseRecord.purchaseState = purchase.c();
                    purchaseRecord.purchaseToken = purchase.e();
                    purchaseRecord.autoRenewing = purchase.h();
                    purchaseRecord.acknowledged = purchase.g();
                    Gson payloadWriter = new Gson();
                    // The record is stored before the adapter is refreshed and the unlock text is
                    // hidden.
                    MyApplication.getInstance().getPrefsManager().setSubscribePurchase(payloadWriter.toJson(purchaseRecord));
                    if (owner.serverAdapter != null) {
                        owner.serverAdapter.notifyDataSetChanged();
                    }
                    owner.unlockText.setVisibility(View.GONE);
                    if (!purchase.g()) {
                        String purchaseToken = purchase.e();
                        // A null token throws IllegalArgumentException, after the record has
                        // already been saved and the screen updated.
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams();
                        // The acknowledgement carries only the purchase token.
                        acknowledgeParams.a = purchaseToken;
                        AcknowledgePurchaseListener acknowledgeListener = new AcknowledgePurchaseListener(owner);
                        owner.billingConnector.a(acknowledgeParams, acknowledgeListener);
                    }
                }
            }
        }
    }
}
