package app.net.ssl;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.sellingteams.dns.security.R;

import app.dns.util.AppUtils;
import app.report.HttpMethod;

import i.a0;
import i.e0;
import i.f_2;
import i.h_2;
import i.u;
import i.w;
import i.x;
import i.z;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RequestTask extends AsyncTask<Void, Void, Integer> {

    public interface Callback {
        void onResponse(String response);

        void onError(String errorMessage, int statusCode);

        void onSuccess();

        z getRequestBody();

        HashMap<String, String> getHeaders();

        void onStart();
    }

    public final Context context;
    public final View progressView;
    public String errorMessage = "";
    public final String url;
    public final Callback callback;
    public z requestBody;
    public int resultState;
    public HashMap<String, String> headers;
    public final HttpMethod method;
    public WeakReference<Context> contextRef;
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
    public Integer doInBackground(Void... strings) {
        if (url != null && url.contains("http")) {
            if (callback != null) requestBody = callback.getRequestBody();
            if (callback != null) headers = callback.getHeaders();
            x.a builder = new x.a();
            builder.e(url);

            if (method == HttpMethod.POST) {
                builder.d("POST", requestBody);
            } else {
                builder.d("GET", null);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) builder.c(key, value);
                }
            }


            x request = builder.b();
            h_2 spec = h_2.g;
            List<h_2> specs = new ArrayList<>();
            h_2.a specBuilder = new h_2.a(spec);
            specBuilder.c(true);
            specBuilder.e(e0.TLS_1_2, e0.TLS_1_1, e0.TLS_1_0);
            specBuilder.b(f_2.n, f_2.p, f_2.i,
                    f_2.s, f_2.j, f_2.k);
            specs.add(new h_2(specBuilder));

            specs.addAll(Arrays.asList(spec, h_2.h));

            try {

                u.b builder1 = new u.b();
                builder1.n = new DelegatingHostnameVerifier(this);
                builder1.d = i.f0.c_2.p(specs);
                builder1.x = i.f0.c_2.d("timeout", 5L, TimeUnit.SECONDS);
                builder1.y = i.f0.c_2.d("timeout", 3L, TimeUnit.MINUTES);
                builder1.z = i.f0.c_2.d("timeout", 3L, TimeUnit.MINUTES);

                u client = new u(builder1);

                TrustAllManager.trustAll();
                w call = (w) client.a(request);
                a0 response = call.b();
                if (response.k != null && response.j != null) {
                    httpCode = response.k.f_4;
                    String.valueOf(httpCode);
                    if (httpCode == 200 || httpCode == 401) {
                        String responseDataStr = response.j.C();
                        if (!responseDataStr.equalsIgnoreCase("")) {
                            if (callback != null) {
                                callback.onResponse(responseDataStr);
                                resultState = 1;
                                return -1;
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
    public void onPostExecute(Integer r) {
        super.onPostExecute(r);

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
                    errorMessage = context.getString(R.string.str_error_unknown);
                    callback.onError(errorMessage, httpCode);
                }
            }
        }
    }
}
