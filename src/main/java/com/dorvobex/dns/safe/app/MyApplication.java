package com.dorvobex.dns.safe.app;

import android.content.Context;

import d.r.f_2;

import f.c.a.a.b.g_2;
import f.c.b.i_2;

import app.model.CurrentDnsModel;
import app.model.ProfileModel;
import app.model.RemoteConfigModel;
import app.dns.lib.core.model.SettingsModel;
import app.dns.lib.core.net.SslHelper;
import app.dns.storage.DnsStorage;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Holds the process-wide instance, set in onCreate, and the lazily created storage.
 */
public class MyApplication extends f_2 {

    public DnsStorage prefsManager;

    public static MyApplication instance;

    /**
     * Each getter parses the stored string anew, so callers get a fresh object and edits persist
     * only through a save call.
     */
    public static CurrentDnsModel getSessionData() {
        return new i_2().b(MyApplication.getInstance().getPrefsManager().getCurrentDns(), CurrentDnsModel.class);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static ProfileModel getDeviceInfo() {
        return new i_2().b(MyApplication.getInstance().getPrefsManager().getLoginDetail(), ProfileModel.class);
    }

    public static SettingsModel getSettingsData() {
        return new i_2().b(MyApplication.getInstance().getPrefsManager().getSubscribePurchase(), SettingsModel.class);
    }

    public static RemoteConfigModel getAppConfig() {
        return new i_2().b(MyApplication.getInstance().getPrefsManager().getRemoteConfig(), RemoteConfigModel.class);
    }

    public static void initSecurityProvider(Context mContext) {
        try {
            SslHelper.init();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Runs even if the first step failed; each failure is only logged.
        try {
            f.c.a.a.f.a.a(mContext.getApplicationContext());
        } catch (g_2 | f.c.a.a.b.f_2 e) {
            e.printStackTrace();
        }
    }

    public static void saveSessionData(CurrentDnsModel currentDns) {
        i_2 mapper = new i_2();
        MyApplication.getInstance().getPrefsManager().setCurrentDns(mapper.f(currentDns));
    }

    /**
     * Created on first call. The check is not synchronized, so concurrent first calls could each
     * create one.
     */
    public DnsStorage getPrefsManager() {
        if (this.prefsManager == null) {
            this.prefsManager = new DnsStorage(this);
        }

        return this.prefsManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initSecurityProvider(MyApplication.this);
    }
}
