/*
 * Checks at start-up whether the device still holds a valid purchase and, when it does not,
 * compares the public IP with the session and may ask the DNS server to unsubscribe it. onCreate
 * first posts a device verification request. Then, unless the last verification succeeded, it
 * queries purchase history from the Amazon purchasing service on Fire TV or the Play billing
 * client elsewhere, or judges the expiry of a purchase already stored in preferences. An expired
 * purchase, or a config with none of the coupon, subscription or one-time flags, leads to
 * fetchPublicIp, whose callback may chain a second IP lookup that posts the IP to the primary DNS
 * server. The Amazon listener, the history listeners and the expiry check all write the same
 * stored purchase preference, while the IP callbacks share ipInfo.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.SystemUtils;
import app.model.CurrentDnsModel;
import app.model.PublicDnsModel;
import app.model.PurchaseModel;
import app.model.RemoteConfigModel;
import app.net.ssl.RequestTask;
import app.report.HttpMethod;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends AppCompatActivity {
    public static final int NO_FLAG = 0;
    /**
     * Set to this in onCreate and passed as the Context for every RequestTask started here,
     * including the chained ones.
     */
    public Context activity;
    /**
     * Created only on the non-Fire TV path of onCreate, and the history listeners reach it through
     * this field to call b().
     */
    public BillingClient billingClient;
    /**
     * Read once when the activity object is created, and a null config makes onCreate skip every
     * network step.
     */
    public RemoteConfigModel session = MyApplication.getAppConfig();
    /**
     * Session data shared by the IP callbacks: ipCallback may clear its subscribed flag, then
     * saves it and reloads it from MyApplication, and unsubscribeCallback reads its primary DNS
     * IP.
     */
    public CurrentDnsModel ipInfo = MyApplication.getSessionData();
    /**
     * All three callbacks are built in the constructor, which runs before onCreate, so
     * verifyCallback is ready when the verify request starts there.
     */
    public RequestTask.Callback verifyCallback;
    public RequestTask.Callback ipCallback;
    public RequestTask.Callback unsubscribeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Amazon Check TV
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            // Records whether the device reports the Fire TV feature, and later in onCreate this
            // flag chooses the Amazon purchasing path over the Play billing client.
            AppFlags.flagOne = true;
        } else {
            AppFlags.flagOne = false;
        }
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Television UI mode locks landscape, and every other mode locks portrait.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (AppUtils.isNetworkAvailable(activity)) {
            if (session != null) {
                // When none of the coupon, subscription or one-time flags is set, the purchase
                // checks are skipped and control falls straight through to fetchPublicIp.
                if (session.couponCode || session.subscription || session.onetimeCost) {
                    // verify this device with the server
                    new RequestTask(activity, HttpMethod.POST, session.couponCheckApi, null, verifyCallback).execute();
                    // This reads the value stored right now, and the verify request just started
                    // writes it only from verifyCallback.onSuccess. A true value ends onCreate
                    // with no IP check.
                    boolean isLastCouponUsed = MyApplication.getInstance().getPrefsManager().isLastCouponUsed();
                    if (!isLastCouponUsed) {
                        // With no stored purchase, history is requested from the store instead.
                        // This branch returns afterwards, so fetchPublicIp runs only if a listener
                        // later finds an expired record.
                        if (MyApplication.getSettingsData() == null) {
                            if (AppFlags.flagOne) {
                                // The listener is registered before the product and update
                                // requests so their replies reach purchasingListener. Only the two
                                // listed SKUs are asked for.
                                PurchasingService.registerListener(activity, purchasingListener);
                                final Set<String> productSkus = new HashSet<>();
                                productSkus.add("PD-SUB-MONTHLY");
                                productSkus.add("PD-LT");
                                PurchasingService.getProductData(productSkus);
                                PurchasingService.getPurchaseUpdates(false);
                            } else {
                                Context applicationContext = getApplicationContext();
                                // Purchases pushed by the client are ignored here, and only the
                                // history queries below act on purchases.
                                PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
                                };
                                if (applicationContext == null) {
                                    throw new IllegalArgumentException("Please provide a valid Context.");
                                }
                                billingClient = new BillingClientImpl(null, applicationContext, purchasesUpdatedListener);
                                // The history query waits until setup finishes and runs only when
                                // the result's a field is 0 and the config is still present.
                                billingClient.startConnection(new BillingClientStateListener() {
                                    @Override
                                    public void onBillingSetupFinished(BillingResult result) {
                                        if (result.a == 0) {
                                            if (session != null) {
                                                // With both flags set, only the subs history is
                                                // queried, through the listener that calls b() per
                                                // record. The inapp query uses the listener that
                                                // calls b() once after the loop.
                                                if (session.subscription) {
                                                    billingClient.queryPurchaseHistoryAsync("subs", new PerRecordHistoryListener(SubscribeActivity.this));
                                                } else if (session.onetimeCost) {
                                                    billingClient.queryPurchaseHistoryAsync("inapp", new BatchHistoryListener(SubscribeActivity.this));
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBillingServiceDisconnected() {
                                    }
                                });
                            }
                            return;
                        } else {
                            // check expiry of the stored purchase
                            PurchaseModel purchaseModel = MyApplication.getSettingsData();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                            // The stored purchase time is formatted with the same dd-MM-yyyy
                            // hh:mm:ss pattern the history listeners use before AppUtils.isExpired
                            // judges it.
                            String calculatedDate = sdf.format(purchaseModel.purchaseTime);
                            String dateToday = sdf.format(System.currentTimeMillis());
                            boolean expired = AppUtils.isExpired(calculatedDate);
                            // An expired purchase is blanked in preferences and control falls
                            // through to fetchPublicIp, while a purchase that is still valid ends
                            // onCreate.
                            if (expired) {
                                DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
                                prefsManager.editor.putString("KEY_SUBSCRIBE_PURCHASE", "");
                                prefsManager.editor.commit();
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                }
                fetchPublicIp();
            }
        } else {
            // Without a network connection, only a warning is shown, and no verification, billing
            // query or IP lookup runs.
            String stringNoInternet = getResources().getString(R.string.str_error_no_internet);
            SystemUtils.showWarning(SubscribeActivity.this, stringNoInternet);
        }
    }

    /**
     * Starts the public IP lookup, whose reply goes to ipCallback. It is called from onCreate,
     * from both history listeners and from purchasingListener whenever a stored purchase is found
     * expired.
     */
    public final void fetchPublicIp() {
        new RequestTask(activity, HttpMethod.GET, "https://checkip.justwatch.com/", null, ipCallback).execute();
    }

    /**
     * Builds the three RequestTask callbacks. Field initializers such as session, ipInfo and
     * purchasingListener have already run when this body starts.
     */
    public SubscribeActivity() {
        String deviceName = Build.MODEL;
        verifyCallback = new RequestTask.Callback() {
            // Result of the verify reply, which stays false when the reply lacks a success key or
            // fails to parse.
            private boolean verified = false;
            // Empty until onStart stores the device id, and getRequestBody sends whatever it holds
            // at that moment.
            private String macId = "";

            @Override
            public void onStart() {
                macId = AppUtils.getDeviceId();
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String jsonOut) {
                // Parse the JSON response
                try {
                    if (jsonOut != null) {
                        JSONObject o = new JSONObject(jsonOut);
                        // A reply without a success key leaves verified unchanged, so onSuccess
                        // stores the earlier value.
                        if (o.has("success")) {
                            verified = o.getBoolean("success");
                        }
                        if (o.has("msg")) {
                            o.getString("msg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int errorCode) {

            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onSuccess() {
                // Persists the verification outcome that the next onCreate reads through
                // isLastCouponUsed, where true skips all purchase checks.
                MyApplication.getInstance().getPrefsManager().setLastCouponUsed(verified);
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @Override
            public RequestBody getRequestBody() {
                // Sends a multipart form with type set to verify and mac_id set to the device id
                // captured in onStart.
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                multipartBuilder.addFormDataPart("type", "verify");
                multipartBuilder.addFormDataPart("mac_id", macId);
                return multipartBuilder.build();
            }
        };

        ipCallback = new RequestTask.Callback() {
            @Override
            public void onStart() {
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String jsonOut) {
                // Parse the JSON response
                try {
                    if (jsonOut != null) {
                        JSONObject o = new JSONObject(jsonOut);
                        // The reply is mapped to PublicDnsModel, whose ip field holds the reported
                        // public address.
                        PublicDnsModel ipModel = new Gson().fromJson(o.toString(), PublicDnsModel.class);
                        // Only a stored address that is non-empty and differs from the reported
                        // one clears isSubScribed. An empty stored address or a match leaves the
                        // flag as it was.
                        if ((ipInfo != null) && !ipInfo.dnsPublicIpAddress.isEmpty() && !ipModel.ip.equals(ipInfo.dnsPublicIpAddress)) {
                            ipInfo.isSubScribed = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int errorCode) {

            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onSuccess() {
                // Runs after onResponse: a session that is unsubscribed and not public is saved,
                // reloaded, and a second IP lookup starts so unsubscribeCallback gets the address.
                if (ipInfo != null && !ipInfo.isSubScribed && !ipInfo.isPublic) {
                    MyApplication.saveSessionData(ipInfo);
                    ipInfo = MyApplication.getSessionData();
                    new RequestTask(activity, HttpMethod.GET, "https://checkip.justwatch.com/", null, unsubscribeCallback).execute();
                }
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

        unsubscribeCallback = new RequestTask.Callback() {
            @Override
            public void onStart() {

            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String jsonOut) {
                try {
                    if (jsonOut != null) {
                        JSONObject o = new JSONObject(jsonOut);
                        PublicDnsModel ipModel = new Gson().fromJson(o.toString(), PublicDnsModel.class);
                        // Nothing is sent without session data, because the target host comes from
                        // its primary DNS IP.
                        if (ipInfo == null) return;
                        OkHttpClient client = new OkHttpClient().newBuilder().build();
                        // The endpoint is plain HTTP on port 8000 of the session's primary DNS IP,
                        // with the path /unsubscribe.
                        String baseUrl = "http://" + ipInfo.dnsPrimaryIp + ":8000/unsubscribe";
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("IP", ipModel.ip);
                        MediaType mediaType = MediaType.parse("text/plain");
                        // The body is the JSON text with a single IP key holding the reported
                        // address, sent as text/plain.
                        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
                        Request request = new Request.Builder()
                                .url(baseUrl)
                                .method("POST", requestBody)
                                .addHeader("Content-Type", "text/plain")
                                .build();
                        try {
                            // OkHttp's execute waits for the reply. The body is parsed only when
                            // both a network response and a body exist, and a body that is not
                            // JSON throws JSONException, which the outer catch handles.
                            Response response = client.newCall(request).execute();
                            if ((response.networkResponse() != null) && (response.body() != null)) {
                                String status = Integer.toString(response.networkResponse().code());
                                String content = response.body().string();
                                JSONObject replyJson = new JSONObject(content);
                                replyJson.has("Status");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int errorCode) {

            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onSuccess() {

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
    }

    public final PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
        }

        @Override
        public void onProductDataResponse(ProductDataResponse productDataResponse) {
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // Only SUCCESSFUL is acted on, and the other listed statuses leave preferences
            // untouched.
            final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    PurchaseModel purchaseModel = new PurchaseModel();
                    // Amazon receipts fill the receipt, SKU, type and date fields of PurchaseModel
                    // rather than the token and time fields that the Play history listeners set.
                    purchaseModel.receiptId = receipt.getReceiptId();
                    purchaseModel.sku = receipt.getSku();
                    purchaseModel.productType = String.valueOf(receipt.getProductType());
                    purchaseModel.purchaseDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(receipt.getPurchaseDate().getTime());
                    Gson gson = new Gson();
                    // Saving replaces any earlier purchase. If the date proves expired, the key is
                    // blanked again right after and the IP check starts.
                    MyApplication.getInstance().getPrefsManager().setSubscribePurchase(gson.toJson(purchaseModel));
                    // the purchase date is already formatted with the same pattern
                    String calculatedDate = purchaseModel.purchaseDate;
                    boolean expired = AppUtils.isExpired(calculatedDate);
                    if (expired) {
                        DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
                        prefsManager.editor.putString("KEY_SUBSCRIBE_PURCHASE", "");
                        prefsManager.editor.commit();
                        fetchPublicIp();
                    }
                    break;
                case FAILED:
                case INVALID_SKU:
                case ALREADY_PURCHASED:
                case NOT_SUPPORTED:
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    // Each receipt overwrites the stored purchase in turn, so the last one
                    // processed remains unless it is expired, and fetchPublicIp may start once per
                    // expired receipt.
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        PurchaseModel purchaseModel = new PurchaseModel();
                        purchaseModel.receiptId = receipt.getReceiptId();
                        purchaseModel.sku = receipt.getSku();
                        purchaseModel.productType = String.valueOf(receipt.getProductType());
                        purchaseModel.purchaseDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(receipt.getPurchaseDate().getTime());
                        Gson gson = new Gson();
                        MyApplication.getInstance().getPrefsManager().setSubscribePurchase(gson.toJson(purchaseModel));
                        // the purchase date is already formatted with the same pattern
                        String calculatedDate = purchaseModel.purchaseDate;
                        boolean expired = AppUtils.isExpired(calculatedDate);
                        if (expired) {
                            DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
                            prefsManager.editor.putString("KEY_SUBSCRIBE_PURCHASE", "");
                            prefsManager.editor.commit();
                            fetchPublicIp();
                        }
                    }
                    // Further receipts are requested batch by batch, and each batch arrives
                    // through this same method.
                    if (purchaseUpdatesResponse.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    break;
                case FAILED:
                    break;
                case NOT_SUPPORTED:
                    break;
            }
        }
    };
}
