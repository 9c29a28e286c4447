package app.billing;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.dorvobex.dns.safe.activity.MainActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import app.model.PurchaseModel;

import java.util.Iterator;
import java.util.List;

public class PurchaseUpdatedListener implements f.a.a.a.i_2 {

    private final MainActivity activity;

    public PurchaseUpdatedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void a(f.a.a.a.g_2 billingResult, List<Purchase> list) {


        if (billingResult.a == 0 && list != null) {
            // only the first purchase of the update is handled
            Iterator<Purchase> iterator = list.iterator();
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

                    f.c.b.i_2 mapper = new f.c.b.i_2();
                    String sub_json = mapper.f(subscription);
                    MyApplication.getInstance().getPrefsManager().saveSubscription(sub_json);

                    mainActivity.unlockText.setVisibility(View.GONE);
                    if (!purchase.g()) {
                        String token = purchase.e();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }

                        f.a.a.a.a acknowledgePurchaseParams = new f.a.a.a.a();
                        acknowledgePurchaseParams.a = token;
                        AcknowledgeListener listener = new AcknowledgeListener(mainActivity);
                        activity.billingClient2.a(acknowledgePurchaseParams, listener);
                    }
                }
            }
        }
    }
}
