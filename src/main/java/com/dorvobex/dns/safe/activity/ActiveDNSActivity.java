/*
 * Drives a switch that starts or stops a VPN service applying the chosen DNS, keeping the switch's
 * views in step with the static AppFlags.isVpnActive flag. Turning on sets the flag and views
 * first; startVpn then asks VpnService for consent, and onActivityResult starts DNSServices with
 * the session's CurrentDnsModel. Turning off goes through disconnectVpn, which ends the service
 * process and broadcasts ACTION_DEACTIVATE. Two RequestTask callbacks talk to the server: one
 * redeems a coupon, the other reloads the public DNS list and drops a selected public DNS that the
 * new list no longer holds. On TV layouts, onMenuItemSelected, openMenu and closeMenu share the
 * menuExpanded flag, and onKeyDown moves D-pad focus between the menu, the lists and the header.
 */
package com.dorvobex.dns.safe.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.BrowseFrameLayout;

import app.dns.list.DnsAdapter;
import app.dns.list.ServerListAdapter;
import com.dorvobex.dns.safe.app.MyApplication;
import app.billing.CouponListener;
import app.billing.ExitListener;
import app.billing.LogoutListener;
import app.billing.MenuFocusListener;
import app.billing.SubscribeActivity;
import app.ui.dashboard.DashboardFragment;
import app.ui.dashboard.ServerListFragment;
import app.ui.dashboard.SettingsFragment;
import app.listener.DialogListener;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;
import app.model.RemoteConfigModel;
import app.net.ssl.RequestTask;
import app.dns.storage.DnsStorage;
import com.dorvobex.dns.safe.services.DNSServices;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.dns.util.SystemUtils;
import com.dorvobex.dns.safe.views.LeftMenuView;
import com.sellingteams.dns.security.BuildConfig;
import com.sellingteams.dns.security.R;

import app.report.HttpMethod;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen for the DNS switch: shows the selected DNS, toggles the VPN that applies it, and on
 * devices where isTvDevice() is true hosts the fragments picked from the left menu.
 */
public class ActiveDNSActivity extends SubscribeActivity implements LeftMenuView.OnMenuItemSelectedListener {

    public Context context;
    public TextView ipAddressText;
    public TextView activateText;
    public ImageView onOffImage;
    public TextView connectedText;
    public LinearLayout dnsLayout;
    public LinearLayout activatedLayout;
    public ConstraintLayout mainActivatedLayout;
    public TextView primaryDnsText;
    public TextView secondaryDnsText;
    public LinearLayout aboutLayout;
    public LinearLayout helpLayout;
    public LinearLayout shareLayout;
    public BrowseFrameLayout fragmentContainer;
    public LeftMenuView leftMenu;
    public Fragment currentFragment;
    public TextView headerText;
    public ImageView logoImage;
    public ImageView reloadImage;
    public ImageView couponImage;
    public ImageView headerLogo;
    public TextView dnsHeaderText;
    public TextView dnsTitleText;
    public final String className = getClass().getSimpleName();
    /**
     * Request code handed to startActivityForResult for the VPN consent screen, and reused when
     * consent is already granted; onActivityResult acts on the result code alone.
     */
    public static final int VPN_PERMISSION_REQUEST_CODE = 0;
    public Dialog aboutDialog;
    /**
     * Read once when the activity is built and not refreshed, so the help links use the config
     * present at creation.
     */
    public RemoteConfigModel appConfig = MyApplication.getAppConfig();
    /**
     * First copy of the session DNS; onResume replaces it on every resume, and onActivityResult
     * sends whatever it holds to the service.
     */
    public CurrentDnsModel selectedDns = MyApplication.getSessionData();
    public boolean transitioning = false;
    /**
     * Target widths in pixels for the left menu animation: openMenu animates to the 190 dp value,
     * while closeMenu and closeMenuNow animate to the 75 dp value.
     */
    public int expandedWidth = SystemUtils.dpToPx(190);
    public int collapsedWidth = SystemUtils.dpToPx(75);
    public String couponCode = "";
    /**
     * openMenu sets this to true and closeMenu sets it to false before their animations start;
     * onMenuItemSelected reads it to decide whether a press only expands the menu or acts on the
     * item.
     */
    public boolean menuExpanded = false;

    public boolean initialized = true;

// Callback to handle coupon code server response
public RequestTask.Callback couponCallback = new RequestTask.Callback() {
        // onResponse fills these from the server's JSON and onSuccess reads them: couponSuccess
        // comes from the boolean "success" key and couponMessage from the "msg" key, and each
        // keeps its old value when its key is absent.
        public boolean couponSuccess = false;    // to check coupon success status
        public String couponMessage="";      // to show coupon response message
        // Captured in onStart so that getRequestBody can send it as the mac_id form field.
        public String macId="";      // device id sent with the coupon request

        @Override
        public void onStart() {
            // Get the device MAC ID
            macId = AppUtils.getDeviceId();
        }

        // Called if there is an error during server request
        @Override
        public void onError(String error, int responseCode) {

            // Show error message if request fails
            SystemUtils.showWarning(context, error);
        }

        // Called on successful server response
        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(String response) {
            // Check if response is not null
            if (response != null) {
                // A malformed body is only logged; the fields keep their previous values, and
                // onSuccess then works from those.
                try {
                    // Convert response string to JSON
                    JSONObject responseJson = new JSONObject(response);
                    // Get "success" status from response
                    if (responseJson.has("success")) {
                        couponSuccess = responseJson.getBoolean("success");
                    }
                    // Get message from response
                    if (responseJson.has("msg"))
                        couponMessage = responseJson.getString("msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The message is sorted by substring: text containing either the expired phrase or the
        // invalid phrase is shown as a warning, and anything else as info. For example, "Coupon
        // code expired today" warns and "Coupon applied" informs. Only a true success saves the
        // flag, hides the coupon button and shows the current fragment again under the current
        // header title.
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess() {

            // Show response message if not empty
            if (!couponMessage.isEmpty()) {

                // Show warning if coupon is expired or invalid
                if (couponMessage.contains("Coupon code expired") || couponMessage.contains("Coupon code invalid")) {
                    SystemUtils.showWarning(context, couponMessage);
                } else {
                    // Show success message
                    SystemUtils.showInfo(context, couponMessage);
                }
            }
            // If coupon was successfully applied
            if (couponSuccess) {
                // Save coupon success status
                MyApplication.getInstance().getPrefsManager().setLastCouponUsed(couponSuccess);

                // Hide coupon image from UI
                couponImage.setVisibility(View.GONE);

                // Refresh current fragment to update UI with coupon changes
                showFragment(currentFragment, headerText.getText().toString());
            }
        }
        // No custom headers
        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        // Form body with coupon code, request type and device id
        @Override
        public RequestBody getRequestBody() {
            // Builds a multipart form with three parts: coupen_code from the activity's couponCode
            // field as it stands when the body is built, the fixed type value reedem, and the
            // mac_id read in onStart. couponCode starts as an empty string, so it has to be
            // assigned before the request runs for a real code to go out.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("coupen_code", couponCode);
            builder.addFormDataPart("type", "reedem");
            builder.addFormDataPart("mac_id", macId);
            return builder.build();
        }
    };



// DNS list
    public RequestTask.Callback dnsCallback = new RequestTask.Callback() {
        // Shown in onStart and closed on each exit path: in onError, on a JSON failure in
        // onResponse, and at the start of onSuccess. The isShowing check skips a second dismiss.
        public ProgressDialog progressDialog;
        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(context, R.style.ProgressBarStyle);
            progressDialog.setMessage("Please wait..");
            // The dialog can't be cancelled, so the user waits until one of those paths closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Closes the dialog before the error toast, so a failed fetch does not leave the screen
        // blocked.
        @Override
        public void onError(String error, int responseCode) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onResponse(String response) {

            if (response != null) {
                try {
                    // The body is one JSON object whose keys are city names and whose values carry
                    // Primary and Secondary strings. For example,
                    // {"CityA":{"Primary":"a","Secondary":"b"}} yields one DnsApiModel with
                    // cityName CityA, primary a and secondary b, which is passed to addEntry. The
                    // order follows names(), which a JSONObject does not fix.
                    JSONObject jsonObject = new JSONObject(response);
                    for (int i = 0; i < jsonObject.length(); i++) {
                        DnsApiModel dnsModel = new DnsApiModel();
                        // Rebuilds the nested object from its text, giving a separate JSONObject.
                        // A value that is not an object, or a missing Primary or Secondary key,
                        // throws JSONException and stops the loop; entries already added are kept.
                        JSONObject dnsObject = new JSONObject(jsonObject.getJSONObject(jsonObject.names().get(i).toString()).toString());
                        dnsModel.cityName = jsonObject.names().get(i).toString();
                        dnsModel.primary = dnsObject.getString("Primary");
                        dnsModel.secondary = dnsObject.getString("Secondary");
                        MyApplication.getInstance().getPrefsManager().addEntry(context, dnsModel, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onSuccess() {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Runs only when a session DNS is selected. The check is a substring match: a selected
            // title CityA counts as present when any city name contains it, such as CityA North.
            if (MyApplication.getSessionData() != null) {
                ArrayList<DnsApiModel> dnsList = MyApplication.getInstance().getPrefsManager().getLocalEntries();
                if (dnsList != null && !dnsList.isEmpty()) {
                    boolean isSelectedDnsExists = false;
                    for (DnsApiModel dns : dnsList) {
                        if (dns.cityName.contains(MyApplication.getSessionData().dnsTitle)) {
                            isSelectedDnsExists = true;
                            break;
                        }
                    }
                    // Selected public DNS no longer in the list: clear it and disconnect
                    if (!isSelectedDnsExists && MyApplication.getSessionData().isPublic) {
                        // Clearing KEY_CURRENT_DNS and setting the title to str_select_dns
                        // together block reactivation, because the switch's click handler refuses
                        // to start while the title equals that string.
                        DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
                        prefsManager.editor.putString("KEY_CURRENT_DNS", "");
                        prefsManager.editor.commit();
                        // disconnectVpn is skipped when the switch was already off, so in that
                        // case no process is ended and no broadcast is sent.
                        if (AppFlags.isVpnActive) {
                            AppFlags.isVpnActive = false;
                            disconnectVpn(ActiveDNSActivity.this);
                        }
                        primaryDnsText.setVisibility(View.GONE);
                        secondaryDnsText.setVisibility(View.GONE);
                        dnsHeaderText.setVisibility(View.GONE);
                        dnsTitleText.setText(context.getResources().getString(R.string.str_select_dns));
                    }
                }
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


    @SuppressLint({"NewApi", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);

        // Both request callbacks and every dialog use context, so it must be set before any
        // listener or request can run.
        context = ActiveDNSActivity.this;
        couponImage = findViewById(R.id.iv_use_coupon);
        logoImage = findViewById(R.id.iv_logo);
        dnsLayout = findViewById(R.id.dns_layout);
        connectedText = findViewById(R.id.txt_connected);
        ipAddressText = findViewById(R.id.text_ip_address);
        activateText = findViewById(R.id.txt_activated_or_not);
        onOffImage = findViewById(R.id.img_on_off);
        dnsHeaderText = findViewById(R.id.txt_dns_header);
        dnsTitleText = findViewById(R.id.text_dns_title);
        primaryDnsText = findViewById(R.id.txt_primary_dns);
        secondaryDnsText = findViewById(R.id.txt_secondary_dns);
        activatedLayout = findViewById(R.id.activated_layout);
        mainActivatedLayout = findViewById(R.id.main_activated_layout);
        aboutLayout = findViewById(R.id.about_layout);
        helpLayout = findViewById(R.id.help_layout);
        shareLayout = findViewById(R.id.share_layout);
        fragmentContainer = findViewById(R.id.fragment_container);
        leftMenu = findViewById(R.id.rlLeftMenu);
        // The activity registers itself, so left menu presses arrive in onMenuItemSelected.
        leftMenu.setOnMenuItemSelectedListener(this);
        headerText = findViewById(R.id.txt_header);
        reloadImage = findViewById(R.id.iv_reload_dns);
        headerLogo = findViewById(R.id.header_logo);

        // On devices where isTvDevice() is true, the reload button, left menu and text header
        // are shown and the coupon button and logo header are hidden.
        if (MyApplication.getInstance().getPrefsManager().isTvDevice()) {
            reloadImage.setVisibility(View.VISIBLE);
            leftMenu.setVisibility(View.VISIBLE);
            couponImage.setVisibility(View.GONE);
            headerLogo.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerLogo.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
        }

        // Auto connect on launch when enabled
        if (AppFlags.isFirstLaunch && MyApplication.getInstance().getPrefsManager().isAutoConnect()) {
            // The flag is set before startVpn because startVpn only asks for VPN consent while
            // AppFlags.isVpnActive is true; with the flag false it would reset the views and warn
            // instead. isFirstLaunch is cleared in onDestroy, so a later instance of this activity
            // does not auto connect again.
            if (!AppFlags.isVpnActive) {
                if (selectedDns != null) {
                    AppFlags.isVpnActive = true;
                    activatedLayout.setSelected(true);
                    connectedText.setText(getResources().getString(R.string.str_connected));
                    connectedText.setTextColor(getResources().getColor(R.color.green_color));
                    onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_button));
                    activateText.setText(getResources().getString(R.string.str_deactivate));
                    startVpn();
                }
            }
        }
        // check if vpn is active or not then set all views settings accordingly
        if (AppFlags.isVpnActive) {
            activatedLayout.setSelected(true);
            connectedText.setText(getResources().getString(R.string.str_connected));
            connectedText.setTextColor(getResources().getColor(R.color.green_color));
            onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_button));
            activateText.setText(getResources().getString(R.string.str_deactivate));
        } else {
            activatedLayout.setSelected(false);
            connectedText.setText(getResources().getString(R.string.str_no_connected));
            connectedText.setTextColor(getResources().getColor(R.color.red_color));
            onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_on_off_button));
            activateText.setText(getResources().getString(R.string.str_activate));
        }
        // Each tap builds a new full-screen coupon dialog. The OK button is handled by
        // CouponListener, which receives this activity, the code field and the dialog.
        couponImage.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_coupon);
            final EditText edtCouponCode = dialog.findViewById(R.id.edt_coupon_code);
            Button btnOk = dialog.findViewById(R.id.btn_ok);

            btnOk.setOnClickListener(new CouponListener(ActiveDNSActivity.this,edtCouponCode,dialog));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        });
        // Show the selected DNS only when internet connection is available
        if (AppUtils.isNetworkAvailable(context)) {
            // onResume runs after onCreate and fills these same views again without the network
            // check, so the values set here are replaced on every resume.
            primaryDnsText.setVisibility(View.VISIBLE);
            secondaryDnsText.setVisibility(View.VISIBLE);
            // dnsTitle must be non-null and non-empty, since charAt(0) on an empty title throws.
            // The header letter is the first character in upper case, so a title quad shows Q. A
            // null dnsSecondaryIp would throw at equals, while an empty one hides the secondary
            // line.
            if (selectedDns != null) {
                dnsTitleText.setText(selectedDns.dnsTitle + "");
                dnsHeaderText.setVisibility(View.VISIBLE);
                dnsHeaderText.setText(selectedDns.dnsTitle.toUpperCase().charAt(0) + "");
                primaryDnsText.setText("Primary Address : " + selectedDns.dnsPrimaryIp);
                if (!selectedDns.dnsSecondaryIp.equals("")) {
                    secondaryDnsText.setText("Secondary Address :" + selectedDns.dnsSecondaryIp);
                } else {
                    secondaryDnsText.setVisibility(View.GONE);
                }
            } else {
                // GONE on devices where isTvDevice() is true, INVISIBLE otherwise so the layout
                // keeps its space.
                int visibility = MyApplication.getInstance().getPrefsManager().isTvDevice() ? View.GONE : View.INVISIBLE;
                primaryDnsText.setVisibility(visibility);
                secondaryDnsText.setVisibility(visibility);
            }
        } else {
            SystemUtils.showWarning(context, getResources().getString(R.string.str_error_no_internet_connection));
        }
        activatedLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                // The title text also marks that nothing is selected. It holds str_select_dns when
                // no DNS is chosen or when the chosen public DNS was dropped, and then the switch
                // only warns.
                if (dnsTitleText.getText().toString().equals(getResources().getString(R.string.str_select_dns))) {
                    SystemUtils.showWarning(context, "Please Select DNS.");
                } else {
                    if (!AppFlags.isVpnActive) {
                        // The flag and views switch to connected before startVpn runs; if the user
                        // refuses consent, onActivityResult puts them back.
                        AppFlags.isVpnActive = true;
                        activatedLayout.setSelected(true);
                        connectedText.setText(getResources().getString(R.string.str_connected));
                        connectedText.setTextColor(getResources().getColor(R.color.green_color));
                        onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_button));
                        activateText.setText(getResources().getString(R.string.str_deactivate));
                        if (selectedDns != null)
                            startVpn();
                        else
                            SystemUtils.showWarning(context, getResources().getString(R.string.str_something_went_wrong));

                    } else {
                        // Turning off goes through disconnectVpn, which also resets the views and
                        // the flag.
                        disconnectVpn(ActiveDNSActivity.this);
                    }
                }
            }
        });
        // Devices where isTvDevice() is true show the dashboard in this activity; others open a
        // separate activity.
        dnsLayout.setOnClickListener(view -> {
            // The dashboard is shown in place: the home layout is hidden, the fragment takes the
            // container, and the menu collapses at once with the public DNS item marked.
            if (MyApplication.getInstance().getPrefsManager().isTvDevice()) {
                mainActivatedLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                showFragment(new DashboardFragment(), context.getResources().getString(R.string.public_dns));
                closeMenuNow(ActiveDNSActivity.this, leftMenu);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(view -> showAboutDialog());
        helpLayout.setOnClickListener(view -> {
            if (appConfig != null) {
                // guarded as on the menu path: a missing or unusable URL opens nothing
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appConfig.helpUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SystemUtils.showWarning(context, getResources().getString(R.string.str_something_went_wrong));
            }
        });
        shareLayout.setOnClickListener((view) -> {
            shareApp();
        });
        // The reload button gets a handler only on TV layouts. It asks for confirmation first,
        // then fetches the list again through dnsCallback.
        if(MyApplication.getInstance().getPrefsManager().isTvDevice()) {
            logoImage.setVisibility(View.VISIBLE);
            reloadImage.setOnClickListener(view -> AppUtils.showExitDialog(context, getString(R.string.str_alert), getString(R.string.str_refresh_message), new DialogListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    dialog.dismiss();
                    // Nothing is fetched while session is null; otherwise a GET to
                    // session.publicDnsUrl runs, with dnsCallback handling progress, parsing and
                    // pruning.
                    if (session != null) {
                        new RequestTask(context, HttpMethod.GET, session.publicDnsUrl, null, dnsCallback).execute();
                    }
                }

                @Override
                public void onNegative(Dialog dialog) {
                    dialog.dismiss();
                }
            }));
        }
        // Starting D-pad focus on the switch matters to onKeyDown: a left press while
        // activated_layout has focus moves focus into the menu's home item.
        activatedLayout.requestFocus();
    }


    @SuppressLint("StaticFieldLeak")
    public void startVpn() {
        // Callers set AppFlags.isVpnActive first. VpnService.prepare returns an intent when this
        // app has not yet been granted VPN consent and null when it has. In the null case the
        // method calls onActivityResult itself with RESULT_OK, so both paths reach the same
        // service start.
        if (AppFlags.isVpnActive) {
            Intent vpnPermissionIntent = VpnService.prepare(ActiveDNSActivity.this);
            if (vpnPermissionIntent != null) {
                startActivityForResult(vpnPermissionIntent, VPN_PERMISSION_REQUEST_CODE);
            } else {
                onActivityResult(VPN_PERMISSION_REQUEST_CODE, RESULT_OK, null);
            }
        } else {
            // Reached only when the flag is off: the switch views are reset to disconnected and a
            // warning is shown, and no service is started.
            activatedLayout.setSelected(false);
            connectedText.setText(getResources().getString(R.string.str_no_connected));
            connectedText.setTextColor(getResources().getColor(R.color.red_color));
            onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_on_off_button));
            activateText.setText(getResources().getString(R.string.str_activate));
            SystemUtils.showWarning(context, getResources().getString(R.string.str_something_went_wrong));
        }
    }
    /**
     * All fragment changes on the TV layout go through here. The currentFragment set here is what
     * onKeyDown, closeMenuNow, isPublicFragmentShown and the coupon refresh read. closeMenu
     * collapses the menu after its 100 ms delay. The replace is not added to the back stack, so
     * the back key does not return to an earlier fragment, and onBackPressed shows the exit dialog
     * instead.
     */
    public void showFragment(Fragment fragment,String title) {
        mainActivatedLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        headerText.setText(title);
        closeMenu(leftMenu);
        currentFragment = fragment;
        fragmentContainer.removeAllViewsInLayout();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.disallowAddToBackStack();
        ft.commit();
    }
    @SuppressLint("SetTextI18n")
    public final void showAboutDialog() {
        // Built anew on each call and kept in aboutDialog so the logout confirmation can close it.
        // Because it can't be cancelled, the close button or a finished logout are the only ways
        // out.
        aboutDialog = new Dialog(context, R.style.ThemeDialog);
        aboutDialog.setContentView(R.layout.about_dialog);
        aboutDialog.setCancelable(false);

        TextView descriptionText = aboutDialog.findViewById(R.id.text_description);
        TextView developedText = aboutDialog.findViewById(R.id.text_developed);
        TextView nameText = aboutDialog.findViewById(R.id.text_name);
        Button okButton = aboutDialog.findViewById(R.id.btn_close);
        Button logoutButton = aboutDialog.findViewById(R.id.btn_logout);

        // Reads the config again instead of using appConfig. A missing config or a missing
        // aboutModel puts "-" in all three text fields.
        RemoteConfigModel remoteConfigModel = MyApplication.getAppConfig();
        if (remoteConfigModel != null) {
            // Logout appears only when the config enables login, device info exists, and
            // isTvDevice() is false.
            logoutButton.setVisibility(remoteConfigModel.login && MyApplication.getLoginProfile() != null && !MyApplication.getInstance().getPrefsManager().isTvDevice() ? View.VISIBLE : View.GONE);
            if (remoteConfigModel.aboutModel != null) {
                descriptionText.setText("" + remoteConfigModel.aboutModel.description);
                developedText.setText("" + remoteConfigModel.aboutModel.developed);
                nameText.setText("" + remoteConfigModel.aboutModel.appName);
            } else {
                descriptionText.setText("-");
                developedText.setText("-");
                nameText.setText("-");
            }
        } else {
            descriptionText.setText("-");
            developedText.setText("-");
            nameText.setText("-");
        }

        logoutButton.setOnClickListener(view -> {
            // Logout is refused while the VPN flag is on, so the switch has to be turned off
            // first.
            if (AppFlags.isVpnActive) {
                SystemUtils.showError(context, getResources().getString(R.string.str_logout_warning_for_activate_server));
            } else {
                AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.str_logout_warning), new DialogListener() {

                    @Override
                    public void onPositive(Dialog dialog) {
                        // A confirmed logout clears the selected DNS key, the entries behind
                        // localListEditor and the stored login detail, then opens LoginActivity.
                        // finishAffinity closes this activity and those below it in the task with
                        // the same affinity, so back cannot return here.
                        DnsStorage currentDnsPrefs = MyApplication.getInstance().getPrefsManager();
                        currentDnsPrefs.editor.putString("KEY_CURRENT_DNS", "");
                        currentDnsPrefs.editor.commit();
                        DnsStorage localListPrefs = MyApplication.getInstance().getPrefsManager();
                        localListPrefs.localListEditor.clear();
                        localListPrefs.localListEditor.commit();
                        DnsStorage loginPrefs = MyApplication.getInstance().getPrefsManager();
                        loginPrefs.editor.putString("KEY_LOGIN_DETAIL", "");
                        loginPrefs.editor.commit();
                        aboutDialog.dismiss();
                        dialog.dismiss();
                        SystemUtils.showInfo(context, getResources().getString(R.string.str_logout_successfully));
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        okButton.setOnClickListener(view -> aboutDialog.dismiss());

        // The dialog is sized to fill the screen after its content view is set and before it is
        // shown.
        aboutDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        aboutDialog.show();
    }
    @Override
    public void onMenuItemSelected(int position) {
        Fragment fragmentToShow = null;
        String titleToShow = "";

        switch (position) {
            case 11:
                leftMenu.setCurrentSelected(11);
                if (menuExpanded) {
                    titleToShow = context.getResources().getString(R.string.public_dns);
                    fragmentToShow = new DashboardFragment();
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 12:
                leftMenu.setCurrentSelected(12);
                if (menuExpanded) {
                    titleToShow = context.getResources().getString(R.string.premium_dns);
                    fragmentToShow = new ServerListFragment();
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 13:
                leftMenu.setCurrentSelected(13);
                if (menuExpanded) {
                    titleToShow = context.getResources().getString(R.string.dns_status);
                    fragmentToShow = new SettingsFragment();
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 14:
                leftMenu.setCurrentSelected(14);
                if (menuExpanded) {
                    // About and share act and then collapse the menu. They pick no fragment, so
                    // the delayed runnable shows nothing.
                    showAboutDialog();
                    closeMenu(leftMenu);
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 15:
                leftMenu.setCurrentSelected(15);
                if (menuExpanded) {
                    headerText.setText(context.getResources().getString(R.string.app_name));
                    shareApp();
                    closeMenu(leftMenu);
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 16:
                leftMenu.setCurrentSelected(16);
                if (menuExpanded) {
                    titleToShow = context.getResources().getString(R.string.app_name);
                    // The home item shows the main layout again and calls onResume directly to
                    // refresh the switch and DNS views.
                    mainActivatedLayout.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);
                    onResume();
                    closeMenu(leftMenu);
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 17:
                leftMenu.setCurrentSelected(17);
                if (menuExpanded) {
                    // The help URL opens in whatever app handles ACTION_VIEW; a parse or launch
                    // failure is only logged.
                    if (appConfig != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(appConfig.helpUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SystemUtils.showWarning(context, getResources().getString(R.string.str_something_went_wrong));
                    }
                    closeMenu(leftMenu);
                } else {
                    openMenu(leftMenu);
                }
                break;

            case 18:
                leftMenu.setCurrentSelected(18);
                if (menuExpanded) {
                    headerText.setText(context.getResources().getString(R.string.app_name));

                    // Same VPN check as the about dialog's logout button, but here LogoutListener
                    // handles the confirmation.
                    if (AppFlags.isVpnActive) {
                        SystemUtils.showError(context, getResources().getString(R.string.str_logout_warning_for_activate_server));
                    } else {
                        AppUtils.showExitDialog(context, getString(R.string.str_alert), getResources().getString(R.string.str_logout_warning), new LogoutListener(ActiveDNSActivity.this));
                    }
                    closeMenu(leftMenu);
                } else {
                    openMenu(leftMenu);
                }
                break;
        }

        transitioning = false;

        final Fragment finalFragment = fragmentToShow;
        final String finalTitle = titleToShow;

        // The fragment is shown 100 ms after the press, and only when a case picked one.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalFragment != null) {
                    showFragment(finalFragment, finalTitle);
                }
            }
        }, 100);

        // After 300 ms a new MenuFocusListener is set on the menu, replacing any earlier focus
        // listener on every press.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                leftMenu.setOnFocusChangeListener(new MenuFocusListener(ActiveDNSActivity.this));
            }
        }, 300);
    }
    /**
     * Shares a plain text message, containing the store listing address built from
     * BuildConfig.APPLICATION_ID, through a chooser. Any exception is swallowed, so a failure
     * shows nothing.
     */
    public final void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED means the user refused VPN permission, so the switch is turned back
        // off.
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                AppFlags.isVpnActive = false;
                activatedLayout.setSelected(false);
                connectedText.setText(getResources().getString(R.string.str_no_connected));
                connectedText.setTextColor(getResources().getColor(R.color.red_color));
                onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_on_off_button));
                activateText.setText(getResources().getString(R.string.str_activate));
            }

        } else {
            Intent startIntent = new Intent(context, DNSServices.class);
            startIntent.putExtra("DNSModelIntent", selectedDns);
            startService(startIntent);
        }
        // The superclass still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: super is not called, and ExitListener handles the
        // confirmation.
        AppUtils.showExitDialog(context, getString(R.string.str_alert), getString(R.string.str_exit_message), new ExitListener(ActiveDNSActivity.this));
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        // The session DNS is read again here, so a DNS picked in MainActivity or in a fragment
        // shows when the screen returns. The switch views follow AppFlags.isVpnActive, which the
        // static disconnectVpn or other code may change while this screen is away.
        super.onResume();
        // check if vpn is active or not then set all views settings accordingly
        if (AppFlags.isVpnActive) {
            activatedLayout.setSelected(true);
            connectedText.setText(getResources().getString(R.string.str_connected));
            connectedText.setTextColor(getResources().getColor(R.color.green_color));
            onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_button));
            activateText.setText(getResources().getString(R.string.str_deactivate));
        } else {
            activatedLayout.setSelected(false);
            connectedText.setText(getResources().getString(R.string.str_no_connected));
            connectedText.setTextColor(getResources().getColor(R.color.red_color));
            onOffImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_on_off_button));
            activateText.setText(getResources().getString(R.string.str_activate));
        }
        // Both lines are made visible first, so a line hidden on an earlier pass reappears when
        // the new selection has values; the branches below hide them again as needed.
        primaryDnsText.setVisibility(View.VISIBLE);
        secondaryDnsText.setVisibility(View.VISIBLE);
        selectedDns = MyApplication.getSessionData();
        if (selectedDns != null) {
            dnsTitleText.setText(selectedDns.dnsTitle + "");
            dnsHeaderText.setVisibility(View.VISIBLE);
            dnsHeaderText.setText(selectedDns.dnsTitle.toUpperCase().charAt(0) + "");
            primaryDnsText.setText("Primary Address : " + selectedDns.dnsPrimaryIp);
            if (!selectedDns.dnsSecondaryIp.equals("")) {
                secondaryDnsText.setText("Secondary Address :" + selectedDns.dnsSecondaryIp);
            } else {
                secondaryDnsText.setVisibility(View.GONE);
            }
        } else {
            // With nothing selected, TV layouts drop the lines entirely while other layouts keep
            // their space. The title goes back to str_select_dns, which blocks the switch.
            if(MyApplication.getInstance().getPrefsManager().isTvDevice()){
                primaryDnsText.setVisibility(View.GONE);
                secondaryDnsText.setVisibility(View.GONE);
            }else{
                primaryDnsText.setVisibility(View.INVISIBLE);
                secondaryDnsText.setVisibility(View.INVISIBLE);
            }
            dnsHeaderText.setVisibility(View.GONE);
            dnsTitleText.setText(context.getResources().getString(R.string.str_select_dns));
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isFirstLaunch stops the auto connect in onCreate from running again when this
        // activity is recreated, for as long as the static flag lasts.
        AppFlags.isFirstLaunch = false;

    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Up presses near the top of the dashboard or server list leave the list. From the
        // dashboard's use or remove button, focus goes to its search view; from the server list's
        // use button, it goes to the reload image.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isPublicFragmentShown() && getCurrentFocus() != null &&
                    (getCurrentFocus().getId() == R.id.btn_use ||
                    getCurrentFocus().getId() == R.id.btn_remove)) {
                // isPublicFragmentShown has just confirmed that currentFragment is a
                // DashboardFragment, which this cast relies on.
                DashboardFragment dashboardFragment = (DashboardFragment) currentFragment;
                boolean focused = false;
                DnsAdapter dnsAdapter = dashboardFragment.adapter;
                // move focus up from the first rows of the list
                if (dnsAdapter != null && dnsAdapter.selectedPosition == 0 || dnsAdapter.selectedPosition == 1) {
                    focused = dashboardFragment.searchView.requestFocus();
                }
                // Returns the requestFocus result, so this branch never reaches super.onKeyDown.
                return focused;
            }
            if (currentFragment != null && currentFragment instanceof ServerListFragment &&
                    getCurrentFocus() != null && (getCurrentFocus().getId() == R.id.btn_use)) {
                ServerListFragment serverListFragment = (ServerListFragment) currentFragment;
                ServerListAdapter serverListAdapter = serverListFragment.serverAdapter;
                // move focus to the reload button from the first rows of the list
                if (serverListAdapter != null && serverListAdapter.selectedPosition == 0 || serverListAdapter.selectedPosition == 1) {
                    return reloadImage.requestFocus();
                }
            }
        }

        // On the server list, left is left to the default handling. Elsewhere outside the
        // dashboard, a press while the switch has focus moves focus to the menu's home item. Every
        // left press still reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            if (currentFragment != null && currentFragment instanceof ServerListFragment) {
                // if current fragment is server list, ignore this
            } else {
                if (!isPublicFragmentShown()) {
                    if (getCurrentFocus() != null) {
                        if (getCurrentFocus().getId() == R.id.activated_layout) {
                            // focus in home page
                            leftMenu.findChildView(R.id.cllhome).requestFocus();
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * menuExpanded changes at once, so the next menu press already sees the collapsed state. The
     * animation starts 100 ms later, running from the menu's measured width at that moment down to
     * collapsedWidth, and GONE is passed to setupMenuExpandedUI.
     */
    public final void closeMenu(View view) {
        menuExpanded = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentValue = leftMenu.getMeasuredWidth();
                ValueAnimator valueAnimator = ValueAnimator.ofInt(currentValue, collapsedWidth);
                LeftMenuView.animateWidth(view, valueAnimator);
                leftMenu.setupMenuExpandedUI(View.GONE);
            }
        }, 100);
    }

    /**
     * Works like closeMenu in reverse: the flag is set at once, and the animation, started 100 ms
     * later, widens the menu from its measured width to expandedWidth and passes VISIBLE to
     * setupMenuExpandedUI.
     */
    public final void openMenu(View view) {
        menuExpanded = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentValue = leftMenu.getMeasuredWidth();
                ValueAnimator valueAnimator = ValueAnimator.ofInt(currentValue, expandedWidth);
                LeftMenuView.animateWidth(view, valueAnimator);
                leftMenu.setupMenuExpandedUI(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Collapses with no delay. It first makes the menu visible and marks the item that matches
     * currentFragment: 11 for the dashboard, 12 for the server list and 13 for settings, with no
     * change for anything else.
     */
    public static void closeMenuNow(ActiveDNSActivity dashboardActivity, View view) {
        dashboardActivity.leftMenu.setVisibility(View.VISIBLE);
        if (dashboardActivity.isPublicFragmentShown()) {
            dashboardActivity.leftMenu.setCurrentSelected(11);
        } else if (dashboardActivity.currentFragment != null) {
            if (dashboardActivity.currentFragment instanceof ServerListFragment) {
                dashboardActivity.leftMenu.setCurrentSelected(12);
            } else if (dashboardActivity.currentFragment instanceof SettingsFragment) {
                dashboardActivity.leftMenu.setCurrentSelected(13);
            }
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dashboardActivity.leftMenu.getMeasuredWidth(), dashboardActivity.collapsedWidth);
        LeftMenuView.animateWidth(view, valueAnimator);
        dashboardActivity.leftMenu.setupMenuExpandedUI(View.GONE);
    }
    /**
     * A null currentFragment gives false, as does any fragment other than a DashboardFragment.
     */
    public boolean isPublicFragmentShown() {
        if (currentFragment != null) {
            return currentFragment instanceof DashboardFragment;
        } else
            return false;
    }
    /**
     * Resets the switch, clears the flag, ends the process named package name plus ":service", then
     * broadcasts ACTION_DEACTIVATE.
     */
    public static void disconnectVpn(ActiveDNSActivity dashboardActivity) {
        // The views and the flag are reset before the service is stopped, so the screen shows off
        // even when no service process is found.
        dashboardActivity.activatedLayout.setSelected(false);
        dashboardActivity.connectedText.setText(dashboardActivity.getResources().getString(R.string.str_no_connected));
        dashboardActivity.connectedText.setTextColor(dashboardActivity.getResources().getColor(R.color.red_color));
        dashboardActivity.onOffImage.setImageDrawable(dashboardActivity.getResources().getDrawable(R.drawable.ic_on_off_button));
        dashboardActivity.activateText.setText(dashboardActivity.getResources().getString(R.string.str_activate));
        dashboardActivity.ipAddressText.setText("");
        AppFlags.isVpnActive = false;
        ActivityManager manager = (ActivityManager) dashboardActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first process named with the package name plus the :service suffix is killed;
        // when none is running, the loop ends without killing anything.
        for (ActivityManager.RunningAppProcessInfo running : manager.getRunningAppProcesses()) {
            if (running.processName.equals(dashboardActivity.getPackageName() + ":service")) {
                android.os.Process.killProcess(running.pid);
                break;
            }
        }
        // The broadcast goes out whether or not a process was killed.
        dashboardActivity.sendBroadcast(new Intent("ACTION_DEACTIVATE"));
    }
}
