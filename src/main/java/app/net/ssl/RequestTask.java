/*
 * Runs one HTTP GET or POST with OkHttp and reports through Callback. onPreExecute shows the
 * progress view and calls onStart on the UI thread. doInBackground takes the body and headers from
 * the callback, builds a client with custom connection specs and timeouts, and executes the call
 * synchronously. It records the outcome in resultState, errorMessage and httpCode, and always
 * returns -1. onPostExecute ignores that value, reads the fields instead, and calls onSuccess or
 * onError.
 */
package app.net.ssl;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.sellingteams.dns.security.R;

import app.dns.util.AppUtils;
import app.report.HttpMethod;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * onResponse runs on the background thread, while onStart, onSuccess and onError run on the UI
 * thread.
 */
public class RequestTask extends AsyncTask<Void, Void, Integer> {

    public interface Callback {
        void onResponse(String response);

        void onError(String errorMessage, int statusCode);

        void onSuccess();

        RequestBody getRequestBody();

        HashMap<String, String> getHeaders();

        void onStart();
    }

    public final Context context;
    public final View progressView;
    public String errorMessage = "";
    public final String url;
    public final Callback callback;
    public RequestBody requestBody;
    /**
     * Set to 1 after a response reaches the callback and 0 on failure. The default 0 also covers a
     * url without "http", so that case reaches onError with an empty message and code -1.
     */
    public int resultState;
    public HashMap<String, String> headers;
    public final HttpMethod method;
    /**
     * onPostExecute checks this before touching views or the callback.
     */
    public WeakReference<Context> contextRef;
    /**
     * Stays -1 until a network response arrives, then holds its status code, which onError
     * receives.
     */
    public int httpCode = -1;

    public RequestTask(Context context, HttpMethod method, String url, View progressView, Callback callback) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.progressView = progressView;
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public Integer doInBackground(Void... params) {
        // A null url, or one lacking "http", sends no request at all.
        if (url != null && url.contains("http")) {
            if (callback != null) requestBody = callback.getRequestBody();
            if (callback != null) headers = callback.getHeaders();
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            // Any method other than POST is sent as GET with no body. OkHttp rejects a POST whose
            // body is null, so the callback must supply one.
            if (method == HttpMethod.POST) {
                builder.method("POST", requestBody);
            } else {
                builder.method("GET", null);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    // header replaces any earlier value with the same name, and null values are
                    // skipped.
                    if (value != null) builder.header(key, value);
                }
            }


            Request request = builder.build();
            ConnectionSpec spec = ConnectionSpec.MODERN_TLS;
            List<ConnectionSpec> specs = new ArrayList<>();
            ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(spec);
            specBuilder.supportsTlsExtensions(true);
            // The first spec allows TLS 1.2 down to 1.0 with six ECDHE AES suites. MODERN_TLS
            // follows it in the list. CLEARTEXT must be present, or OkHttp refuses plain http
            // URLs.
            specBuilder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
            specBuilder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA);
            specs.add(specBuilder.build());

            specs.addAll(Arrays.asList(spec, ConnectionSpec.CLEARTEXT));

            try {

                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.hostnameVerifier(new DelegatingHostnameVerifier(this));
                clientBuilder.connectionSpecs(specs);
                // Connecting may take 5 seconds, while reads and writes may each take 3 minutes.
                clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
                clientBuilder.readTimeout(3L, TimeUnit.MINUTES);
                clientBuilder.writeTimeout(3L, TimeUnit.MINUTES);

                OkHttpClient client = clientBuilder.build();

                // Builds a fresh SSLContext on every request and sets it as HttpsURLConnection's
                // process-wide default socket factory.
                TrustAllManager.trustAll();
                Call call = client.newCall(request);
                Response response = call.execute();
                // Both a network response and a body are required, otherwise the outcome is the
                // generic unknown error.
                if (response.networkResponse() != null && response.body() != null) {
                    httpCode = response.networkResponse().code();
                    String.valueOf(httpCode);
                    // A 401 is treated like a 200, so its body also goes to onResponse and the
                    // callback must tell them apart.
                    if (httpCode == 200 || httpCode == 401) {
                        String responseDataStr = response.body().string();
                        // An empty body is a failure even with status 200.
                        if (!responseDataStr.equalsIgnoreCase("")) {
                            if (callback != null) {
                                callback.onResponse(responseDataStr);
                                resultState = 1;
                                return -1;
                            } else {
                                resultState = 0;
                                // Each failure branch shows the no-internet message whenever
                                // AppUtils reports no network, whatever the real cause.
                                if (AppUtils.isNetworkAvailable(context)) {
                                    errorMessage = context.getString(R.string.str_error_internal_server_error);
                                } else {
                                    errorMessage = context.getString(R.string.str_error_no_internet_connection);
                                }
                                return -1;
                            }
                        } else {
                            resultState = 0;
                            if (AppUtils.isNetworkAvailable(context)) {
                                errorMessage = context.getString(R.string.str_error_unknown);
                            } else {
                                errorMessage = context.getString(R.string.str_error_no_internet_connection);
                            }
                            return -1;
                        }
                    } else {
                        resultState = 0;
                        if (AppUtils.isNetworkAvailable(context)) {
                            errorMessage = context.getString(R.string.str_error_internal_server_error);
                        } else {
                            errorMessage = context.getString(R.string.str_error_no_internet_connection);
                        }
                        return -1;
                    }
                } else {
                    resultState = 0;
                    if (AppUtils.isNetworkAvailable(context)) {
                        errorMessage = context.getString(R.string.str_error_unknown);
                    } else {
                        errorMessage = context.getString(R.string.str_error_no_internet_connection);
                    }
                    return -1;
                }
            } catch (Exception e) {
                resultState = 0;
                e.printStackTrace();
                String.valueOf(e);
                if (AppUtils.isNetworkAvailable(context)) {
                    errorMessage = context.getString(R.string.str_error_internal_server_error);
                } else {
                    errorMessage = context.getString(R.string.str_error_no_internet_connection);
                }
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (contextRef.get() != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            if (callback != null) {
                if (resultState == 1) {
                    callback.onSuccess();
                } else if (resultState == 0) {
                    callback.onError(errorMessage, httpCode);
                } else {
                    // resultState is only ever set to 0 or 1 above, so this message applies only
                    // to other values.
                    errorMessage = context.getString(R.string.str_error_unknown);
                    callback.onError(errorMessage, httpCode);
                }
            }
        }
    }
}
