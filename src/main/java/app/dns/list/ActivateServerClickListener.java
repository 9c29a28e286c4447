/*
 * Handles a tap on a DNS list entry by choosing one of three outcomes from shared state: the
 * static AppFlags.isVpnActive flag and the session record held by MyApplication. If the flag is
 * set and a session exists for a different entry, a confirmation dialog is shown and activation
 * happens only on its positive button. If the session already names this entry, an error is shown
 * instead. Otherwise activation runs at once: a CurrentDnsModel is built from the item and saved
 * as the session, DnsAdapter.disconnect is called, two flags are cleared, and ActiveDNSActivity is
 * started in a fresh task.
 */
package app.dns.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.NetworkAddress;
import app.dns.util.SystemUtils;
import app.listener.DialogListener;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

/**
 * Click listener for activating a DNS server.
 */
public class ActivateServerClickListener implements View.OnClickListener {
    /**
     * The adapter gives this listener its context; that context is cast to Activity when
     * activation ends, so it must be one.
     */
    public final DnsAdapter owner;
    /**
     * Entries are matched to the session by comparing item.cityName with the session's dnsTitle,
     * so two entries with the same cityName count as the same server.
     */
    public final DnsApiModel item;

    /**
     * Constructor.
     *
     * @param owner   Adapter instance
     * @param item    Clicked item
     */
    public ActivateServerClickListener(DnsAdapter owner, DnsApiModel item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Check if already connected to a different server
        if (AppFlags.isVpnActive && (MyApplication.getSessionData() != null && !MyApplication.getSessionData().dnsTitle.equals(item.cityName))) {
            // This is reached only when both the flag and a session for another entry exist;
            // nothing changes unless the user confirms.
            AppUtils.showExitDialog(owner.context, owner.context.getResources().getString(R.string.str_alert), owner.context.getResources().getString(R.string.are_you_sure_you_want_stop_old_service),
                    new DialogListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            // On this path disconnect runs first, and only then is the new session
                            // saved.
                            DnsAdapter.disconnect(owner, owner.context);
                            dialog.dismiss();
                            CurrentDnsModel currentDnsModel = new CurrentDnsModel();
                            currentDnsModel.dnsTitle = item.cityName;
                            currentDnsModel.dnsPrimaryIp = item.primary;
                            currentDnsModel.dnsSecondaryIp = item.secondary;
                            // Entries from this list are stored as public with no subscription, so
                            // the plan is empty and isSubScribed is false.
                            currentDnsModel.isPublic = true;
                            // The device IP is read now, at activation, not when the list was
                            // built.
                            currentDnsModel.dnsIpAddress = NetworkAddress.getDeviceIp(owner.context);
                            currentDnsModel.dnsPublicIpAddress = "";
                            currentDnsModel.isSubScribed = false;
                            currentDnsModel.subScribedPlan = "";
                            MyApplication.saveSessionData(currentDnsModel);
                            // Both flags are left false before ActiveDNSActivity opens.
                            AppFlags.isVpnActive = false;
                            AppFlags.isFirstLaunch = false;
                            Intent intent = new Intent(owner.context, ActiveDNSActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the existing task, so
                            // ActiveDNSActivity becomes its only activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            owner.context.startActivity(intent);
                            ((Activity) owner.context).finish();
                        }

                        // Cancelling makes no change to the session or flags.
                        @Override
                        public void onNegative(Dialog dialog) {
                        }

                    });
        } else if (MyApplication.getSessionData() != null && MyApplication.getSessionData().dnsTitle.equals(item.cityName)) {
            // This match is checked whether or not the VPN flag is set, so a saved session for
            // this entry always blocks reactivation.
            SystemUtils.showError(owner.context, owner.context.getResources().getString(R.string.alert_already_activated));
        } else {
            CurrentDnsModel currentDnsModel = new CurrentDnsModel();
            currentDnsModel.dnsTitle = item.cityName;
            currentDnsModel.dnsPrimaryIp = item.primary;
            currentDnsModel.dnsSecondaryIp = item.secondary;
            currentDnsModel.isPublic = true;
            currentDnsModel.dnsIpAddress = NetworkAddress.getDeviceIp(owner.context);
            currentDnsModel.dnsPublicIpAddress = "";
            currentDnsModel.isSubScribed = false;
            currentDnsModel.subScribedPlan = "";
            MyApplication.saveSessionData(currentDnsModel);
            // On this path the session is saved first and disconnect is called after.
            DnsAdapter.disconnect(owner, owner.context);
            AppFlags.isVpnActive = false;
            AppFlags.isFirstLaunch = false;
            Intent intent = new Intent(owner.context, ActiveDNSActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            owner.context.startActivity(intent);
            ((Activity) owner.context).finish();
        }
    }

}
