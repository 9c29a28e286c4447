package app.ui.dashboard;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class SkuDetailsListener implements f.a.a.a.k {

    public final String sku;
    public final Activity activity;
    public final ServerListFragment owner;

    public SkuDetailsListener(ServerListFragment owner, String sku, Activity activity) {
        this.owner = owner;
        this.sku = sku;
        this.activity = activity;
    }

    @Override
    public void a(f.a.a.a.g_2 billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.a == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.a().equals(this.sku)) {
                    f.a.a.a.f_2.a flowParamsBuilder = new f.a.a.a.f_2.a();
                    flowParamsBuilder.b(skuDetails);
                    f.a.a.a.f_2 billingFlowParams = flowParamsBuilder.a();
                    this.owner.billingConnector.d(this.activity, billingFlowParams);
                }
            }
        }
    }
}
