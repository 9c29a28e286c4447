/*
 * Reacts to the acknowledgement reply for a purchase by starting a DNS connection to the server
 * picked in the owning ServerListFragment, or by warning that there is no internet. It reads and
 * writes the fragment's public fields (context, billingConnector, selectedServer, pendingConfig)
 * directly. selectedServer must be non-null by then, because its title and serverIp are read.
 */
package app.ui.dashboard;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.sellingteams.dns.security.R;

import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.NetworkAddress;
import app.dns.util.SystemUtils;

public class AcknowledgePurchaseListener implements AcknowledgePurchaseResponseListener {

    public final ServerListFragment owner;

    public AcknowledgePurchaseListener(ServerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // Any result.a other than 0 ends the call with nothing done and no warning shown.
        if (result.a == 0) {
            if (AppUtils.isNetworkAvailable(owner.context)) {
                owner.billingConnector.b();
                // With the VPN flag already set, the selected server goes straight to
                // connectToServer and pendingConfig is not touched.
                if (AppFlags.isVpnActive) {
                    ServerListFragment.connectToServer(owner, owner.context, owner.selectedServer);
                    return;
                }
                // Network is checked a second time. If it has dropped since the first check,
                // control falls through to the no-internet warning below.
                if (AppUtils.isNetworkAvailable(owner.context)) {
                    // Prepares pendingConfig for a fresh, unsubscribed connection. Only the
                    // primary IP comes from the selected server, the device's own IP is filled in,
                    // and the public IP is left empty before fetchPublicIp is called.
                    owner.pendingConfig.dnsTitle = owner.selectedServer.title;
                    owner.pendingConfig.dnsPrimaryIp = owner.selectedServer.serverIp;
                    owner.pendingConfig.dnsSecondaryIp = "";
                    owner.pendingConfig.isPublic = false;
                    owner.pendingConfig.dnsIpAddress = NetworkAddress.getDeviceIp(owner.context);
                    owner.pendingConfig.dnsPublicIpAddress = "";
                    owner.pendingConfig.isSubScribed = false;
                    owner.pendingConfig.subScribedPlan = "";
                    ServerListFragment.fetchPublicIp(owner);
                    return;
                }
            }
            SystemUtils.showWarning(owner.context, owner.getResources().getString(R.string.str_error_no_internet));
        }
    }
}
