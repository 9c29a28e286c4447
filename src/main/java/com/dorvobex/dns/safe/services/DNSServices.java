package com.dorvobex.dns.safe.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.model.CurrentDnsModel;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The VPN that applies the selected DNS: started with the CurrentDnsModel in the "DNSModelIntent"
 * extra, it sets up a VPN whose DNS servers are that model's primary and (if any) secondary
 * address. Runs in the ":service" process and stops on the "ACTION_DEACTIVATE" broadcast.
 */
public class DNSServices extends VpnService {

    public static final String EXTRA_DNS_MODEL = "DNSModelIntent";
    public static final String ACTION_DEACTIVATE = "ACTION_DEACTIVATE";
    /**
     * Private address of the VPN interface; no route is added, so only the DNS setting applies.
     */
    public static final String VPN_ADDRESS = "10.111.222.1";

    public ParcelFileDescriptor vpnInterface;
    public boolean receiverRegistered = false;

    public final BroadcastReceiver deactivateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeInterface();
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_DEACTIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(deactivateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(deactivateReceiver, filter);
            }
            receiverRegistered = true;
        }
        CurrentDnsModel dns = intent == null ? null : intent.getParcelableExtra(EXTRA_DNS_MODEL);
        if (dns == null || dns.dnsPrimaryIp == null || dns.dnsPrimaryIp.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        closeInterface();
        try {
            Builder builder = new Builder();
            builder.setSession(dns.dnsTitle == null ? "DNS" : dns.dnsTitle);
            // Numeric addresses are parsed in place (no lookup), the same as the String overloads do.
            builder.addAddress(InetAddress.getByName(VPN_ADDRESS), 32);
            builder.addDnsServer(InetAddress.getByName(dns.dnsPrimaryIp));
            if (dns.dnsSecondaryIp != null && !dns.dnsSecondaryIp.isEmpty()) {
                builder.addDnsServer(InetAddress.getByName(dns.dnsSecondaryIp));
            }
            // null when the app is not (or no longer) prepared for VPN: then there is nothing to run.
            vpnInterface = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
            vpnInterface = null;
        }
        if (vpnInterface == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public void closeInterface() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vpnInterface = null;
        }
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(deactivateReceiver);
            receiverRegistered = false;
        }
        closeInterface();
        super.onDestroy();
    }
}
