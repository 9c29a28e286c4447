/*
 * Continues after a purchase acknowledgement for PremiumDNSActivity. When the result's a field is
 * 0 and a network is present, it calls billingClient3.b(). If AppFlags.isVpnActive is set, it then
 * activates the selected server directly. Otherwise it fills pendingSetting from selectedServer
 * and the device IP and calls PremiumDNSActivity.fetchPublicIp. A missing network shows a warning,
 * and a non-zero result does nothing.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.dorvobex.dns.safe.activity.PremiumDNSActivity;
import app.dns.util.AppFlags;
import app.dns.util.NetworkAddress;
import app.dns.util.SystemUtils;
import app.dns.util.AppUtils;
import com.sellingteams.dns.security.R;

public class PremiumBillingReadyListener implements AcknowledgePurchaseResponseListener {

    private final PremiumDNSActivity activity;

    public PremiumBillingReadyListener(PremiumDNSActivity premiumDNSActivity) {
        activity = premiumDNSActivity;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.a == 0) {
            if(AppUtils.isNetworkAvailable(this.activity.context))
            {
                activity.billingClient3.b();
                if(!AppFlags.isVpnActive) {
                    if (AppUtils.isNetworkAvailable(this.activity.context)) {
                        // pendingSetting describes a single-IP premium entry. Title and primary IP
                        // come from selectedServer, while the secondary and public IP are left
                        // empty. It is marked as not public and not subscribed, with no plan.
                        activity.pendingSetting.dnsTitle        = activity.selectedServer.title;
                        activity.pendingSetting.dnsPrimaryIp    = activity.selectedServer.serverIp;
                        activity.pendingSetting.dnsSecondaryIp  = "";
                        activity.pendingSetting.isPublic        = false;
                        activity.pendingSetting.dnsIpAddress    = NetworkAddress.getDeviceIp(activity.context);
                        activity.pendingSetting.dnsPublicIpAddress = "";
                        activity.pendingSetting.isSubScribed    = false;
                        activity.pendingSetting.subScribedPlan  = "";

                        PremiumDNSActivity.fetchPublicIp(activity);
                    } else {
                        SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_error_no_internet));
                    }
                }
                else
                {
                    PremiumDNSActivity.activateServer(activity,activity.context, activity.selectedServer);
                }
            }
            else
            {
                SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_error_no_internet));
            }
        }
    }
}
