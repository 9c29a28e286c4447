/*
 * Receives purchase updates for MainActivity. For a result with 0 in its a field and a non-null
 * list, only the first purchase is looked at. If its c() value is 1, its fields are copied into a
 * PurchaseModel and saved as JSON through the prefs manager, and the unlock text is hidden. A
 * purchase whose g() flag is false is then acknowledged through billingClient2 with an
 * AcknowledgeListener. An empty list or any other c() value leaves everything unchanged.
 */
package app.billing;

import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.dorvobex.dns.safe.activity.MainActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import app.model.PurchaseModel;

import java.util.Iterator;
import java.util.List;

public class PurchaseUpdatedListener implements PurchasesUpdatedListener {

    private final MainActivity activity;

    public PurchaseUpdatedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> list) {


        if (billingResult.a == 0 && list != null) {
            // only the first purchase of the update is handled
            Iterator<Purchase> iterator = list.iterator();
            // An if rather than a loop: with three purchases in the list, the second and third are
            // never read.
            if (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                MainActivity mainActivity = activity;
                if (purchase.c() == 1) {

                    PurchaseModel subscription = new PurchaseModel();

                    subscription.orderId          = purchase.a();
                    subscription.packageName      = purchase.b();
                    subscription.sku              = purchase.f();
                    subscription.purchaseTime     = purchase.d();
                    subscription.purchaseState    = purchase.c();
                    subscription.purchaseToken    = purchase.e();
                    subscription.autoRenewing     = purchase.h();
                    subscription.acknowledged     = purchase.g();

                    Gson mapper = new Gson();
                    String sub_json = mapper.toJson(subscription);
                    MyApplication.getInstance().getPrefsManager().setSubscribePurchase(sub_json);

                    // No adapter is refreshed on this screen; only the unlock text is hidden.
                    mainActivity.unlockText.setVisibility(View.GONE);
                    if (!purchase.g()) {
                        String token = purchase.e();
                        // The token must be present before the acknowledge request; a null token
                        // throws and no acknowledgement is sent.
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }

                        AcknowledgePurchaseParams acknowledgePurchaseParams = new AcknowledgePurchaseParams();
                        acknowledgePurchaseParams.a = token;
                        AcknowledgeListener listener = new AcknowledgeListener(mainActivity);
                        activity.billingClient2.a(acknowledgePurchaseParams, listener);
                    }
                }
            }
        }
    }
}
