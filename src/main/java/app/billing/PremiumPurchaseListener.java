package app.billing;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import app.model.PurchaseModel;

import java.util.List;

public class PremiumPurchaseListener implements f.a.a.a.i_2 {

    private final PremiumDNSActivity activity;

    public PremiumPurchaseListener(PremiumDNSActivity premiumDNSActivity) {
        this.activity = premiumDNSActivity;
    }

    @Override
    public void a(f.a.a.a.g_2 billingResult, List<Purchase> list) {
        if (billingResult.a == 0 && list != null) {

            // only the first purchase of the update is handled
            for (Purchase purchase : list) {
                PremiumDNSActivity mainActivity = activity;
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

                    f.c.b.i_2 mapper = new f.c.b.i_2();
                    String subJson = mapper.f(subScription);
                    MyApplication.getInstance().getPrefsManager().saveSubscription(subJson);

                    if(mainActivity.adapter != null) {
                        mainActivity.adapter.notifyDataSetChanged();
                    }
                    mainActivity.unlockText.setVisibility(View.GONE);
                    if (!purchase.g()) {
                        String token = purchase.e();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }

                        f.a.a.a.a acknowledgePurchaseParams = new f.a.a.a.a();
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
