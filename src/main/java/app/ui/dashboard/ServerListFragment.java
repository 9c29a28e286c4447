/*
 * Shows the private DNS servers from the app's remote config in a two-column grid and decides,
 * from the config flags, whether picking a server needs a purchase or a redeemed coupon first.
 * Confirming a server fills pendingConfig and calls fetchPublicIp. checkIpCallback then reads the
 * device's public IP, posts it with the server's trial length to that server's subscribe endpoint,
 * persists the result and relaunches into ActiveDNSActivity. The subscription dialog sends payment
 * to PurchasingService when AppFlags.flagOne is set, and to a BillingClient through startBilling
 * otherwise. purchaseListener and couponCallback record an unlock in the prefs manager and refresh
 * the grid. The callbacks share fragment fields such as selectedServer, selectedIndex,
 * pendingConfig and couponCode, so a grid selection must happen before the IP request completes.
 */
package app.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.google.gson.Gson;
import com.sellingteams.dns.security.R;

import app.dns.list.ServerListAdapter;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.NetworkAddress;
import app.dns.util.ScaleAnimator;
import app.dns.util.SystemUtils;
import app.listener.DialogListener;
import app.model.CurrentDnsModel;
import app.model.PublicDnsModel;
import app.model.PurchaseModel;
import app.model.RemoteConfigModel;
import app.model.RemoteConfigModel.PrivateDnsModel;
import app.net.ssl.RequestTask;
import app.report.HttpMethod;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and are reached through the fragment reference passed to the static helpers
 * and to RefreshRunnable, BillingSetupListener, PurchaseUpdateListener and CouponApplyListener.
 */
public class ServerListFragment extends Fragment {

    public Context context;
    public VerticalGridView serverGrid;
    public TextView noDataText, unlockText;

    public ServerListAdapter serverAdapter;
    public BillingClient billingConnector;
    public PrivateDnsModel selectedServer;
    public Dialog subscriptionDialog;
    /**
     * Tag used for the PurchasingService log lines in this class.
     */
    public String logTag = "FragmentFamily";
    /**
     * Config snapshot taken when the fragment is constructed; null sends onCreateView to the
     * no-data state. It is reloaded from prefs after a subscribe call succeeds.
     */
    public RemoteConfigModel appState = MyApplication.getAppConfig();
    /**
     * Stays -1 until onSelect stores the tapped position; checkIpCallback.onSuccess indexes
     * privateDnsUrls with it.
     */
    public int selectedIndex = -1;
    /**
     * Filled field by field before activation, written to prefs as the current DNS in
     * checkIpCallback.onSuccess, then replaced by the stored session data.
     */
    public CurrentDnsModel pendingConfig = new CurrentDnsModel();
    /**
     * Current session DNS or null; compared by dnsTitle to catch a tap on the server that is
     * already active.
     */
    public CurrentDnsModel activeConfig = MyApplication.getSessionData();
    /**
     * Title of the active server handed to the adapter, or "" when there is no session.
     */
    public String activeServer = "";
    /**
     * Sent as the coupon field by couponCallback.getRequestBody, so it must hold the entered code
     * before that request is built.
     */
    public String couponCode = "";

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_family, container, false);
        context = getContext();
        serverGrid = rootView.findViewById(R.id.server_list);
        noDataText = rootView.findViewById(R.id.txt_no_data_found);
        unlockText = rootView.findViewById(R.id.txt_unlock_dns);

        // Initial hide when settings data exists; when appState is non-null, the check below sets
        // visibility again.
        if(MyApplication.getSettingsData() != null){
            unlockText.setVisibility(View.GONE);
        }

        // Only with flagOne does the store deliver purchase, product and update responses to
        // purchaseListener.
        if (AppFlags.flagOne) {
            PurchasingService.registerListener(context, purchaseListener);
            Log.d(logTag, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        }

        if (appState != null) {

            // The unlock prompt needs three things: a paid or coupon option enabled, no coupon
            // redeemed, and no settings data. For example, subscription=true, coupon unused and
            // settings null shows it, but any redeemed coupon hides it.
            if ((appState.couponCode || appState.subscription || appState.onetimeCost) && !MyApplication.getInstance().getPrefsManager().isLastCouponUsed() && MyApplication.getSettingsData() == null)
                unlockText.setVisibility(View.VISIBLE);
            else
                unlockText.setVisibility(View.GONE);

            unlockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubscriptionDialog();
                }
            });

            // A null or empty server list falls to the no-data branch, which also hides the unlock
            // prompt.
            if (appState.privateDnsUrls != null && appState.privateDnsUrls.size() > 0) {

                noDataText.setVisibility(View.GONE);
                serverGrid.setVisibility(View.VISIBLE);
                activeServer = activeConfig != null ? activeConfig.dnsTitle : "";
                serverAdapter = new ServerListAdapter(context, appState.privateDnsUrls, appState.subscription, activeServer, new ServerListAdapter.ServerSelectListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSelect(PrivateDnsModel mSelectedServer, ServerListAdapter.ServerViewHolder mHolder, int pos) {

                        // Saved for checkIpCallback, which builds the subscribe URL from
                        // selectedServer and flags the list entry at selectedIndex.
                        selectedServer = mSelectedServer;
                        selectedIndex = pos;

                        String title, message;
                        DialogListener listener;
                        // When any paid or coupon option is enabled, a selection needs stored
                        // settings data or a redeemed coupon, otherwise the subscription dialog
                        // opens. With none enabled, the else branch runs the same flow with no
                        // gate.
                        if (appState.subscription || appState.couponCode || appState.onetimeCost) {
                            if (MyApplication.getSettingsData() != null || MyApplication.getInstance().getPrefsManager().isLastCouponUsed()) {

                                // Tapping the already active server only shows an error, and the
                                // early return skips the confirmation dialog.
                                if (activeConfig != null && activeConfig.dnsTitle.equals(mSelectedServer.title)) {
                                    SystemUtils.showError(context, context.getResources().getString(R.string.alert_already_activated));
                                    return;
                                } else {
                                    // If the VPN flag is off, or the tap matches the session's
                                    // server, the plain set-server confirmation is used. A
                                    // different server while the VPN flag is on gets the
                                    // stop-service confirmation, which goes through
                                    // connectToServer and ends the running service first.
                                    if (!AppFlags.isVpnActive || mSelectedServer.title.equals(MyApplication.getSessionData().dnsTitle)) {

                                        title = getString(R.string.str_alert);
                                        message = getResources().getString(R.string.are_you_sure_you_want_to_set_this_server);
                                        listener = new DialogListener() {
                                            @Override
                                            public void onPositive(Dialog alertDialog) {

                                                // Network is checked when the user confirms, not
                                                // when the dialog opens.
                                                if (AppUtils.isNetworkAvailable(context)) {

                                                    // Secondary IP and public IP start empty and
                                                    // isSubScribed false; checkIpCallback.onSuccess
                                                    // fills the public IP and sets the subscribed flag
                                                    // once the server confirms.
                                                    pendingConfig.dnsTitle = mSelectedServer.title;
                                                    pendingConfig.dnsPrimaryIp = mSelectedServer.serverIp;
                                                    pendingConfig.dnsSecondaryIp = "";
                                                    pendingConfig.isPublic = false;
                                                    pendingConfig.dnsIpAddress = NetworkAddress.getDeviceIp(context);
                                                    pendingConfig.dnsPublicIpAddress = "";
                                                    pendingConfig.isSubScribed = false;
                                                    pendingConfig.subScribedPlan = "";

                                                    // Runs asynchronously through RequestTask; the rest
                                                    // of the activation happens in checkIpCallback.
                                                    fetchPublicIp(ServerListFragment.this);
                                                } else {
                                                    SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                                }

                                                // Dismissed in both the online and offline cases.
                                                alertDialog.dismiss();
                                            }

                                            @Override
                                            public void onNegative(Dialog alertDialog) {
                                            }
                                        };

                                    } else {

                                        title = getString(R.string.str_alert);
                                        message = getResources().getString(R.string.are_you_sure_you_want_stop_this_service);
                                        listener = new DialogListener() {
                                            @Override
                                            public void onPositive(Dialog alertDialog) {

                                                // Kills the service process and broadcasts
                                                // deactivation before staging and activating the new
                                                // server.
                                                connectToServer(ServerListFragment.this, context, mSelectedServer);
                                                alertDialog.dismiss();
                                            }

                                            @Override
                                            public void onNegative(Dialog alertDialog) {
                                            }
                                        };
                                    }
                                }
                            } else {
                                // The return skips showExitDialog, because title, message and
                                // listener were not assigned on this path.
                                showSubscriptionDialog();
                                return;
                            }
                        } else {
                            // No paid options are enabled, so this mirrors the gated flow above
                            // without the unlock check.
                            if (activeConfig != null && activeConfig.dnsTitle.equals(mSelectedServer.title)) {
                                SystemUtils.showError(context, context.getResources().getString(R.string.alert_already_activated));
                                return;
                            } else {
                                if (!AppFlags.isVpnActive || mSelectedServer.title.equals(MyApplication.getSessionData().dnsTitle)) {

                                    title = getString(R.string.str_alert);
                                    message = getResources().getString(R.string.are_you_sure_you_want_to_set_this_server);
                                    listener = new DialogListener() {
                                        @Override
                                        public void onPositive(Dialog alertDialog) {
                                            if (AppUtils.isNetworkAvailable(context)) {

                                                pendingConfig.dnsTitle = mSelectedServer.title;
                                                pendingConfig.dnsPrimaryIp = mSelectedServer.serverIp;
                                                pendingConfig.dnsSecondaryIp = "";
                                                pendingConfig.isPublic = false;
                                                pendingConfig.dnsIpAddress = NetworkAddress.getDeviceIp(context);
                                                pendingConfig.dnsPublicIpAddress = "";
                                                pendingConfig.isSubScribed = false;
                                                pendingConfig.subScribedPlan = "";

                                                fetchPublicIp(ServerListFragment.this);
                                            } else {
                                                SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                            }

                                            alertDialog.dismiss();
                                        }

                                        @Override
                                        public void onNegative(Dialog alertDialog) {
                                        }
                                    };

                                } else {
                                    title = getString(R.string.str_alert);
                                    message = getResources().getString(R.string.are_you_sure_you_want_stop_this_service);
                                    listener = new DialogListener() {
                                        @Override
                                        public void onPositive(Dialog alertDialog) {

                                            connectToServer(ServerListFragment.this, context, mSelectedServer);
                                            alertDialog.dismiss();
                                        }

                                        @Override
                                        public void onNegative(Dialog alertDialog) {

                                        }
                                    };
                                }
                            }
                        }

                        // Each path that reaches this line has assigned title, message and
                        // listener; every other path has already returned.
                        AppUtils.showExitDialog(context, title, message, listener);
                    }
                });
                serverGrid.setAdapter(serverAdapter);
                // Two items per row in the grid.
                serverGrid.setNumColumns(2);
                // Gives the grid D-pad focus as soon as it is filled.
                serverGrid.requestFocus();

            } else {
                // No servers to show, so the unlock prompt is hidden together with the grid.
                unlockText.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                serverGrid.setVisibility(View.GONE);
            }
        } else {
            unlockText.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            serverGrid.setVisibility(View.GONE);
        }

        // Also runs on the no-data paths, where the grid is GONE.
        serverGrid.requestFocus();

        return rootView;
    }

    /**
     * Receives PurchasingService results after registerListener in onCreateView; each successful
     * receipt is stored as JSON through setSubscribePurchase.
     */
    public PurchasingListener purchaseListener = new PurchasingListener() {

        @Override
        public void onPurchaseResponse(final PurchaseResponse pResponse) {

            // Only SUCCESSFUL results are handled; any other status leaves stored data and the UI
            // as they were.
            if (pResponse.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                final Receipt receipt = pResponse.getReceipt();
                PurchaseModel purchaseRecord = new PurchaseModel();
                purchaseRecord.receiptId = receipt.getReceiptId();
                purchaseRecord.sku = receipt.getSku();
                // The product type enum is stored by its string form.
                purchaseRecord.productType = String.valueOf(receipt.getProductType());

                // The pattern gives day-month-year, then hours, minutes and seconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                purchaseRecord.purchaseDate = dateFormat.format(receipt.getPurchaseDate().getTime());
                Gson jsonMapper = new Gson();
                // A single prefs slot holds the purchase, so each new receipt replaces the one
                // stored before.
                MyApplication.getInstance().getPrefsManager().setSubscribePurchase(jsonMapper.toJson(purchaseRecord));

                // The adapter is null when the fragment had no servers to list.
                if (serverAdapter != null) {
                    serverAdapter.notifyDataSetChanged();
                }

                // A completed purchase hides the unlock prompt straight away.
                unlockText.setVisibility(View.GONE);
            }
        }


        @Override
        public void onProductDataResponse(final ProductDataResponse productDataResponse) {
            // Unavailable SKUs are logged on success. FAILED is logged, and any other status
            // matches no case and does nothing.
            switch (productDataResponse.getRequestStatus()) {

                case SUCCESSFUL:

                    for (final String unavailableSku : productDataResponse.getUnavailableSkus()) {
                        Log.v(logTag, "Unavailable SKU:" + unavailableSku);
                    }

                    final Map<String, Product> productData = productDataResponse.getProductData();
                    for (final String key : productData.keySet()) {
                        Product product = productData.get(key);
                    }
                    break;
                case FAILED:
                    Log.v(logTag, "ProductDataRequestStatus: FAILED");
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
            switch (purchaseUpdatesResponse.getRequestStatus()) {

                case SUCCESSFUL:
                    // Every receipt overwrites the same prefs slot in turn, so the last receipt in
                    // the page is the one kept.
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                        PurchaseModel purchaseRecord = new PurchaseModel();
                        purchaseRecord.receiptId = receipt.getReceiptId();
                        purchaseRecord.sku = receipt.getSku();
                        purchaseRecord.productType = String.valueOf(receipt.getProductType());

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                        purchaseRecord.purchaseDate = dateFormat.format(receipt.getPurchaseDate().getTime());
                        Gson jsonMapper = new Gson();
                        MyApplication.getInstance().getPrefsManager().setSubscribePurchase(jsonMapper.toJson(purchaseRecord));

                        if (serverAdapter != null) {
                            serverAdapter.notifyDataSetChanged();
                        }

                        unlockText.setVisibility(View.GONE);
                    }
                    // Results are paged. When more exist, the next page is requested with false,
                    // which keeps the current position rather than starting over, and it arrives
                    // back in this method.
                    if (purchaseUpdatesResponse.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    break;
            }
        }

        @Override
        public void onUserDataResponse(final UserDataResponse userDataResponse) {

            // On SUCCESSFUL the user id and marketplace are read into locals.
            switch (userDataResponse.getRequestStatus()) {

                case SUCCESSFUL:
                    final UserData userdata = userDataResponse.getUserData();
                    String userId = userdata.getUserId();

                    String marketplace = userdata.getMarketplace();

                case FAILED:
                    break;
            }
        }
    };

    // Stops the running DNS service process, then prepares the selected server and activates it after a short delay.
    public static void connectToServer(ServerListFragment fragment, final Context mContext, final PrivateDnsModel mSelectedServer) {

        // Only the first process named with the package name plus ":service" is killed, and the
        // loop stops there.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List < ActivityManager.RunningAppProcessInfo > procInfos = am.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(mContext.getPackageName() + ":service")) {
                android.os.Process.killProcess(procInfos.get(i).pid);
                break;
            }
        }

        // The deactivate broadcast goes out after the kill, whether or not a matching process was
        // found.
        Intent sendDeactIntent = new Intent("ACTION_DEACTIVATE");
        mContext.sendBroadcast(sendDeactIntent);

        // Stages pendingConfig the same way as the set-server confirmation in onSelect.
        if (AppUtils.isNetworkAvailable(mContext)) {

            fragment.pendingConfig.dnsTitle = mSelectedServer.title;
            fragment.pendingConfig.dnsPrimaryIp = mSelectedServer.serverIp;
            fragment.pendingConfig.dnsSecondaryIp = "";
            fragment.pendingConfig.isPublic = false;
            fragment.pendingConfig.dnsIpAddress = NetworkAddress.getDeviceIp(mContext);
            fragment.pendingConfig.dnsPublicIpAddress = "";
            fragment.pendingConfig.isSubScribed = false;
            fragment.pendingConfig.subScribedPlan = "";

            // The Handler binds to the calling thread's looper, and RefreshRunnable receives the
            // fragment after 1000 ms.
            new Handler().postDelayed(new RefreshRunnable(fragment), 1000L);
        } else {
            // Offline, nothing new is staged, but the service process was already stopped and the
            // deactivate broadcast already sent.
            SystemUtils.showWarning(mContext, fragment.getResources().getString(R.string.str_error_no_internet));

        }
    }

    /**
     * A GET with no headers or body; RequestTask drives checkIpCallback through onStart,
     * onResponse and then onSuccess or onError.
     */
    public static void fetchPublicIp(ServerListFragment fragment) {
        new RequestTask(fragment.context, HttpMethod.GET, "https://checkip.justwatch.com/", null, fragment.checkIpCallback)
                .execute();
    }

    // Looks up the device's public IP and registers it with the selected server.
    public RequestTask.Callback checkIpCallback = new RequestTask.Callback() {

        // message stays "" unless the subscribe server confirms, and ip keeps the public address
        // for onSuccess; both live in this one callback object.
        String message = "";
        String ip = "";
        ProgressDialog progressDialog;

        @Override
        public HashMap<String, String> getHeaders() {
            // The IP lookup is a plain GET, so it sends no headers and no body.
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public void onStart() {

            // The dialog cannot be cancelled, so it stays up until onSuccess, onError or a JSON
            // failure dismisses it.
            progressDialog = new ProgressDialog(ServerListFragment.this.context, R.style.ProgressBarStyle);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onResponse(String jsonResponse) {

            if (jsonResponse != null) {
                try {
                    // The response text is parsed as JSON, then mapped by Gson onto PublicDnsModel
                    // to read its ip field.
                    JSONObject responseObj = new JSONObject(jsonResponse);
                    PublicDnsModel publicDnsModel = new Gson().fromJson(responseObj.toString(), PublicDnsModel.class);

                    // With no server chosen there is no subscribe call, and onSuccess only closes
                    // the dialog because message is still empty.
                    if (selectedServer == null)
                        return;

                    String url = "http://" + selectedServer.serverIp + ":8000/subscribe";
                    String serverIp = selectedServer.serverIp;
                    ip = publicDnsModel.ip;

                    // newBuilder().build() yields a client with the default OkHttp settings.
                    OkHttpClient baseClient = new OkHttpClient();
                    OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
                    OkHttpClient httpClient = clientBuilder.build();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("IP", publicDnsModel.ip);
                    // A trial of 7 becomes "7 days", so the body reads {"IP":"<public
                    // ip>","Time":"7 days"}.
                    jsonObject.put("Time", selectedServer.trial + " days");

                    // The JSON text is sent with a text/plain media type, matching the header
                    // added below.
                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.method("POST", body);
                    requestBuilder.addHeader("Content-Type", "text/plain");
                    Request request = requestBuilder.build();

                    Call call = httpClient.newCall(request);
                    try {
                        // execute() is synchronous and returns only after the server answers or
                        // the call throws.
                        Response response = call.execute();
                        Response networkResponse = response.networkResponse();
                        // networkResponse() is null when no network exchange took place, and then
                        // the reply is not read.
                        if (networkResponse != null && response.body() != null) {
                            int responseCode = networkResponse.code();

                            JSONObject subscribeJson = new JSONObject(response.body().string());
                            if (subscribeJson.has("Status")) {
                                // Status is compared without regard to case; only a match fills
                                // message, which is what onSuccess checks.
                                if (subscribeJson.getString("Status").equalsIgnoreCase("Successfully")) {
                                    message = subscribeJson.getString("Status");
                                }
                            }
                        }
                    } catch (IOException e) {
                        // On an I/O failure message stays empty, so onSuccess closes the dialog
                        // and stops there.
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply dismisses the progress dialog here, so it does not wait
                    // for onSuccess.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess() {
            // Dismissed before the early return, so an unconfirmed subscribe never leaves the
            // dialog showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // message is set only when the server confirmed the subscription
            if (message.isEmpty()) {
                return;
            }
            Toast.makeText(ServerListFragment.this.context, message, Toast.LENGTH_SHORT).show();
            // Marks the chosen server as subscribed, saves the whole config to prefs and reloads
            // appState from what was saved.
            if (appState != null) {

                appState.privateDnsUrls.get(selectedIndex).isSubscribed = true;
                Gson jsonMapper = new Gson();
                MyApplication.getInstance().getPrefsManager().setRemoteConfig(jsonMapper.toJson(appState));
                appState = MyApplication.getAppConfig();
            }

            // The finished config with the public IP is persisted as the current DNS, and the
            // field is then swapped for the stored session copy.
            pendingConfig.isSubScribed = true;
            pendingConfig.dnsPublicIpAddress = ip;
            Gson jsonMapper = new Gson();
            MyApplication.getInstance().getPrefsManager().setCurrentDns(jsonMapper.toJson(pendingConfig));
            pendingConfig = MyApplication.getSessionData();

            // Both flags are cleared before the activation screen starts.
            AppFlags.isVpnActive = false;
            AppFlags.isFirstLaunch = false;

            Intent intent = new Intent(context, ActiveDNSActivity.class);
            // After startActivity, finishAffinity closes the host activity and those below it in
            // the same task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ServerListFragment.this.startActivity(intent);
            ((Activity) context).finishAffinity();
        }

        @Override
        public void onError(String error, int errorCode) {

            // On failure the dialog is closed and nothing is persisted.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    };

    /**
     * Holds a localized plan label that is compared against the same string resources in the
     * payment button handler; "" means no choice yet.
     */
    public String selectedPlan = "";
    /**
     * HTML for the terms link; whichever option block or listener ran last decides its value.
     */
    public String termsHtml = "";

    /**
     * Opens a billing connection for one product id and type. BillingSetupListener receives the
     * setup result along with the fragment, type and sku, and PurchaseUpdateListener receives
     * purchase updates.
     */
    public static void startBilling(ServerListFragment fragment, String sku, String type) {
        Context context = fragment.context;
        PurchaseUpdateListener purchaseUpdateListener = new PurchaseUpdateListener(fragment);
        // A null context throws before any client is created or stored.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClientImpl billingClient = new BillingClientImpl(null, context, purchaseUpdateListener);
        // Kept on the fragment so the client outlives this static call.
        fragment.billingConnector = billingClient;
        billingClient.startConnection(new BillingSetupListener(fragment, type, sku));
    }

    @SuppressLint("SetTextI18n")
    public void showSubscriptionDialog(){

        // Cleared first; it is then set to the subscription label further down.
        selectedPlan = "";

        // A new full-screen dialog is built on every call and replaces the previous field value.
        subscriptionDialog = new Dialog(context, R.style.ThemeDialog);
        subscriptionDialog.setContentView(R.layout.activity_subscription);
        RelativeLayout subscriptionOption = subscriptionDialog.findViewById(R.id.option1);
        RelativeLayout premiumOption = subscriptionDialog.findViewById(R.id.option2);
        LinearLayout conditionLayout = subscriptionDialog.findViewById(R.id.condition_layout);
        final TextView paymentButton = subscriptionDialog.findViewById(R.id.btn_payment);
        final TextView orText = subscriptionDialog.findViewById(R.id.txt_or);
        TextView applyCouponButton = subscriptionDialog.findViewById(R.id.btn_apply_coupon);
        TextView privacyText = subscriptionDialog.findViewById(R.id.text_privacy);
        CheckBox checkBox = subscriptionDialog.findViewById(R.id.check_box);

        // LinkMovementMethod makes the anchor in the terms text open when clicked.
        privacyText.setClickable(true);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        if (appState != null) {

            // When both paid options are enabled the one-time block runs second, so the button
            // text and terms link end with one-time values while the subscription option is still
            // marked selected below.
            if (appState.subscription) {
                subscriptionOption.setVisibility(View.VISIBLE);
                paymentButton.setText(getString(R.string.str_subscribe_now));
                paymentButton.setVisibility(View.VISIBLE);

                termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appState.subscriptionConditions + ">Terms & Conditions</a>";
            }

            if (appState.onetimeCost) {
                premiumOption.setVisibility(View.VISIBLE);
                paymentButton.setText(R.string.str_puchase_now);
                paymentButton.setVisibility(View.VISIBLE);

                termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appState.onetimeCostConditions + ">Terms & Conditions</a>";
            }

            // The "or" separator only appears next to the coupon button.
            if (appState.couponCode) {
                orText.setVisibility(View.VISIBLE);
                applyCouponButton.setVisibility(View.VISIBLE);

            } else {
                orText.setVisibility(View.GONE);
                applyCouponButton.setVisibility(View.GONE);
            }

            // With neither paid option, the terms text is cleared so the condition layout is
            // hidden below, leaving at most the coupon button.
            if (!appState.onetimeCost && !appState.subscription) {
                paymentButton.setVisibility(View.GONE);
                termsHtml = "";
                orText.setVisibility(View.GONE);
            }
        } else subscriptionDialog.dismiss();

        // The default plan is subscription, matching the setSelected(true) on the subscription
        // option further down.
        selectedPlan = context.getResources().getString(R.string.str_subscription);
        subscriptionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedPlan = context.getResources().getString(R.string.str_subscription);
                paymentButton.setText(R.string.str_subscribe_now);

                // The other option goes back to normal size, and this one is enlarged to 1.07 only
                // if it was not already selected.
                ScaleAnimator.setScaleX(premiumOption, 1.0f);
                ScaleAnimator.setScaleY(premiumOption, 1.0f);

                if (!subscriptionOption.isSelected()) {
                    // A repeat click on the selected option skips this block, so the scale and
                    // selection stay as they are.
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appState.subscriptionConditions + ">Terms & Conditions</a>";

                    premiumOption.setSelected(false);
                    ScaleAnimator.setScaleX(v, 1.07f);
                    ScaleAnimator.setScaleY(v, 1.07f);

                    subscriptionOption.setSelected(true);
                }
            }
        });
        premiumOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedPlan = context.getResources().getString(R.string.str_premium);
                ScaleAnimator.setScaleX(subscriptionOption, 1.0f);
                ScaleAnimator.setScaleY(subscriptionOption, 1.0f);
                paymentButton.setText(getString(R.string.str_puchase_now));

                if (!premiumOption.isSelected()) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appState.onetimeCostConditions + ">Terms & Conditions</a>";

                    subscriptionOption.setSelected(false);
                    ScaleAnimator.setScaleX(v, 1.07f);
                    ScaleAnimator.setScaleY(v, 1.07f);

                    premiumOption.setSelected(true);
                }
            }
        });

        // Runs on focus loss as well as gain: the plan and button text switch to this option
        // either way, while the terms, enlargement and selection only change on gain.
        subscriptionOption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                selectedPlan = context.getResources().getString(R.string.str_subscription);
                ScaleAnimator.setScaleX(premiumOption, 1.0f);
                ScaleAnimator.setScaleY(premiumOption, 1.0f);
                paymentButton.setText(getString(R.string.str_subscribe_now));

                if (hasFocus) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appState.subscriptionConditions + ">Terms & Conditions</a>";

                    premiumOption.setSelected(false);
                    ScaleAnimator.setScaleX(v, 1.07f);
                    ScaleAnimator.setScaleY(v, 1.07f);

                    subscriptionOption.setSelected(true);
                }
            }
        });
        // Mirror of the subscription focus listener, for the one-time option.
        premiumOption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                selectedPlan = context.getResources().getString(R.string.str_premium);
                ScaleAnimator.setScaleX(subscriptionOption, 1.0f);
                ScaleAnimator.setScaleY(subscriptionOption, 1.0f);
                paymentButton.setText(getString(R.string.str_puchase_now));

                if (hasFocus) {
                    termsHtml = context.getResources().getString(R.string.please_read_our_terms_and_conditions) + " <a href=" + appState.onetimeCostConditions + ">Terms & Conditions</a>";

                    subscriptionOption.setSelected(false);
                    ScaleAnimator.setScaleX(v, 1.07f);
                    ScaleAnimator.setScaleY(v, 1.07f);

                    premiumOption.setSelected(true);
                }
            }
        });

        // Starting selection; no click or focus event has fired yet.
        subscriptionOption.setSelected(true);

        // termsHtml at this point reflects the enabled flags only, since the listeners above run
        // later.
        if(termsHtml.isEmpty()) conditionLayout.setVisibility(View.GONE);
        else {
            conditionLayout.setVisibility(View.VISIBLE);
            privacyText.setText(Html.fromHtml(termsHtml));
        }

        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = getString(R.string.str_alert);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_apply_coupon_code);

                // The subscription dialog is dismissed right after this confirmation is shown, and
                // the coupon dialog only opens if the user confirms while online.
                AppUtils.showExitDialog(ServerListFragment.this.context, title, message, new DialogListener() {
                    @Override
                    public void onPositive(Dialog alertDialog) {

                        if (AppUtils.isNetworkAvailable(context))
                            showCouponDialog();
                        else {
                            SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                        }

                        alertDialog.dismiss();
                    }

                    @Override
                    public void onNegative(Dialog alertDialog) {
                    }
                });

                subscriptionDialog.dismiss();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The payment button is usable only while the terms checkbox is ticked.
                paymentButton.setEnabled(isChecked);
            }
        });

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!selectedPlan.isEmpty()) {

                    String title, message;
                    DialogListener listener;

                    // A plan needs both its flag enabled and a matching label; any other
                    // combination returns without a dialog.
                    if (appState.subscription && selectedPlan.equals(context.getResources().getString(R.string.str_subscription))) {
                        title = getString(R.string.str_alert);
                        message = getResources().getString(R.string.are_you_sure_you_want_to_subscribe_this_server);
                        listener = new DialogListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onPositive(Dialog alertDialog) {
                                if (AppUtils.isNetworkAvailable(context)) {

                                    subscriptionDialog.dismiss();
                                    // With flagOne the store purchase starts with this SKU and
                                    // product data is requested, which is answered in
                                    // onProductDataResponse. Otherwise startBilling uses the
                                    // "subs" type.
                                    if (AppFlags.flagOne) {
                                        String productSkuMonthly = "PD-SUB-MONTHLY";
                                        PurchasingService.purchase(productSkuMonthly);
                                        Set<String> productSkusMonthly = new HashSet<String>();
                                        productSkusMonthly.add(productSkuMonthly);
                                        PurchasingService.getProductData(productSkusMonthly);
                                    } else startBilling(ServerListFragment.this, "com.dorvobex.dns.safe.subscriptions", "subs");

                                } else {
                                    SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                }

                                alertDialog.dismiss();
                            }

                            @Override
                            public void onNegative(Dialog alertDialog) {
                            }
                        };
                    } else if (appState.onetimeCost && selectedPlan.equals(context.getResources().getString(R.string.str_premium))) {
                        title = getString(R.string.str_alert);
                        message = getResources().getString(R.string.are_you_sure_you_want_to_unlock_premium);
                        listener = new DialogListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onPositive(Dialog alertDialog) {
                                if (AppUtils.isNetworkAvailable(context)) {

                                    subscriptionDialog.dismiss();
                                    // Same split as the subscription path, using the "inapp" type
                                    // for a one-time product.
                                    if (AppFlags.flagOne) {
                                        String productSku = "PD-LT";
                                        PurchasingService.purchase(productSku);
                                        Set<String> productSkus = new HashSet<String>();
                                        productSkus.add(productSku);
                                        PurchasingService.getProductData(productSkus);
                                    } else {
                                        startBilling(ServerListFragment.this, "com.dorvobex.dns.safe.premium", "inapp");
                                    }

                                } else {
                                    SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet));
                                }

                                alertDialog.dismiss();
                            }

                            @Override
                            public void onNegative(Dialog alertDialog) {
                            }
                        };
                    } else return;

                    AppUtils.showExitDialog(context, title, message, listener);
                } else {
                    // An empty plan shows a warning and closes the dialog.
                    SystemUtils.showWarning(context, "Please choose a plan");
                    subscriptionDialog.dismiss();
                }
            }
        });

        // The window layout must be set before show() for the dialog to fill the screen.
        subscriptionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        subscriptionDialog.show();
    }

    private void showCouponDialog() {

        // The OK button's handler receives the fragment, the input field and this dialog; the
        // coupon request flow continues from CouponApplyListener.
        Dialog alertDialog = new Dialog(context, R.style.ThemeDialog);
        alertDialog.setContentView(R.layout.dialog_coupon);
        EditText edtCouponCode = alertDialog.findViewById(R.id.edt_coupon_code);
        Button okButton = alertDialog.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(new CouponApplyListener(this, edtCouponCode, alertDialog));

        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        alertDialog.show();
    }

    /**
     * Coupon redemption request: a multipart form goes out, and success and msg are read from the
     * JSON reply.
     */
    public RequestTask.Callback couponCallback = new RequestTask.Callback() {

        private boolean success = false;
        // success and message keep their values between requests on this single callback object.
        private String message = "", macId = "";

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            // The form has three fields: the coupon code from couponCode, the fixed type value and
            // the device id.
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);

            formBuilder.addFormDataPart("coupen_code", couponCode);
            formBuilder.addFormDataPart("type", "reedem");
            // macId starts as "" and is assigned in onStart, so the value sent depends on onStart
            // having run first.
            formBuilder.addFormDataPart("mac_id", macId);

            return formBuilder.build();
        }

        @Override
        public void onStart() {
            // The device id is read once, when the request starts.
            macId = AppUtils.getDeviceId();
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(String jsonResponse) {

            // A missing success or msg key leaves the earlier value in place, and a JSON error
            // leaves both unchanged.
            if (jsonResponse != null) {

                try {
                    JSONObject responseObj = new JSONObject(jsonResponse);
                    if (responseObj.has("success")) {
                        success = responseObj.getBoolean("success");
                    }
                    if (responseObj.has("msg")) {
                        message = responseObj.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess() {

            if (!message.isEmpty()) {
                // Messages containing the expired or invalid phrases appear as warnings, and every
                // other message appears as info.
                if (!message.contains("Coupon code expired") && !message.contains("Coupon code invalid"))
                    SystemUtils.showInfo(ServerListFragment.this.context, message);
                else SystemUtils.showWarning(ServerListFragment.this.context, message);
            }

            // A successful redemption is saved to prefs, which later lets onSelect skip the
            // subscription dialog; it also hides the unlock prompt and redraws the grid.
            if (success) {
                MyApplication.getInstance().getPrefsManager().setLastCouponUsed(success);
                unlockText.setVisibility(View.GONE);

                if (serverAdapter != null) {
                    serverAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(String errResponse, int code) {

        }
    };
}
