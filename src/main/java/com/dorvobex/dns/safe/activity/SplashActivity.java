/*
 * Shows the splash screen and lets the app continue only when an APK signature digest matches a
 * known value and the build is not debuggable. It then downloads the remote JSON config and sends
 * the user onward. Each onResume starts a GET request whose callback drives the rest: onStart
 * creates a fresh RemoteConfigModel in appConfig, onResponse fills it key by key, and onSuccess
 * stores it as JSON and picks the next screen after a one-second delay. When the request fails,
 * onError falls back to the config saved at an earlier launch. The stored device type and login
 * detail decide which screen comes next.
 */
package com.dorvobex.dns.safe.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.billing.SubscribeActivity;
import app.model.RemoteConfigModel;
import app.net.ssl.RequestTask;
import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.SystemUtils;
import app.report.HttpMethod;

import com.google.gson.Gson;

import okhttp3.RequestBody;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends SubscribeActivity {
    private final String TAG = SplashActivity.this.getClass().getSimpleName();
    /**
     * Holds this activity so the anonymous callback and the delayed Runnables can build intents
     * and show warnings.
     */
    public Context context;
    /**
     * Shared by every callback method: onStart replaces it, onResponse fills it, and onSuccess
     * saves it and reads it to route.
     */
    public RemoteConfigModel appConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only a build signed with the expected certificate may go on
            boolean signature = true;
            try {
                // Signatures are read only on API 24 and above; older versions skip every check
                // and set isFirstLaunch directly.
                @SuppressLint("PackageManagerGetSignatures") PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature1 : info.signatures) {
                    byte[] signatureBytes = signature1.toByteArray();
                    // "SHA" names SHA-1 in the standard providers, a 20-byte digest that
                    // Base64.DEFAULT turns into 28 characters plus a trailing newline, which is
                    // why both compared literals end in \n.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature1.toByteArray());
                    // The digest text goes into the shared SystemUtils.emptyString field and is
                    // overwritten for each signature the loop checks.
                    SystemUtils.emptyString = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    // One matching signature is enough; the loop stops there and later signatures
                    // are not checked.
                    if ("OoIHoYPtnUNVxHwjr2oDSXKrI8Y=\n".equals(SystemUtils.emptyString) || "N\n".equals(SystemUtils.emptyString)) {
                        signature = false;
                        break;
                    }
                }
            } catch (final Exception mE) {
                // Any failure while reading the package info or computing the digest counts as a
                // mismatch, so the activity finishes.
                signature = true;
            }

            if (!signature) {
                boolean isEmulator;
                try {
                    final String fingerprint = SystemUtils.getSystemProperty("ro.hardware");
                    final boolean qemu = SystemUtils.getSystemProperty("ro.kernel.qemu").length() > 0;
                    final boolean model = SystemUtils.getSystemProperty("ro.product.model").equals("sdk");
                    isEmulator = (qemu || fingerprint.contains("goldfish") || model);
                } catch (final Exception e) {
                    isEmulator = false;
                }
                // FLAG_DEBUGGABLE comes from the installed build; a debuggable build finishes
                // instead of setting isFirstLaunch.
                Boolean debug = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

                // Only the debuggable flag decides here; the emulator result is not used
                if (!debug) {
                    // isFirstLaunch is only ever set true here; finishing leaves it as it was.
                    AppFlags.isFirstLaunch = true;
                } else {
                    finish();
                }

            } else {
                // Calling finish inside onCreate skips onStart and onResume, so no config request
                // is made on this path.
                finish();
            }

        } else {
            AppFlags.isFirstLaunch = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        RequestTask requestTask;
        // onResume runs each time the activity returns to the foreground, so every resume starts
        // another request to the same fixed URL.
        requestTask = new RequestTask(context, HttpMethod.GET, "https://cdn.example/api/dns_config.json", null, responseCallback);
        requestTask.execute();
    }

    public RequestTask.Callback responseCallback = new RequestTask.Callback() {
        @Override
        public void onStart() {
            // A new model per request drops any values parsed by an earlier request.
            appConfig = new RemoteConfigModel();
        }

        @Override
        public void onSuccess() {
            if (appConfig != null) {
                // KEY_DATE is written only on the first successful load and kept afterwards.
                if (MyApplication.getInstance().getPrefsManager().preferences.getString("KEY_DATE", "") == null || MyApplication.getInstance().getPrefsManager().preferences.getString("KEY_DATE", "").equals("")) {
                    DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
                    // DateFormat.format accepts the Long from currentTimeMillis as epoch
                    // milliseconds, giving day-month-year with 24-hour time in the device's
                    // default time zone.
                    prefsManager.editor.putString("KEY_DATE", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(System.currentTimeMillis()));
                    // commit writes synchronously, so the date is stored before routing continues.
                    prefsManager.editor.commit();
                }
                Gson mapper = new Gson();
                // The whole model replaces the stored config text, which
                // MyApplication.getAppConfig parses at the next fallback.
                MyApplication.getInstance().getPrefsManager().setRemoteConfig(mapper.toJson(appConfig));
            }


            // Until a device type is stored, the user goes to DetectDeviceTypeActivity whatever
            // the config says.
            if (MyApplication.getInstance().getPrefsManager().preferences.getString("KEY_DEVICE_TYPE_NAME", "") == null || MyApplication.getInstance().getPrefsManager().preferences.getString("KEY_DEVICE_TYPE_NAME", "").isEmpty()) {
                // Every route waits 1000 ms, starts the next screen and finishes the splash, so
                // Back does not return to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent iCheckDevice = new Intent(context, DetectDeviceTypeActivity.class);
                        startActivity(iCheckDevice);
                        finish();
                    }
                }, 1000);
            } else {
                // Login is shown only when login is true, the mode is one of three names compared
                // ignoring case, and the stored login detail is non-null but empty. For example,
                // mode "xtream" with detail "" goes to LoginActivity, while a null detail goes to
                // ActiveDNSActivity.
                if (appConfig.login && (appConfig.loginMode.equalsIgnoreCase("Xtream") || appConfig.loginMode.equalsIgnoreCase("Xstream") || appConfig.loginMode.equalsIgnoreCase("CodeLogin")) && MyApplication.getInstance().getPrefsManager().getLoginDetail() != null && MyApplication.getInstance().getPrefsManager().getLoginDetail().isEmpty()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent iLogin = new Intent(context, LoginActivity.class);
                            startActivity(iLogin);
                            finish();
                        }
                    }, 1000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent iActiveDns = new Intent(context, ActiveDNSActivity.class);
                            startActivity(iActiveDns);
                            finish();
                        }
                    }, 1000);

                }
            }
        }

        @Override
        public void onResponse(String response) {
            // A null response leaves appConfig as onStart created it, with the model's defaults.
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Every key is optional; an absent key keeps the model's current value.
                    if (jObj.has("app_url")) {
                        JSONObject jAppUrl = jObj.getJSONObject("app_url");
                        if (jAppUrl.has("login")) {
                            appConfig.login = jAppUrl.getBoolean("login");
                        }
                        if (jAppUrl.has("login_mode")) {
                            // get().toString() takes any JSON type, so a number such as 2 is
                            // stored as the text "2".
                            appConfig.loginMode = jAppUrl.get("login_mode").toString();
                        }
                        if (jAppUrl.has("public_dns_url")) {
                            appConfig.publicDnsUrl = jAppUrl.get("public_dns_url").toString();
                        }
                        if (jAppUrl.has("help")) {
                            appConfig.helpUrl = jAppUrl.get("help").toString();
                        }
                        if (jAppUrl.has("coupen_code")) {
                            // getBoolean accepts true/false or the strings "true"/"false"; any
                            // other value throws JSONException and ends parsing at this key.
                            appConfig.couponCode = jAppUrl.getBoolean("coupen_code");
                        }
                        if (jAppUrl.has("coupen_redeem_api")) {
                            appConfig.couponRedeemApi = jAppUrl.get("coupen_redeem_api").toString();
                        }
                        if (jAppUrl.has("coupen_check_api")) {
                            appConfig.couponCheckApi = jAppUrl.get("coupen_check_api").toString();
                        }
                        if (jAppUrl.has("subscription")) {
                            appConfig.subscription = jAppUrl.getBoolean("subscription");
                        }
                        if (jAppUrl.has("subscription_conditions")) {
                            appConfig.subscriptionConditions = jAppUrl.getString("subscription_conditions");
                        }
                        if (jAppUrl.has("onetime_cost")) {
                            appConfig.onetimeCost = jAppUrl.getBoolean("onetime_cost");
                        }
                        if (jAppUrl.has("onetime_cost_conditions")) {
                            appConfig.onetimeCostConditions = jAppUrl.getString("onetime_cost_conditions");
                        }
                        // The remote value applies only while the stored setting is off; once the
                        // user has it on, the model keeps its default.
                        if (jAppUrl.has("auto_connect") && !MyApplication.getInstance().getPrefsManager().isAutoConnect()) {
                            appConfig.autoConnect = jAppUrl.getBoolean("auto_connect");
                        }

                        if (jAppUrl.has("auto_boot") && !MyApplication.getInstance().getPrefsManager().isAutoBoot()) {
                            appConfig.autoBoot = jAppUrl.getBoolean("auto_boot");
                        }

                        if (jAppUrl.has("private_dns_url")) {
                            ArrayList<RemoteConfigModel.PrivateDnsModel> dnsModelList = new ArrayList<>();
                            JSONArray privateDnsArray = jAppUrl.getJSONArray("private_dns_url");
                            for (int i = 0; i < privateDnsArray.length(); i++) {
                                // Each element is parsed again from its text, so an element that
                                // is not an object throws JSONException.
                                JSONObject jObjSub = new JSONObject(privateDnsArray.get(i).toString());
                                RemoteConfigModel.PrivateDnsModel dnsModel = new RemoteConfigModel.PrivateDnsModel();
                                if (jObjSub.has("title")) {
                                    dnsModel.title = jObjSub.getString("title");
                                }
                                if (jObjSub.has("server_ip")) {
                                    dnsModel.serverIp = jObjSub.getString("server_ip");
                                }
                                // A trial of 0 marks the server free; with no trial key the trial
                                // is 7 and isFree keeps its default.
                                if (jObjSub.has("trial")) {
                                    dnsModel.trial = jObjSub.getInt("trial");
                                    dnsModel.isFree = dnsModel.trial == 0;
                                } else {
                                    dnsModel.trial = 7;
                                }
                                // Every server read from the config starts unsubscribed.
                                dnsModel.isSubscribed = false;
                                dnsModelList.add(dnsModel);
                            }
                            // The parsed list replaces the whole previous list rather than merging
                            // with it.
                            appConfig.privateDnsUrls = dnsModelList;
                        }
                    }

                    if (jObj.has("about")) {
                        RemoteConfigModel.AboutModel aboutModel = new RemoteConfigModel.AboutModel();
                        JSONObject jAbout = jObj.getJSONObject("about");
                        if (jAbout.has("description")) {
                            aboutModel.description = jAbout.getString("description");
                        }
                        if (jAbout.has("developed")) {
                            aboutModel.developed = jAbout.getString("developed");
                        }
                        if (jAbout.has("name")) {
                            aboutModel.appName = jAbout.getString("name");
                        }
                        appConfig.aboutModel = aboutModel;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a malformed config does not replace one stored at an earlier launch
                    if (MyApplication.getAppConfig() != null) {
                        // Fields parsed before the failure are lost when a stored config exists;
                        // without one, the partly filled model is kept.
                        appConfig = MyApplication.getAppConfig();
                    }
                }
            }

        }

        @Override
        public void onError(String error, int code) {
            // The warning shows first, whether or not a stored config can be used.
            SystemUtils.showWarning(context, error);
            // without a new config, route onward with the one stored at an earlier launch
            appConfig = MyApplication.getAppConfig();
            if (appConfig != null) {
                // Re-running onSuccess saves the stored config again and routes. With nothing
                // stored, no route is taken and the splash stays open.
                onSuccess();
            }
        }

        @Override
        public RequestBody getRequestBody() {
            // A GET sends no body and no extra headers.
            return null;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

}
