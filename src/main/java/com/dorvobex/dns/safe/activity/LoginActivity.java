/*
 * Logs a user in against a list of servers fetched at runtime. Each resume sends a GET request
 * whose response fills servers from its "app_dns" array. Pressing login builds a player_api.php
 * URL from the server at serverIndex and POSTs the username and password as a multipart form.
 * loginCallback parses user_info and server_info into loginInfo: a nonzero auth stores the profile
 * and opens ActiveDNSActivity, while a zero auth or a 401 moves to the next server until the last
 * one fails. The remember checkbox writes the typed credentials or clears them to "-1".
 */
package com.dorvobex.dns.safe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.billing.SubscribeActivity;
import app.model.DnsUrlsModel;
import app.model.LoginDataModel;
import app.model.ProfileModel;
import app.net.ssl.RequestTask;
import app.dns.storage.DnsStorage;
import app.dns.util.AppUtils;
import app.dns.util.SystemUtils;
import app.report.HttpMethod;

import com.google.gson.Gson;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SubscribeActivity {

    public Context context;
    public TextView loginButton;
    public EditText usernameInput, passwordInput;
    public ProgressBar progressBar;
    public ImageView passwordToggle;
    public CheckBox rememberCheckBox;
    public ProfileModel loginInfo;

    {
        getClass().getSimpleName();
    }

    /**
     * Set in loginWithCurrentServer and copied into loginInfo.accountName, so it names the server
     * used by the latest attempt.
     */
    public String loginUrl = "";

    /**
     * Position in servers of the server being tried; loginCallback advances it after a failure and
     * resets it to 0 after the last server fails, so the next press starts again from the first
     * entry.
     */
    public int serverIndex = 0;
    /**
     * Empty until serverCallback parses a response; while empty, pressing login only shows a
     * warning.
     */
    public ArrayList<DnsUrlsModel> servers = new ArrayList<>();
    public DnsUrlsModel currentServer;
    /**
     * Tracks whether the password is shown as plain text; the toggle flips it only when the field
     * has text.
     */
    public boolean passwordVisible = false;

    /**
     *  the onCreate method of LoginActivity
        The method sets the content view of the activity to the login_activity layout.

        It sets up the context, login button, username and password input fields, progress bar, password toggle, and remember checkbox.

        It also checks if the user has any existing credentials saved and autofills the input fields if so.

        The onCheckedChangeListener for the remember checkbox is defined to save/clear the credentials in the preferences.

        The onClickListener for the login button is defined to call the loginWithCurrentServer method.
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        context = this;

        TextView serverText = findViewById(R.id.text_server_dns_title);
        loginButton = findViewById(R.id.txt_btn_login);
        usernameInput = findViewById(R.id.edt_username);
        passwordInput = findViewById(R.id.edt_password);
        progressBar = findViewById(R.id.progressBar);
        passwordToggle = findViewById(R.id.view_password);
        rememberCheckBox = findViewById(R.id.check_remember);

        MyApplication.getInstance().getPrefsManager().getCredentials();
        // "-1" is the value the remember listener writes when credentials are cleared, so any
        // other stored username autofills both fields and checks the box.
        if (!MyApplication.getInstance().getPrefsManager().getCredentials().username.equals("-1")) {
            LoginDataModel loginData = MyApplication.getInstance().getPrefsManager().getCredentials();

            usernameInput.setText(loginData.username);
            passwordInput.setText("" + loginData.password);

            rememberCheckBox.setChecked(true);

        } else {
            usernameInput.setText("");
            passwordInput.setText("");
            rememberCheckBox.setChecked(false);
        }
        rememberCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
        // Puts the cursor after any autofilled text instead of at the start.
        usernameInput.setSelection(usernameInput.length());
        passwordInput.setSelection(passwordInput.length());


        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the click does nothing, so the icon and masking stay
                // unchanged.
                if (!passwordInput.getText().toString().isEmpty()) {
                    if (!passwordVisible) {
                        passwordVisible = true;
                        passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visibility));
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    } else {
                        passwordVisible = false;
                        passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_hide));
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }

            }
        });

        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                rememberCheckBox.setChecked(compoundButton.isChecked());
                DnsStorage prefs;
                String password;
                // The values typed at the moment the box is checked are saved, not those at login;
                // text edited afterwards is not stored unless the box is toggled again.
                if (rememberCheckBox.isChecked()) {
                    prefs = MyApplication.getInstance().getPrefsManager();
                    String username = usernameInput.getText().toString().trim();
                    password = passwordInput.getText().toString().trim();
                    prefs.loginEditor.putString("username", username);
                } else {
                    prefs = MyApplication.getInstance().getPrefsManager();
                    // Unchecking stores "-1" for both keys, which onCreate reads as no saved
                    // credentials.
                    password = "-1";
                    prefs.loginEditor.putString("username", "-1");
                }
                // Both branches share this write and a single commit, so username and password are
                // saved together.
                prefs.loginEditor.putString("password", password);
                prefs.loginEditor.commit();
                rememberCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is checked first, so only one error shows at a time; the check is
                // on untrimmed text, so a field of only spaces passes here and is sent empty after
                // trimming in getRequestBody.
                if (usernameInput.getText().toString().isEmpty()) {
                    usernameInput.setError(getResources().getString(R.string.str_enter_username));
                } else if (passwordInput.getText().toString().isEmpty()) {
                    passwordInput.setError(getResources().getString(R.string.str_enter_password));
                } else {
                    loginWithCurrentServer(LoginActivity.this);
                }
            }
        });
    }

    /**
     * Requests the list of DNS servers used for logging in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches the list; no progress bar is
        // passed, so this request shows no progress. A login pressed before the response arrives
        // finds servers empty and shows a warning.
        new RequestTask(context, HttpMethod.GET, "https://config.example/api/dns.json", null, serverCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Selects the server at serverIndex from the servers list and stores it in currentServer.
     *
     * If the currentServer object is not null and its url attribute is not an empty string, the method constructs the URL for logging in to the server,
     * appending "player_api.php" to the URL, with a leading slash if the URL does not already end with one.
     * It then makes a POST request to this URL with the username and password entered by the user.
     *
     * If there is no usable server, it displays an error message to the user.
     */
    public static void loginWithCurrentServer(LoginActivity activity) {
        if (activity.servers != null && !activity.servers.isEmpty()) {
            activity.currentServer = activity.servers.get(activity.serverIndex);

            if (activity.currentServer != null && !activity.currentServer.url.isEmpty()) {

                if (activity.currentServer.url.endsWith("/")) {
                    activity.loginUrl = activity.currentServer.url + "player_api.php";
                } else {
                    activity.loginUrl = activity.currentServer.url + "/player_api.php";
                }

                // Passing progressBar lets this request show progress; the form body is supplied
                // by loginCallback.getRequestBody.
                final RequestTask request = new RequestTask(activity.context, HttpMethod.POST, activity.loginUrl, activity.progressBar, activity.loginCallback);
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_something_went_wrong));
            }
        } else {
            SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_something_went_wrong));
        }

    }

    /**
     Handles the response of the request started in onResume.

     The onResponse method parses the server response, creates DnsUrlsModel objects from the "app_dns" entries of "app_url",
     and puts them in the servers list in place of any earlier ones.

     The other callbacks do nothing, and no headers or request body are sent.
     */
    public final RequestTask.Callback serverCallback = new RequestTask.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onResponse(String response) {
            try {
                // The response must parse as a JSON object; otherwise the exception is only
                // printed and servers keeps its earlier contents.
                JSONObject resObj = new JSONObject(response);
                if (resObj.has("app_url")) {
                    JSONObject urlArray = resObj.getJSONObject("app_url");
                    if (urlArray.has("app_dns")) {
                        JSONArray serversArray = urlArray.getJSONArray("app_dns");
                        Gson objectMapper = new Gson();
                        // Clearing happens only after both "app_url" and "app_dns" are found, so a
                        // response missing either key leaves the earlier list in place.
                        servers.clear();
                        for (int i = 0; i < serversArray.length(); i++) {
                            // Each array element is turned back into JSON text and mapped by Gson
                            // onto DnsUrlsModel, whose url field loginWithCurrentServer reads.
                            DnsUrlsModel server = objectMapper.fromJson(serversArray.get(i).toString(), DnsUrlsModel.class);
                            servers.add(server);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error, int errorCode) {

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

    /**
     * One login attempt: onStart creates loginInfo, onResponse fills it and onSuccess reads it, so
     * onStart must run before onResponse.
     */
    public RequestTask.Callback loginCallback = new RequestTask.Callback() {
        @Override
        public void onStart() {
            // Each attempt starts with an empty profile whose userInfo stays null unless
            // onResponse parses user_info, so one server's result does not carry over to the next.
            loginInfo = new ProfileModel();
        }

        @Override
        public void onSuccess() {
            // A missing userInfo counts as failure just like auth 0, so a response without
            // user_info also moves on to the next server.
            if (loginInfo != null && loginInfo.userInfo != null && loginInfo.userInfo.auth != 0) {

                SystemUtils.showInfo(context, getString(R.string.str_login_successfully));
                Gson objectMapper = new Gson();
                // The whole profile, including serverInfo and accountName, is stored as JSON;
                // DetectDeviceTypeActivity sends the user to this screen only while that stored
                // detail is empty, among its other conditions.
                MyApplication.getInstance().getPrefsManager().setLoginDetail(objectMapper.toJson(loginInfo));

                // The one-second delay leaves the success message visible before this screen is
                // replaced and finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(context, ActiveDNSActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, 1000);

            } else {
                // Example with three servers: failures at index 0 and 1 retry at 1 and 2, and a
                // failure at index 2 resets the index to 0 and shows the login error instead of
                // retrying.
                if (serverIndex == servers.size() - 1) {
                    serverIndex = 0;
                    SystemUtils.showWarning(context, getResources().getString(R.string.str_login_error));
                } else {
                    serverIndex += 1;
                    loginWithCurrentServer(LoginActivity.this);
                }
            }
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject resObj = new JSONObject(response);
                // getJSONObject throws when "user_info" is absent, so userInfo is never assigned
                // and onSuccess treats the attempt as failed.
                JSONObject userObj = resObj.getJSONObject("user_info");
                ProfileModel.UserInfo userInfo = new ProfileModel.UserInfo();

                if (userObj.has("username")) {
                    AppUtils.toStringSafe(userObj.get("username").toString());
                }
                if (userObj.has("password")) {
                    AppUtils.toStringSafe(userObj.get("password").toString());
                }
                if (userObj.has("message")) {
                    AppUtils.toStringSafe(userObj.get("message").toString());
                }
                if (userObj.has("auth")) {
                    // Only auth is stored in userInfo; org.json's getInt also accepts a numeric
                    // string such as "1".
                    userInfo.auth = userObj.getInt("auth");
                }

                if (userObj.has("status")) {
                    AppUtils.toStringSafe(userObj.get("status").toString());
                }

                if (userObj.has("exp_date")) {
                    AppUtils.toStringSafe(userObj.get("exp_date").toString());
                }

                if (userObj.has("is_trial")) {
                    AppUtils.toStringSafe(userObj.get("is_trial").toString());
                }

                if (userObj.has("active_cons")) {
                    AppUtils.toStringSafe(userObj.get("active_cons").toString());
                }

                if (userObj.has("created_at")) {
                    AppUtils.toStringSafe(userObj.get("created_at").toString());
                }
                if (userObj.has("max_connections")) {
                    AppUtils.toStringSafe(userObj.get("max_connections").toString());
                }
                loginInfo.userInfo = userInfo;
                // userInfo is assigned before this line, so a missing "server_info" still leaves
                // auth usable and only serverInfo and accountName unset.
                JSONObject serverObj = resObj.getJSONObject("server_info");
                Gson objectMapper = new Gson();
                ProfileModel.ServerInfo serverInfo = objectMapper.fromJson(serverObj.toString(), ProfileModel.ServerInfo.class);
                loginInfo.serverInfo = serverInfo;
                loginInfo.accountName = loginUrl;


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error, int errorCode) {
            // Only a 401 advances to the next server, using the same wrap rule as onSuccess; any
            // other error shows its message and leaves serverIndex unchanged, so the next press
            // retries the same server.
            if (errorCode == 401) {
                if (serverIndex == servers.size() - 1) {
                    serverIndex = 0;
                    SystemUtils.showWarning(context, getResources().getString(R.string.str_login_error));
                } else {
                    serverIndex += 1;
                    loginWithCurrentServer(LoginActivity.this);
                }
            } else {
                SystemUtils.showWarning(context, error);

            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            // Builds a multipart form with the trimmed field values, read at request time, so
            // edits made after pressing login but before sending would be included.
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            formBuilder.addFormDataPart("username", usernameInput.getText().toString().trim());
            formBuilder.addFormDataPart("password", passwordInput.getText().toString().trim());
            return formBuilder.build();
        }
    };
}
