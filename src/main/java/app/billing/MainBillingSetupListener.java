package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.dorvobex.dns.safe.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainBillingSetupListener implements BillingClientStateListener {

    private final MainActivity activity;
    private final String skuType;
    private final String sku;

    public MainBillingSetupListener(MainActivity mainActivity, String sku_type, String sku) {
        this.activity = mainActivity;
        this.skuType = sku_type;
        this.sku = sku;
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.a == 0) {
            String type;
            activity.billingClient2.queryPurchaseHistoryAsync(skuType, activity);
            MainActivity mainActivity = activity;
            String str_id      = sku;
            type  = skuType;
            if (mainActivity.billingClient2.c()) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(str_id);
                List unmodifiableList = Collections.unmodifiableList(arrayList);
                String str2 = type;
                if (str2 == null) {
                    throw new IllegalArgumentException("SKU type must be set");
                }

                SkuDetailsParams queryProductDetailsParams = new SkuDetailsParams();
                queryProductDetailsParams.a = str2;
                ArrayList arrayList2 = new ArrayList(unmodifiableList);
                queryProductDetailsParams.b = arrayList2;
                mainActivity.billingClient2.f(queryProductDetailsParams, new SkuDetailsListener(mainActivity, str_id, activity));
            }
        }
    }
}
