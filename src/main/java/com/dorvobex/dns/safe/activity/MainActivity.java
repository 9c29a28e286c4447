/*
 * Home screen that shows three menu entries leading to the DNS status, public DNS and premium DNS
 * screens, and an unlock dialog offering a subscription, a one-time purchase or a coupon as the
 * remote config allows. The app config captured at construction decides which dialog options
 * appear and where the public DNS list is fetched from, while the session data decides which menu
 * entry is labelled current. The reload button refetches that list through dnsFetchCallback, which
 * stores the entries and, when the active public DNS is no longer among them, stops the service
 * process, broadcasts a deactivation and clears the stored current DNS. startSubscription stores
 * the chosen type and opens a billing connection whose listeners carry the purchase on, and
 * couponCallback sends a coupon redeem request and hides the unlock entry when it succeeds.
 */
package com.dorvobex.dns.safe.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.billing.CheckedEnableListener;
import app.billing.CouponApplyClickListener;
import app.billing.MainBillingSetupListener;
import app.billing.PremiumClickListener;
import app.billing.PremiumFocusListener;
import app.billing.PurchaseUpdatedListener;
import app.billing.SubscribeActivity;
import app.billing.SubscribeClickListener;
import app.billing.SubscriptionClickListener;
import app.billing.SubscriptionFocusListener;
import app.dns.list.MenuAdapter;
import app.listener.DialogListener;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;
import app.model.MenuItemModel;
import app.model.ParcelableModel;
import app.model.RemoteConfigModel;
import app.net.ssl.RequestTask;
import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.SystemUtils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SubscribeActivity implements PurchaseHistoryResponseListener {
    public static final int defaultFlag = 0;
    public Context context;
    public TextView unlockText;
    public ImageView reloadButton;
    public ImageView backButton;
    public RecyclerView menuList;
    public List<ParcelableModel> menuItems;
    /**
     * Label of the menu entry matching the session's DNS type, or empty when there is no session;
     * handed to MenuAdapter so it can mark that row.
     */
    public String currentDnsName = "";

    public MenuAdapter menuAdapter;
    public BillingClient billingClient2;
    /**
     * Set only from the session's isConnected flag, whatever the DNS type, and passed to
     * MenuAdapter.
     */
    public boolean premiumActive = false;
    /**
     * Config captured when the activity object is built; when it is null the reload fetch is
     * skipped and the unlock dialog gets none of its plan, terms or coupon setup.
     */
    public RemoteConfigModel subscriptionInfo = MyApplication.getAppConfig();
    public Dialog subscriptionDialog;
    /**
     * Starts empty and is read by couponCallback.getRequestBody as the coupon form value.
     */
    public String couponCode = "";


    @Override
    @SuppressLint("StaticFieldLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        unlockText = findViewById(R.id.txt_unlock_dns);
        backButton = findViewById(R.id.iv_back);
        reloadButton = findViewById(R.id.iv_reload_dns);
        reloadButton.setVisibility(View.VISIBLE);
        ConstraintLayout layoutList = findViewById(R.id.home_list_layout);
        ConstraintLayout connectionLayout = findViewById(R.id.main_activated_layout);
        menuList = findViewById(R.id.menu_list_rcy);


        backButton.setVisibility(View.VISIBLE);
        if (subscriptionInfo != null) {
            // Hide the unlock entry when nothing can be bought or the app is already unlocked.
            if (!(subscriptionInfo.onetimeCost || subscriptionInfo.subscription || subscriptionInfo.couponCode) || MyApplication.getSettingsData() != null || MyApplication.getInstance().getPrefsManager().isLastCouponUsed()) {
                unlockText.setVisibility(View.GONE);
            }
        }
        unlockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared at the start of each click and set again further down once the dialog
                // views are wired.
                subscriptionTitle = "";

                subscriptionDialog = new Dialog(context, R.style.ThemeDialog);
                subscriptionDialog.setContentView(R.layout.activity_subscription);
                RelativeLayout planOneLayout = subscriptionDialog.findViewById(R.id.option1);
                RelativeLayout planTwoLayout = subscriptionDialog.findViewById(R.id.option2);
                TextView subscriptionState = subscriptionDialog.findViewById(R.id.btn_payment);
                TextView couponStateText = subscriptionDialog.findViewById(R.id.txt_or);
                TextView couponApply = subscriptionDialog.findViewById(R.id.btn_apply_coupon);
                LinearLayout conditionLayout = subscriptionDialog.findViewById(R.id.condition_layout);
                TextView termsText = subscriptionDialog.findViewById(R.id.text_privacy);
                CheckBox termsAgree = subscriptionDialog.findViewById(R.id.check_box);

                termsText.setClickable(true);
                termsText.setMovementMethod(LinkMovementMethod.getInstance());

                if (subscriptionInfo != null) {
                    if (subscriptionInfo.subscription) {
                        planOneLayout.setVisibility(View.VISIBLE);
                        subscriptionState.setText(getString(R.string.str_subscribe_now));
                        subscriptionState.setVisibility(View.VISIBLE);

                        termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + subscriptionInfo.subscriptionConditions + ">Terms & Conditions</a>";

                    }
                    // This branch runs after the subscription branch, so when both options are
                    // enabled the button shows the purchase-now text and termsHtml links to
                    // onetimeCostConditions instead of subscriptionConditions.
                    if (subscriptionInfo.onetimeCost) {
                        planTwoLayout.setVisibility(View.VISIBLE);
                        subscriptionState.setText(R.string.str_puchase_now);
                        subscriptionState.setVisibility(View.VISIBLE);

                        termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + subscriptionInfo.onetimeCostConditions + ">Terms & Conditions</a>";
                    }
                    if (subscriptionInfo.couponCode) {
                        couponStateText.setVisibility(View.VISIBLE);
                        couponApply.setVisibility(View.VISIBLE);

                    } else {
                        couponStateText.setVisibility(View.GONE);
                        couponApply.setVisibility(View.GONE);
                    }
                    // With neither paid option, clearing termsHtml makes the check further down
                    // hide the terms layout, and the payment button and the "or" label are hidden
                    // even when coupons are enabled; the coupon apply button keeps the visibility
                    // set above.
                    if (!subscriptionInfo.onetimeCost && !subscriptionInfo.subscription) {
                        termsHtml = "";
                        subscriptionState.setVisibility(View.GONE);
                        couponStateText.setVisibility(View.GONE);
                    }

                } else {
                    subscriptionDialog.dismiss();
                }
                subscriptionTitle = context.getResources().getString(R.string.str_subscription);
                // Each plan's click and focus listener is handed the other plan's layout and the
                // payment button as well as its own layout, so choosing one plan can update the
                // other and the button; plan one starts selected.
                planOneLayout.setOnClickListener(new SubscriptionClickListener(MainActivity.this, subscriptionState, planTwoLayout, planOneLayout));
                planTwoLayout.setOnClickListener(new PremiumClickListener(MainActivity.this, planOneLayout, subscriptionState, planTwoLayout));
                planOneLayout.setOnFocusChangeListener(new SubscriptionFocusListener(MainActivity.this, planTwoLayout, subscriptionState, planOneLayout));
                planTwoLayout.setOnFocusChangeListener(new PremiumFocusListener(MainActivity.this, planOneLayout, subscriptionState, planTwoLayout));

                planOneLayout.setSelected(true);

                if (termsHtml.isEmpty()) {
                    conditionLayout.setVisibility(View.GONE);
                } else {
                    conditionLayout.setVisibility(View.VISIBLE);
                    termsText.setText(Html.fromHtml(termsHtml));
                }

                couponApply.setOnClickListener(new CouponApplyClickListener(MainActivity.this));

                // The terms checkbox listener is given the payment button, which is the only link
                // between agreeing to the terms and the payment action in this method.
                termsAgree.setOnCheckedChangeListener(new CheckedEnableListener(MainActivity.this, subscriptionState));


                subscriptionState.setOnClickListener(new SubscribeClickListener(MainActivity.this));

                // The dialog window is stretched to full screen after its content is set and
                // before it is shown.
                subscriptionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                subscriptionDialog.show();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refetch runs only after the user confirms the alert; with no config the
                // confirmation just closes the alert.
                AppUtils.showExitDialog(context, getString(R.string.str_alert), getString(R.string.str_refresh_message),
                        new DialogListener() {
                            @Override
                            public void onPositive(Dialog dialog) {
                                dialog.dismiss();

                                if (subscriptionInfo != null) {
                                    // A GET to the configured public DNS URL; dnsFetchCallback
                                    // drives the progress dialog, the parsing and the follow-up
                                    // check.
                                    RequestTask fetchServerList = new RequestTask(context, app.report.HttpMethod.GET, subscriptionInfo.publicDnsUrl, null, dnsFetchCallback);
                                    fetchServerList.execute();
                                }
                            }

                            @Override
                            public void onNegative(Dialog dialog) {
                                dialog.dismiss();

                            }
                        });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The menuRequest keys "SETTINGS", "DNS" and "FAMILY" must match the strings tested in
        // onMenuItemClick, or a row will open nothing; "FAMILY" is the key that opens the premium
        // DNS screen.
        menuItems = new ArrayList<>();
        String requestCodeOne = getResources().getString(R.string.dns_status);
        int dvOne = R.drawable.ic_settings;
        MenuItemModel menuItemOne = new MenuItemModel();
        menuItemOne.menuIcon = dvOne;
        menuItemOne.menuDisplayName = requestCodeOne;
        menuItemOne.menuRequest = "SETTINGS";
        menuItems.add(menuItemOne);

        String requestCodeTwo = getResources().getString(R.string.public_dns);
        int dvTwo = R.drawable.ic_servers;
        MenuItemModel menuItemTwo = new MenuItemModel();
        menuItemTwo.menuIcon = dvTwo;
        menuItemTwo.menuDisplayName = requestCodeTwo;
        menuItemTwo.menuRequest = "DNS";
        menuItems.add(menuItemTwo);


        String requestCodeThree = getResources().getString(R.string.premium_dns);
        int dvThree = R.drawable.ic_premium;
        MenuItemModel menuItemThree = new MenuItemModel();
        menuItemThree.menuIcon = dvThree;
        menuItemThree.menuDisplayName = requestCodeThree;
        menuItemThree.menuRequest = "FAMILY";
        menuItems.add(menuItemThree);

        CurrentDnsModel currentDnsModel = MyApplication.getSessionData();
        if (currentDnsModel != null) {

            // The label reuses the same string resources as the menu display names, so a public
            // session yields the public_dns text, equal to the second row's name.
            currentDnsName = currentDnsModel.isPublic ? getResources().getString(R.string.public_dns) : getResources().getString(R.string.premium_dns);
            if (currentDnsModel.isConnected) {
                premiumActive = true;
            }
        }
        menuAdapter = new MenuAdapter(context, menuItems, currentDnsName, premiumActive, new MenuAdapter.MenuItemListener() {
            @Override
            public void onMenuItemClick(MenuItemModel item, int position) {
                if ("SETTINGS".equals(item.menuRequest)) {
                    startActivity(new Intent(context, DNSStatusActivity.class));
                } else if ("DNS".equals(item.menuRequest)) {
                    startActivity(new Intent(context, PublicDNSActivity.class));
                } else if ("FAMILY".equals(item.menuRequest)) {
                    startActivity(new Intent(context, PremiumDNSActivity.class));
                }
            }
        });

        menuList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        menuList.setAdapter(menuAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebound on return only while AppFlags.isVpnActive is false; while it is true
        // the rows stay as last bound.
        if (!AppFlags.isVpnActive) {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * deviceId is filled in onStart and read by getRequestBody, so the form carries it only when
     * RequestTask calls onStart before building the body.
     */
    public RequestTask.Callback couponCallback = new RequestTask.Callback() {

        // Filled by onResponse and acted on by onSuccess; they live as long as this callback
        // field.
        public boolean couponSuccess = false;
        public String couponMessage = "";
        public String deviceId = "";

        @Override
        public void onStart() {
            deviceId = AppUtils.getDeviceId();
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess() {
            // Messages containing either the expired or the invalid phrase are shown as warnings,
            // any other text as info, and an empty message shows nothing.
            if (!couponMessage.isEmpty()) {
                if (couponMessage.contains("Coupon code expired") || couponMessage.contains("Coupon code invalid")) {
                    SystemUtils.showWarning(context, couponMessage);
                } else {
                    SystemUtils.showInfo(context, couponMessage);
                }
            }
            if (couponSuccess) {
                // The stored flag is the one onCreate checks, so the unlock entry stays hidden on
                // later launches as well as now.
                MyApplication.getInstance().getPrefsManager().setLastCouponUsed(couponSuccess);
                unlockText.setVisibility(View.GONE);
            }

        }

        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(String response) {
            // A missing key leaves the previous value in place, and malformed JSON is only logged,
            // so onSuccess then acts on whatever values were already held.
            if (response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("success")) {
                        couponSuccess = jobj.getBoolean("success");
                    }
                    if (jobj.has("msg")) {
                        couponMessage = jobj.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onError(String message, int responseCode) {
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {

            // Multipart form carrying the coupon code, the fixed type value "reedem" and the
            // device id under the field names the server expects.
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
            requestBodyBuilder.setType(MultipartBody.FORM);
            requestBodyBuilder.addFormDataPart("coupen_code", couponCode);
            requestBodyBuilder.addFormDataPart("type", "reedem");
            requestBodyBuilder.addFormDataPart("mac_id", deviceId);
            return requestBodyBuilder.build();

        }
    };
    /**
     * onStart shows a non-cancelable progress dialog, which is dismissed in onSuccess, on a JSON
     * parse failure, or in onError.
     */
    public RequestTask.Callback dnsFetchCallback = new RequestTask.Callback() {
        public ProgressDialog progressDialog;

        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(context, R.style.ProgressBarStyle);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onSuccess() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Reads back everything stored, including entries just added by onResponse, to check
            // whether the session's DNS title still occurs in some stored city name; a stored name
            // that merely contains the title as a substring also counts as found.
            ArrayList<DnsApiModel> dataList = MyApplication.getInstance().getPrefsManager().getLocalEntries();
            if (MyApplication.getSessionData() != null && dataList != null && !dataList.isEmpty()) {

                    boolean activeFound = false;
                    for (DnsApiModel prEntries : dataList) {
                        if (prEntries.cityName.contains(MyApplication.getSessionData().dnsTitle)) {
                            activeFound = true;
                            break;
                        }
                    }
                    // Only public sessions are cleared here; a premium session is left alone even
                    // when its title is not found.
                    if (!activeFound && MyApplication.getSessionData().isPublic) {
                        if (AppFlags.isVpnActive) {
                            AppFlags.isVpnActive = false;
                            // Stop the separate DNS service process, then tell it to deactivate.
                            Activity activity = MainActivity.this;
                            // Only the first process named with the ":service" suffix is killed;
                            // if none is running, the broadcast is still sent.
                            for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                                    .getRunningAppProcesses()) {
                                String serviceProcessName = activity.getPackageName() + ":service";
                                if (info.processName.equals(serviceProcessName)) {
                                    android.os.Process.killProcess(info.pid);
                                    break;
                                }
                            }
                            activity.sendBroadcast(new Intent("ACTION_DEACTIVATE"));
                            if (menuAdapter != null) {
                                menuAdapter.notifyDataSetChanged();
                            }
                        }
                        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
                        // The stored current DNS is cleared even when the VPN flag was already
                        // false, and the write is committed synchronously.
                        storage.editor.putString("KEY_CURRENT_DNS", "");
                        storage.editor.commit();
                    }
            }

        }

        @Override
        public void onResponse(String response) {
            if (response != null) {
                try {
                    JSONObject citiesJson = new JSONObject(response);
                    // The response is read as an object keyed by city name, each value holding
                    // "Primary" and "Secondary" strings; a value missing either field throws and
                    // ends the loop, leaving earlier cities already stored.
                    for (int i = 0; i < citiesJson.length(); i++) {
                        DnsApiModel dnsEntry = new DnsApiModel();

                        JSONObject jsonObj = citiesJson.getJSONObject(citiesJson.names().get(i).toString());
                        JSONObject dnsObject = new JSONObject(jsonObj.toString());

                        dnsEntry.cityName = citiesJson.names().get(i).toString();
                        dnsEntry.primary = dnsObject.getString("Primary");
                        dnsEntry.secondary = dnsObject.getString("Secondary");
                        MyApplication.getInstance().getPrefsManager().addEntry(context, dnsEntry, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }
        }

        @Override
        public void onError(String message, int responseCode) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The request's error message is shown to the user as a warning after the progress
            // dialog closes.
            SystemUtils.showWarning(context, message);

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };


    public String subscriptionTitle = "";
    public String termsHtml = "";

    /**
     * The type is committed to storage before the billing connection starts, and each call builds
     * a new billing client that replaces the one held in billingClient2.
     */
    public static void startSubscription(MainActivity mainActivity, String priceId, String type) {
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        storage.editor.putString("KEY_SUBSCRIBE_TYPE", type);
        storage.editor.commit();


        PurchaseUpdatedListener purchaseUpdatedListener = new PurchaseUpdatedListener(mainActivity);
        BillingClientImpl billingClient = new BillingClientImpl(null, mainActivity, purchaseUpdatedListener);
        mainActivity.billingClient2 = billingClient;
        // MainBillingSetupListener carries the type and price id so the purchase can continue once
        // the connection is set up.
        billingClient.startConnection(new MainBillingSetupListener(mainActivity, type, priceId));

    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

    }

}
