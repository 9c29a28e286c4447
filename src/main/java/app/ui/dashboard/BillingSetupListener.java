package app.ui.dashboard;

import android.app.Activity;

import java.util.ArrayList;

public class BillingSetupListener implements f.a.a.a.e_2 {

    public final String skuType;
    public final String sku;
    public final ServerListFragment owner;

    public BillingSetupListener(ServerListFragment owner, String skuType, String sku) {
        this.owner = owner;
        this.skuType = skuType;
        this.sku = sku;
    }

    @Override
    public void b(f.a.a.a.g_2 billingResult) {
        if (billingResult.a == 0) {
            this.owner.billingConnector.e(this.skuType, new PurchaseHistoryListener(this.owner));
            Activity activity = this.owner.h();
            if (this.owner.billingConnector.c()) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(this.sku);
                ArrayList<String> skuListCopy = new ArrayList<>(skuList);
                if (this.skuType == null) {
                    throw new IllegalArgumentException("SKU type must be set");
                }
                f.a.a.a.j_2 skuDetailsParams = new f.a.a.a.j_2();
                skuDetailsParams.a = this.skuType;
                skuDetailsParams.b = skuListCopy;
                this.owner.billingConnector.f(skuDetailsParams, new SkuDetailsListener(this.owner, this.sku, activity));
            }
        }
    }

    @Override
    public void a() {
    }
}
