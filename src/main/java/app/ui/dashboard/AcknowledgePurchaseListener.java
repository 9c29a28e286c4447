package app.ui.dashboard;

import com.sellingteams.dns.security.R;

import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.NetworkAddress;
import app.dns.util.SystemUtils;

public class AcknowledgePurchaseListener implements f.a.a.a.b {

    public final ServerListFragment owner;

    public AcknowledgePurchaseListener(ServerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(f.a.a.a.g_2 result) {
        if (result.a == 0) {
            if (AppUtils.isNetworkAvailable(owner.context)) {
                owner.billingConnector.b();
                if (AppFlags.isConnected) {
                    ServerListFragment.connectToServer(owner, owner.context, owner.selectedServer);
                    return;
                }
                if (AppUtils.isNetworkAvailable(owner.context)) {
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
            SystemUtils.showWarning(owner.context, owner.r().getString(R.string.str_error_no_internet));
        }
    }
}
