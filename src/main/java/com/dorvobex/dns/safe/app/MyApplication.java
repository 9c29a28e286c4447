/*
 * Holds the process-wide application object, reached through getInstance, and the single lazily
 * created DnsStorage behind it. The static helpers use Gson to turn stored JSON strings into model
 * objects, or to write them back, so each read returns a new object parsed from the current
 * preference text. onCreate must run before any of them, because it sets instance.
 */
package com.dorvobex.dns.safe.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import app.model.CurrentDnsModel;
import app.model.ProfileModel;
import app.model.RemoteConfigModel;
import app.model.PurchaseModel;
import app.net.ssl.TrustAllManager;
import app.dns.storage.DnsStorage;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class MyApplication extends MultiDexApplication {

    public DnsStorage prefsManager;

    public static MyApplication instance;

    public static CurrentDnsModel getSessionData() {
        return new Gson().fromJson(MyApplication.getInstance().getPrefsManager().getCurrentDns(), CurrentDnsModel.class);
    }

    /**
     * Returns null until onCreate has set instance; it is synchronized on the class.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static ProfileModel getLoginProfile() {
        return new Gson().fromJson(MyApplication.getInstance().getPrefsManager().getLoginDetail(), ProfileModel.class);
    }

    public static PurchaseModel getSettingsData() {
        return new Gson().fromJson(MyApplication.getInstance().getPrefsManager().getSubscribePurchase(), PurchaseModel.class);
    }

    public static RemoteConfigModel getAppConfig() {
        // Gson returns null for null or empty input, which is what SplashActivity checks before
        // using a stored config.
        return new Gson().fromJson(MyApplication.getInstance().getPrefsManager().getRemoteConfig(), RemoteConfigModel.class);
    }

    public static void initSecurityProvider(Context context) {
        try {
            TrustAllManager.trustAll();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // installIfNeeded updates the security provider through Google Play services; when
            // those are missing or need repair, the exception is only printed and startup
            // continues.
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    public static void saveSessionData(CurrentDnsModel currentDns) {
        Gson mapper = new Gson();
        MyApplication.getInstance().getPrefsManager().setCurrentDns(mapper.toJson(currentDns));
    }

    public DnsStorage getPrefsManager() {
        if (this.prefsManager == null) {
            this.prefsManager = new DnsStorage(this);
        }

        return this.prefsManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before initSecurityProvider, so anything called during startup can
        // already use getInstance.
        instance = this;
        initSecurityProvider(this);
    }
}
