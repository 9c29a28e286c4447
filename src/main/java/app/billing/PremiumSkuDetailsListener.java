package app.billing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;

import java.util.List;

public class PremiumSkuDetailsListener implements f.a.a.a.k {

    private final PremiumDNSActivity activity;
    private final String sku;
    private final Activity context;

    public PremiumSkuDetailsListener(PremiumDNSActivity premiumDNSActivity, String str_id, Activity activity) {
        this.activity = premiumDNSActivity;
        this.sku = str_id;
        this.context = activity;
    }

    @Override
    public void a(f.a.a.a.g_2 billingResult, List<SkuDetails> list) {
        if (billingResult.a == 0 && list != null && !list.isEmpty()) {
            for (SkuDetails details : list) {
                if (details.a().equals(sku)) {
                    f.a.a.a.f_2.a builder = new f.a.a.a.f_2.a();
                    builder.b(details);
                    f.a.a.a.f_2 flowParams = builder.a();
                    activity.billingClient3.d(context, flowParams);
                }
            }
        }
    }

}
