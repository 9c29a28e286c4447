/*
 * Lists the private DNS servers from the remote config, puts them behind a paid plan or coupon
 * when the config enables one, and switches the device to the server the user confirms. Tapping a
 * server fills pendingSetting and starts a public-IP lookup. publicIpCallback then posts a
 * subscribe request to that server and, once it confirms, saves the config and current DNS and
 * opens ActiveDNSActivity. showSubscriptionDialog offers a subscription or one-time purchase
 * through launchPurchase, or a coupon that couponCallback redeems. The callbacks and dialogs share
 * the activity's fields: selectedServer, selectedIndex, pendingSetting, couponCode, selectedPlan
 * and termsHtml.
 */
package com.dorvobex.dns.safe.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.dorvobex.dns.safe.app.MyApplication;
import com.google.gson.Gson;
import com.sellingteams.dns.security.R;

import app.report.HttpMethod;
import app.billing.SubscribeActivity;
import app.billing.PremiumBillingSetupListener;
import app.billing.PremiumCouponSubmitListener;
import app.billing.PremiumPurchaseListener;
import app.billing.PremiumRefreshRunnable;
import app.listener.DialogListener;
import app.model.CurrentDnsModel;
import app.model.PublicDnsModel;
import app.model.RemoteConfigModel;
import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.NetworkAddress;
import app.dns.util.ScaleAnimator;
import app.dns.util.SystemUtils;
import app.net.ssl.RequestTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumDNSActivity extends SubscribeActivity implements PurchaseHistoryResponseListener {

    /**
     * The activity itself, assigned in onCreate; the anonymous callbacks and the static helpers
     * reach the UI through it.
     */
    public Context context;
    /**
     * Remote config read once when the activity is built. It may be null, which onCreate and
     * onRestart treat as nothing to offer. publicIpCallback.onSuccess reloads it after writing a
     * changed copy back to preferences.
     */
    public RemoteConfigModel appConfig = MyApplication.getAppConfig();
    public ImageView backButton;
    public TextView headerText, noDataText, unlockText;
    public RecyclerView serverList;
    /**
     * Setting being built for the chosen server. The confirm dialogs or activateServer fill it,
     * publicIpCallback.onSuccess adds the public IP and subscribed flag, and it is then saved as
     * the current DNS.
     */
    public CurrentDnsModel pendingSetting = new CurrentDnsModel();
    /**
     * Session setting captured at construction and used to spot a tap on the server that is
     * already active; the checks treat null as no active server.
     */
    public CurrentDnsModel activeSetting = MyApplication.getSessionData();
    /**
     * Stays null unless onCreate finds at least one private server, so every later use checks for
     * null first.
     */
    public app.dns.list.ServerListAdapter adapter;
    /**
     * Written on every tap before any branch runs, so the dialogs and callbacks that follow act on
     * the most recent selection. Until the first tap the server is null and the index is -1.
     */
    public RemoteConfigModel.PrivateDnsModel selectedServer;
    public int selectedIndex = -1;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Title of the active server handed to the adapter; empty when there is no session setting.
     */
    public String activeServerId = "";
    /**
     * Sent as the coupon form field by couponCallback.getRequestBody; empty by default.
     */
    public String couponCode = "";
    /**
     * The plan dialog currently open. Each call to showSubscriptionDialog replaces it with a new
     * one.
     */
    public Dialog subscriptionDialog;
    /**
     * Keeps a reference to the billing client that launchPurchase creates, so it outlives the
     * call.
     */
    public com.android.billingclient.api.BillingClient billingClient3;
    /**
     * Link text for the terms of the chosen plan. When it is empty the conditions section of the
     * plan dialog is hidden.
     */
    public String termsHtml = "";
    /**
     * Compared against the subscription and premium string resources when the payment button is
     * pressed, to pick which product to buy.
     */
    public String selectedPlan = "";

    /**
     * Binds the header and back button, decides whether the unlock link shows, and builds the
     * server list with its selection handler. With no config or no private servers it shows the
     * no-data text instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_dns_activity);
        context = this;
        serverList = findViewById(R.id.server_list);
        noDataText = findViewById(R.id.txt_no_data_found);
        unlockText = findViewById(R.id.txt_unlock_dns);
        headerText = findViewById(R.id.txt_header);
        headerText.setText(getResources().getString(R.string.premium_dns));
        backButton = findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (MyApplication.getInstance().getPrefsManager().isLastCouponUsed()) {
            unlockText.setVisibility(View.GONE);
        }
        if (appConfig != null) {
            // In Java && binds tighter than ||, so the three negated flags form one group. The
            // link is hidden when no paid option is on, when a coupon was already redeemed, or
            // when settings data exists. For example, subscription=true with no coupon used and no
            // settings data leaves the link visible.
            if (!appConfig.couponCode && !appConfig.subscription && !appConfig.onetimeCost || MyApplication.getInstance().getPrefsManager().isLastCouponUsed() || MyApplication.getSettingsData() != null) {
                unlockText.setVisibility(View.GONE);
            } else {
                unlockText.setVisibility(View.VISIBLE);
            }
            unlockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showSubscriptionDialog();
                }
            });
            // The list is shown only when the config has at least one private server; otherwise
            // the else branch shows the no-data text.
            if (appConfig.privateDnsUrls != null && appConfig.privateDnsUrls.size() > 0) {
                noDataText.setVisibility(View.GONE);
                serverList.setVisibility(View.VISIBLE);
                serverList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                activeServerId = activeSetting != null ? activeSetting.dnsTitle : "";
                // The adapter gets the same privateDnsUrls list, so the position it reports in
                // onSelect indexes that list directly.
                adapter = new app.dns.list.ServerListAdapter(context, appConfig.privateDnsUrls, appConfig.subscription, activeServerId, new app.dns.list.ServerListAdapter.ServerSelectListener() {
                    @SuppressLint("LongLogTag")

                    @Override
                    public void onSelect(final RemoteConfigModel.PrivateDnsModel server, app.dns.list.ServerListAdapter.ServerViewHolder holder, int position) {
                        selectedServer = server;
                        selectedIndex = position;
                        // Free mode: no paid option is on, so a tap goes straight to the confirm
                        // dialogs without checking for a purchase.
                        if (!appConfig.subscription && !appConfig.couponCode && !appConfig.onetimeCost) {
                            // Compared against the setting captured at construction, so
                            // reselecting the server that was active on entry only shows an error.
                            if (activeSetting != null && activeSetting.dnsTitle.equals(server.title)) {
                                SystemUtils.showError(context, getResources().getString(R.string.alert_already_activated));
                            } else {
                                // A running service on a different server must be stopped first.
                                // On confirmation activateServer stops it, fills pendingSetting
                                // and schedules the refresh.
                                if (AppFlags.isVpnActive && MyApplication.getSessionData() != null && !MyApplication.getSessionData().dnsTitle.equals(server.title)) {
                                    AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_stop_this_service), new DialogListener() {
                                        @Override
                                        public void onPositive(Dialog dialog) {
                                            activateServer(PremiumDNSActivity.this, context, server);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onNegative(Dialog dialog) {
                                        }
                                    });
                                } else {
                                    // Nothing to stop, so the user only confirms the switch. On
                                    // yes, pendingSetting gets the server's IP as primary and
                                    // blanks for the secondary and public IP. fetchPublicIp then
                                    // takes over, and publicIpCallback fills in the public IP and
                                    // completes the switch.
                                    AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_to_set_this_server), new DialogListener() {
                                        @Override
                                        public void onPositive(Dialog dialog) {
                                            if (AppUtils.isNetworkAvailable(context)) {
                                                pendingSetting.dnsTitle = server.title;
                                                pendingSetting.dnsPrimaryIp = server.serverIp;
                                                pendingSetting.dnsSecondaryIp = "";
                                                pendingSetting.isPublic = false;
                                                // Stores the device's own address; the public
                                                // address is left empty until the lookup answers.
                                                pendingSetting.dnsIpAddress = NetworkAddress.getDeviceIp(context);
                                                pendingSetting.dnsPublicIpAddress = "";
                                                pendingSetting.isSubScribed = false;
                                                pendingSetting.subScribedPlan = "";
                                                fetchPublicIp(PremiumDNSActivity.this);
                                            } else {
                                                SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                            }
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onNegative(Dialog dialog) {
                                        }
                                    });
                                }

                            }
                        } else {
                            // Paid mode. Because this branch runs only when a paid flag is on, the
                            // test reduces to: show the plan dialog when there is no settings data
                            // and no redeemed coupon. For example, subscription=true with null
                            // settings and no coupon opens the dialog, while a redeemed coupon
                            // falls through to activation.
                            if ((!appConfig.subscription && !appConfig.couponCode && !appConfig.onetimeCost || MyApplication.getSettingsData() == null) && !MyApplication.getInstance().getPrefsManager().isLastCouponUsed()) {
                                showSubscriptionDialog();
                            } else if (activeSetting != null && activeSetting.dnsTitle.equals(server.title)) {
                                SystemUtils.showError(context, getResources().getString(R.string.alert_already_activated));
                            } else {
                                // Same stop-then-switch flow as the free path, with the title
                                // comparison written the other way round.
                                if (AppFlags.isVpnActive && MyApplication.getSessionData() != null && !server.title.equals(MyApplication.getSessionData().dnsTitle)) {
                                    AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_stop_this_service), new DialogListener() {
                                        @Override
                                        public void onPositive(Dialog dialog) {
                                            activateServer(PremiumDNSActivity.this, context, server);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onNegative(Dialog dialog) {
                                        }
                                    });
                                } else {
                                    // Same confirm-and-fill flow as the free path once access has
                                    // been granted.
                                    AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_to_set_this_server), new DialogListener() {
                                        @Override
                                        public void onPositive(Dialog dialog) {
                                            if (AppUtils.isNetworkAvailable(context)) {
                                                pendingSetting.dnsTitle = server.title;
                                                pendingSetting.dnsPrimaryIp = server.serverIp;
                                                pendingSetting.dnsSecondaryIp = "";
                                                pendingSetting.isPublic = false;
                                                pendingSetting.dnsIpAddress = NetworkAddress.getDeviceIp(context);
                                                pendingSetting.dnsPublicIpAddress = "";
                                                pendingSetting.isSubScribed = false;
                                                pendingSetting.subScribedPlan = "";
                                                fetchPublicIp(PremiumDNSActivity.this);

                                            } else {
                                                SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                            }
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onNegative(Dialog dialog) {
                                        }
                                    });
                                }

                            }

                        }

                    }
                });
                serverList.setAdapter(adapter);
                serverList.requestFocus();
            } else {
                unlockText.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                serverList.setVisibility(View.GONE);
            }

        } else {
            unlockText.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            serverList.setVisibility(View.GONE);
        }

    }

    /**
     * Re-runs the unlock-link rule when the user returns, since a purchase or coupon may have
     * changed it in the meantime. A null config also hides the link here. The adapter is refreshed
     * only while the link stays visible.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (appConfig == null || !appConfig.subscription && !appConfig.onetimeCost && !appConfig.couponCode || MyApplication.getSettingsData() != null || MyApplication.getInstance().getPrefsManager().isLastCouponUsed()) {
            unlockText.setVisibility(View.GONE);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            unlockText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends a GET request to a public IP-echo service, and publicIpCallback handles every stage of
     * it.
     */
    public static void fetchPublicIp(PremiumDNSActivity premiumDNSActivity) {
        RequestTask request = new RequestTask(premiumDNSActivity.context, HttpMethod.GET, "https://checkip.justwatch.com/", null, premiumDNSActivity.publicIpCallback);
        request.execute();
    }

    /**
     * Handles the IP lookup and also does the subscribe step. onResponse parses the IP and posts
     * it to the selected server. statusMsg and ip are written there and read in onSuccess, which
     * acts only when a confirmation was stored.
     */
    public RequestTask.Callback publicIpCallback = new RequestTask.Callback() {
        private String statusMsg = "", ip = "";
        private ProgressDialog dialog;

        @Override
        public void onStart() {
            // The progress dialog cannot be cancelled. It is dismissed in onError, in onSuccess,
            // or when JSON parsing fails in onResponse.
            dialog = new ProgressDialog(context, R.style.ProgressBarStyle);
            dialog.setMessage("Please wait..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(String response) {
            if (response != null) {
                try {
                    // The reply is parsed with JSONObject first, so malformed text throws
                    // JSONException and reaches the catch below before Gson maps it to
                    // PublicDnsModel.
                    JSONObject object = new JSONObject(response);
                    Gson jsonMapper = new Gson();
                    PublicDnsModel publicIpModel = jsonMapper.fromJson(object.toString(), PublicDnsModel.class);
                    // With no server selected there is nothing to subscribe to. statusMsg stays
                    // empty, so onSuccess only dismisses the dialog.
                    if (selectedServer == null) {
                        return;
                    }
                    String otpUrl = "http://" + selectedServer.serverIp + ":8000/subscribe";
                    String enDecodeText = selectedServer.serverIp;
                    ip = publicIpModel.ip;
                    OkHttpClient okHttpClient = new OkHttpClient();
                    OkHttpClient.Builder builder = okHttpClient.newBuilder();
                    OkHttpClient client = builder.build();
                    // The body carries the public IP and the trial length as text, for example a
                    // trial of 7 becomes "7 days". It is sent as text/plain.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("IP", publicIpModel.ip);
                    jsonObject.put("Time", selectedServer.trial + " days");
                    final RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
                    Request.Builder bu = new Request.Builder();
                    bu.url(otpUrl);
                    bu.method("POST", body);
                    bu.addHeader("Content-Type", "text/plain");
                    Request otpRequest = bu.build();

                    try {
                        Call otpCall = client.newCall(otpRequest);
                        // OkHttp's execute is synchronous and blocks the calling thread until the
                        // subscribe reply arrives.
                        Response otpResponse = otpCall.execute();
                        Response networkResponse = otpResponse.networkResponse();
                        // OkHttp leaves networkResponse null when a response did not come over the
                        // network. Both it and the body must be present or the method returns with
                        // no confirmation.
                        if (networkResponse != null && otpResponse.body() != null) {
                            int responseCode = networkResponse.code();
                            JSONObject otpObject = new JSONObject(otpResponse.body().string());
                            // Only a "Status" value equal to "Successfully", ignoring case, is
                            // stored. Any other value, or a missing key, returns without setting
                            // statusMsg.
                            if (otpObject.has("Status")) {
                                String status = otpObject.getString("Status");
                                if (status.equalsIgnoreCase("Successfully")) {
                                    statusMsg = otpObject.getString("Status");
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        }

        @Override
        public void onError(String error, int errorCode) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            SystemUtils.showWarning(context, error);
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // statusMsg is set only when the server confirmed the subscription
            if (statusMsg.isEmpty()) {
                return;
            }
            SystemUtils.showInfo(context, statusMsg);
            if (appConfig != null) {
                // selectedIndex comes from the adapter built on this same list, so it points at
                // the tapped server's entry.
                appConfig.privateDnsUrls.get(selectedIndex).isSubscribed = true;
                Gson jsonMapper = new Gson();
                // The config is written to preferences as JSON and read straight back, so
                // appConfig matches the stored copy.
                MyApplication.getInstance().getPrefsManager().setRemoteConfig(jsonMapper.toJson(appConfig));
                appConfig = MyApplication.getAppConfig();
            }
            pendingSetting.isSubScribed = true;
            pendingSetting.dnsPublicIpAddress = ip;
            Gson jsonMapper = new Gson();
            // The setting is saved as the current DNS and then re-read through the session
            // accessor, replacing the object built here.
            MyApplication.getInstance().getPrefsManager().setCurrentDns(jsonMapper.toJson(pendingSetting));
            pendingSetting = MyApplication.getSessionData();
            AppFlags.isVpnActive = false;
            AppFlags.isFirstLaunch = false;
            Intent intent = new Intent(context, ActiveDNSActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();

        }

        // No custom headers are supplied for the IP lookup.
        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }


        // The lookup supplies no request body of its own.
        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    /**
     * Redeems a coupon. onStart captures the device id for the form, onResponse reads the
     * "success" and "msg" keys, and onSuccess reports the message and records the redemption when
     * it succeeded.
     */
    public RequestTask.Callback couponCallback = new RequestTask.Callback() {
        private boolean isSuccess = false;
        private String message = "";
        private String macId = "";

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess() {
            // The message text decides how it is shown. A message containing "Coupon code expired"
            // or "Coupon code invalid" is a warning; anything else, such as an applied notice, is
            // info.
            if (!message.isEmpty()) {
                if (!message.contains("Coupon code expired") && !message.contains("Coupon code invalid")) {
                    SystemUtils.showInfo(context, message);
                } else {
                    SystemUtils.showWarning(context, message);
                }
            }
            // A successful redemption is saved to preferences, which the unlock-link rule and the
            // paid-mode tap check both read. The adapter is then refreshed.
            if (isSuccess) {
                MyApplication.getInstance().getPrefsManager().setLastCouponUsed(isSuccess);
                unlockText.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(String error, int errorCode) {
            // Shows the request's error text as a warning.
            SystemUtils.showWarning(context, error);
        }

        @Override
        public void onStart() {
            // getRequestBody reads macId, so the mac_id part stays empty unless onStart has run
            // first.
            macId = AppUtils.getDeviceId();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(String response) {
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Both keys are optional; a missing one leaves its field at false or an empty
                    // string.
                    if (object.has("success")) {
                        isSuccess = object.getBoolean("success");
                    }
                    if (object.has("msg")) {
                        message = object.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public RequestBody getRequestBody() {
            // Builds a multipart form with three parts: the coupon code, a fixed type value and
            // the device id captured in onStart.
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            formBuilder.addFormDataPart("coupen_code", couponCode);
            formBuilder.addFormDataPart("type", "reedem");
            formBuilder.addFormDataPart("mac_id", macId);
            return formBuilder.build();
        }
    };

    /**
     * Stops the app's ":service" process if it is running and broadcasts a deactivate action. With
     * a network it then fills pendingSetting as the confirm path does and posts
     * PremiumRefreshRunnable one second later on a Handler bound to the calling thread. Without a
     * network it only warns, so the service stays stopped.
     */
    public static void activateServer(PremiumDNSActivity premiumDNSActivity, Context context, RemoteConfigModel.PrivateDnsModel server) {
        // Stop the running DNS service process before switching servers
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the package name plus ":service", so a package p matches "p:service". The loop
        // stops after the first match.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName() + ":service")) {
                android.os.Process.killProcess(process.pid);
                break;
            }
        }
        // An implicit broadcast with the plain action string "ACTION_DEACTIVATE".
        context.sendBroadcast((new Intent("ACTION_DEACTIVATE")));
        if (AppUtils.isNetworkAvailable(context)) {
            premiumDNSActivity.pendingSetting.dnsTitle = server.title;
            premiumDNSActivity.pendingSetting.dnsPrimaryIp = server.serverIp;
            premiumDNSActivity.pendingSetting.dnsSecondaryIp = "";
            premiumDNSActivity.pendingSetting.isPublic = false;
            premiumDNSActivity.pendingSetting.dnsIpAddress = NetworkAddress.getDeviceIp(context);
            premiumDNSActivity.pendingSetting.dnsPublicIpAddress = "";
            premiumDNSActivity.pendingSetting.isSubScribed = false;
            premiumDNSActivity.pendingSetting.subScribedPlan = "";
            (new Handler()).postDelayed(new PremiumRefreshRunnable(premiumDNSActivity), 1000);
        } else {
            SystemUtils.showWarning(context, premiumDNSActivity.getResources().getString(R.string.str_error_no_internet));
        }

    }

    /**
     * Builds the plan dialog from the config flags. Either option's click or focus change switches
     * the selected plan, the button text, the scaling and the terms link. The coupon button opens
     * a separate entry dialog, and the payment button starts a billing purchase once the agreement
     * box is ticked.
     */
    @SuppressLint("SetTextI18n")
    public void showSubscriptionDialog() {
        // Reset so a plan chosen in an earlier dialog does not carry over.
        selectedPlan = "";
        subscriptionDialog = new Dialog(context, R.style.ThemeDialog);
        subscriptionDialog.setContentView(R.layout.activity_subscription);
        final RelativeLayout option1Btn = subscriptionDialog.findViewById(R.id.option1);
        final RelativeLayout option2Btn = subscriptionDialog.findViewById(R.id.option2);
        final TextView paymentBtn = subscriptionDialog.findViewById(R.id.btn_payment);
        final TextView orTxt = subscriptionDialog.findViewById(R.id.txt_or);
        final TextView couponBtn = subscriptionDialog.findViewById(R.id.btn_apply_coupon);
        final LinearLayout conditionDialogLayout = subscriptionDialog.findViewById(R.id.condition_layout);
        final TextView privacyDialogText = subscriptionDialog.findViewById(R.id.text_privacy);
        CheckBox agreeCheckBox = subscriptionDialog.findViewById(R.id.check_box);
        privacyDialogText.setClickable(true);
        privacyDialogText.setMovementMethod(LinkMovementMethod.getInstance());
        if (appConfig != null) {
            // If both paid flags are on, the one-time block runs second, so its button text and
            // terms link win. For example, subscription=true and onetimeCost=true leaves the
            // purchase text and the one-time conditions link.
            if (appConfig.subscription) {
                option1Btn.setVisibility(View.VISIBLE);
                paymentBtn.setText(getString(R.string.str_subscribe_now));
                paymentBtn.setVisibility(View.VISIBLE);
                termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appConfig.subscriptionConditions + ">Terms & Conditions</a>";
            }
            if (appConfig.onetimeCost) {
                option2Btn.setVisibility(View.VISIBLE);
                paymentBtn.setText(R.string.str_puchase_now);
                paymentBtn.setVisibility(View.VISIBLE);
                termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appConfig.onetimeCostConditions + ">Terms & Conditions</a>";
            }
            if (appConfig.couponCode) {
                orTxt.setVisibility(View.VISIBLE);
                couponBtn.setVisibility(View.VISIBLE);
            } else {
                orTxt.setVisibility(View.GONE);
                couponBtn.setVisibility(View.GONE);
            }
            // With neither paid option, only the coupon path is left, so the payment button and
            // the "or" text are hidden and the terms are cleared.
            if (!appConfig.onetimeCost && !appConfig.subscription) {
                paymentBtn.setVisibility(View.GONE);
                orTxt.setVisibility(View.GONE);
                termsHtml = "";
            }
        } else {
            subscriptionDialog.dismiss();
        }
        // The default plan is the subscription, which matches option 1 being marked selected
        // further down.
        selectedPlan = context.getResources().getString(R.string.str_subscription);
        // Picks the subscription plan and shrinks option 2 back to normal size. The terms and the
        // 1.07 enlargement are applied only when option 1 was not already selected.
        option1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = context.getResources().getString(R.string.str_subscription);
                ScaleAnimator.setScaleX(option2Btn, 1);
                ScaleAnimator.setScaleY(option2Btn, 1);
                paymentBtn.setText(R.string.str_subscribe_now);
                if (!option1Btn.isSelected()) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appConfig.subscriptionConditions + ">Terms & Conditions</a>";
                    option2Btn.setSelected(false);
                    ScaleAnimator.setScaleX(view, 1.07f);
                    ScaleAnimator.setScaleY(view, 1.07f);
                    option1Btn.setSelected(true);
                }

            }
        });
        // Mirror of the option 1 handler for the one-time premium plan.
        option2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = context.getResources().getString(R.string.str_premium);
                ScaleAnimator.setScaleX(option1Btn,1);
                ScaleAnimator.setScaleY(option1Btn,1);
                paymentBtn.setText(getString(R.string.str_puchase_now));
                if (!option2Btn.isSelected()) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appConfig.onetimeCostConditions + ">Terms & Conditions</a>";
                    option1Btn.setSelected(false);
                    ScaleAnimator.setScaleX(view, 1.07f);
                    ScaleAnimator.setScaleY(view, 1.07f);
                    option2Btn.setSelected(true);
                }

            }
        });
        // selectedPlan and the button text are set on every focus change of option 1, whether it
        // gains or loses focus. Selection, terms and scaling apply only when it gains focus.
        option1Btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean visibile) {
                selectedPlan = context.getResources().getString(R.string.str_subscription);
                ScaleAnimator.setScaleX(option2Btn, 1);
                ScaleAnimator.setScaleY(option2Btn, 1);
                paymentBtn.setText(getString(R.string.str_subscribe_now));
                if (visibile) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appConfig.subscriptionConditions + ">Terms & Conditions</a>";
                    option2Btn.setSelected(false);
                    ScaleAnimator.setScaleX(view, 1.07f);
                    ScaleAnimator.setScaleY(view, 1.07f);
                    option1Btn.setSelected(true);
                }

            }
        });
        // Mirror of the option 1 focus handler for the one-time premium plan.
        option2Btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean visibile) {
                selectedPlan = context.getResources().getString(R.string.str_premium);
                ScaleAnimator.setScaleX(option1Btn,1);
                ScaleAnimator.setScaleY(option1Btn,1);
                paymentBtn.setText(getString(R.string.str_puchase_now));
                if (visibile) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appConfig.onetimeCostConditions + ">Terms & Conditions</a>";
                    option1Btn.setSelected(false);
                    ScaleAnimator.setScaleX(view, 1.07f);
                    ScaleAnimator.setScaleY(view, 1.07f);
                    option2Btn.setSelected(true);
                }

            }
        });

        option1Btn.setSelected(true);
        // The terms text is built from termsHtml as it stands at this point, after the config
        // checks above.
        if (termsHtml.isEmpty()) {
            conditionDialogLayout.setVisibility(View.GONE);
        } else {
            conditionDialogLayout.setVisibility(View.VISIBLE);
            privacyDialogText.setText(Html.fromHtml(termsHtml));
        }


        // Asks for confirmation, then opens the coupon entry dialog if there is a network, with
        // PremiumCouponSubmitListener on its OK button. The plan dialog closes as soon as the
        // confirm prompt appears.
        couponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_to_apply_coupon_code), new DialogListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            final Dialog couponDialog = new Dialog(context, R.style.ThemeDialog);
                            couponDialog.setContentView(R.layout.dialog_coupon);
                            final EditText couponCodeEdit = couponDialog.findViewById(R.id.edt_coupon_code);
                            Button applyBtn = couponDialog.findViewById(R.id.btn_ok);
                            applyBtn.setOnClickListener(new PremiumCouponSubmitListener(PremiumDNSActivity.this, couponCodeEdit, couponDialog));
                            couponDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                            couponDialog.show();
                        } else {
                            SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                    }
                });
                subscriptionDialog.dismiss();
            }
        });

        // The payment button's enabled state follows the agreement checkbox; its state before the
        // first change comes from the layout.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                paymentBtn.setEnabled(b);
            }
        });
        // Picks the product from selectedPlan and the config flags. The subscription plan buys the
        // subscription product as "subs" and the premium plan buys the one-time product as
        // "inapp". A plan that matches neither does nothing.
        paymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedPlan.isEmpty()) {

                    if (appConfig.subscription && selectedPlan.equals(context.getResources().getString(R.string.str_subscription))) {
                        AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_to_subscribe_this_server), new DialogListener() {
                            @Override
                            public void onPositive(Dialog dialog) {
                                if (AppUtils.isNetworkAvailable(context)) {
                                    // The plan dialog closes only when a network is available,
                                    // just before the purchase launches; without one it stays open
                                    // behind the warning.
                                    subscriptionDialog.dismiss();
                                    launchPurchase(PremiumDNSActivity.this,"com.dorvobex.dns.safe.subscriptions","subs");
                                } else {
                                    SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(Dialog dialog) {
                            }
                        });

                    } else {

                        if (appConfig.onetimeCost && selectedPlan.equals(context.getResources().getString(R.string.str_premium))) {

                            AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.are_you_sure_you_want_to_unlock_premium), new DialogListener() {
                                @Override
                                public void onPositive(Dialog dialog) {
                                    if (AppUtils.isNetworkAvailable(context)) {
                                        subscriptionDialog.dismiss();
                                        launchPurchase(PremiumDNSActivity.this,"com.dorvobex.dns.safe.premium","inapp");
                                    } else {
                                        SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(Dialog dialog) {
                                }
                            });
                        }
                    }
                } else {
                    // An empty plan shows a warning and closes the plan dialog.
                    SystemUtils.showWarning(context, "Please choose a plan");
                    subscriptionDialog.dismiss();

                }
            }
        });
        subscriptionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        subscriptionDialog.show();
    }


    /**
     * Purchase history results get no handling in this activity.
     */
    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {

    }


    /**
     * Saves and commits the product type under KEY_SUBSCRIBE_TYPE before the billing connection
     * starts. It then creates a billing client with a PremiumPurchaseListener, keeps it in
     * billingClient3 and connects. The setup listener receives the product type and id so it can
     * continue once the client is ready.
     */
    public static void launchPurchase(PremiumDNSActivity premiumDNSActivity,String id, String subsType) {
        DnsStorage preferenceManager = MyApplication.getInstance().getPrefsManager();
        preferenceManager.editor.putString("KEY_SUBSCRIBE_TYPE", subsType);
        preferenceManager.editor.commit();
        PremiumPurchaseListener updateListener=new PremiumPurchaseListener(premiumDNSActivity);
        com.android.billingclient.api.BillingClientImpl billingService = new com.android.billingclient.api.BillingClientImpl(null, premiumDNSActivity, updateListener);
        premiumDNSActivity.billingClient3 = billingService;
        billingService.startConnection(new PremiumBillingSetupListener(premiumDNSActivity, subsType,id));
    }
}
