package app.ui.dashboard;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.dorvobex.dns.safe.app.MyApplication;

import app.model.PurchaseRecord;

import java.util.Iterator;
import java.util.List;

public class PurchaseUpdateListener implements f.a.a.a.i_2 {

    public final ServerListFragment owner;

    public PurchaseUpdateListener(ServerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(f.a.a.a.g_2 result, List<Purchase> purchases) {
        if (result.a == 0 && purchases != null) {
            Iterator<Purchase> iterator = purchases.iterator();
            // Only the first purchase of the update is handled
            if (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                if (purchase.c() == 1) {
                    PurchaseRecord purchaseRecord = new PurchaseRecord();
                    purchaseRecord.orderId = purchase.a();
                    purchaseRecord.packageName = purchase.b();
                    purchaseRecord.sku = purchase.f();
                    purchaseRecord.purchaseTime = purchase.d();
                    purchaseRecord.purchaseState = purchase.c();
                    purchaseRecord.purchaseToken = purchase.e();
                    purchaseRecord.developerPayload = purchase.h();
                    purchaseRecord.acknowledged = purchase.g();
                    f.c.b.i_2 payloadWriter = new f.c.b.i_2();
                    MyApplication.getInstance().getPrefsManager().setSubscribePurchase(payloadWriter.f(purchaseRecord));
                    if (owner.serverAdapter != null) {
                        owner.serverAdapter.a_4.b();
                    }
                    owner.unlockText.setVisibility(View.GONE);
                    if (!purchase.g()) {
                        String purchaseToken = purchase.e();
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        f.a.a.a.a acknowledgeParams = new f.a.a.a.a();
                        acknowledgeParams.a = purchaseToken;
                        AcknowledgePurchaseListener acknowledgeListener = new AcknowledgePurchaseListener(owner);
                        owner.billingConnector.a(acknowledgeParams, acknowledgeListener);
                    }
                }
            }
        }
    }
}
