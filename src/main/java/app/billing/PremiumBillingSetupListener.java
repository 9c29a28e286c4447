package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PremiumBillingSetupListener implements BillingClientStateListener {

    private final PremiumDNSActivity activity;
    private final String skuType;
    private final String sku;

    public PremiumBillingSetupListener(PremiumDNSActivity premiumDNSActivity, String sku_type, String sku) {
        activity = premiumDNSActivity;
        skuType = sku_type;
        this.sku = sku;
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.a == 0) {
            activity.billingClient3.queryPurchaseHistoryAsync(skuType,  activity);
            PremiumDNSActivity mainActivity = activity;
            String str_id      = sku;
            String type        = skuType;
            if (mainActivity.billingClient3.c()) {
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
                mainActivity.billingClient3.f(queryProductDetailsParams,  new PremiumSkuDetailsListener(mainActivity, str_id, activity));
            }

        }
    }
}
