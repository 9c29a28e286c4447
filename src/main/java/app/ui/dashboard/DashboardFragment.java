/*
 * Shows the user's DNS entries in a two-column grid with add and search controls. On creation,
 * saved entries from the prefs manager are used if there are any. Otherwise the public DNS list is
 * downloaded from appConfig.publicDnsUrl, parsed, stored entry by entry and then shown. The fields
 * are public and are read and changed by AddDnsClickListener, CancelDialogListener and
 * EmptyStateRunnable, so dnsEntries and adapter must stay pointed at the list on screen. An empty
 * list hides the grid, add button, search and divider, and shows the empty message.
 */
package app.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;

import app.dns.list.DnsAdapter;
import app.dns.util.SystemUtils;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;
import app.model.RemoteConfigModel;
import app.net.ssl.RequestTask;
import app.report.HttpMethod;

import com.dorvobex.dns.safe.app.MyApplication;
import com.dorvobex.dns.safe.views.SearchEditTextView;
import com.sellingteams.dns.security.R;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    public String tag = "FragmentDashboard";
    public Context context;
    public ImageView addButton;
    public View divider;
    public SearchEditTextView searchView;
    public TextView emptyText;
    public VerticalGridView dnsList;
    public DnsAdapter adapter;
    public ArrayList<DnsApiModel> dnsEntries;
    public Dialog addDialog;
    /**
     * Read once when the fragment object is built; if it is null, no download is attempted when
     * there are no saved entries.
     */
    public RemoteConfigModel appConfig = MyApplication.getAppConfig();
    /**
     * Holds the state of one download: onStart resets dnsEntries, onResponse fills it and
     * onSuccess shows it. It relies on these being called in that order.
     */
    public RequestTask.Callback dnsLoadCallback = new RequestTask.Callback() {

        // Kept between callbacks so that onSuccess, onError and the parse-failure path can all
        // close the same dialog.
        ProgressDialog progressDialog;

        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(context, R.style.ProgressBarStyle);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Starts the download with a fresh list, so parsed entries are never appended to an
            // earlier list.
            dnsEntries = new ArrayList<>();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onSuccess() {
            // An empty result leads to the empty state with add and search hidden. This includes a
            // null response, or one that failed to parse before any entry was added.
            if (dnsEntries != null && dnsEntries.size() > 0) {
                // A new adapter is built with an empty selected title, unlike the saved-entries
                // path in onCreateView, which passes the session's dnsTitle.
                adapter = new DnsAdapter(context, dnsEntries, "");
                dnsList.setAdapter(adapter);
                dnsList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                dnsList.setNumColumns(2);
                dnsList.requestFocus();
            } else {
                dnsList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.INVISIBLE);
                searchView.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.INVISIBLE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(String response) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    DnsApiModel dnsModel;
                    JSONObject innerJsonObject;
                    for (int index = 0; index < jsonObject.length(); index++) {
                        dnsModel = new DnsApiModel();
                        // Each entry is stored as soon as it is parsed, so an error part-way keeps
                        // the entries already added and stored.
                        innerJsonObject = new JSONObject(jsonObject.getJSONObject(jsonObject.names().get(index).toString()).toString());
                        dnsModel.cityName = jsonObject.names().get(index).toString();
                        dnsModel.primary = innerJsonObject.getString("Primary");
                        dnsModel.secondary = innerJsonObject.getString("Secondary");
                        dnsEntries.add(dnsModel);
                        MyApplication.getInstance().getPrefsManager().addEntry(context, dnsModel, false);
                    }
                } catch (JSONException e) {
                    // On bad JSON, only the progress dialog is closed here; entries parsed before
                    // the error stay in dnsEntries.
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void onError(String error, int statusCode) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Any error switches to the empty state and shows the error text as a warning.
            dnsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            searchView.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            SystemUtils.showWarning(context, error);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // Null headers and body: the GET is sent with nothing extra from this callback.
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // context is set here and used by the callback and the listeners, so none of them can work
        // before onCreateView has run.
        context = getContext();
        ConstraintLayout dashboardContainer = root.findViewById(R.id.constraint_layout);
        emptyText = root.findViewById(R.id.txt_no_data_found);
        divider = root.findViewById(R.id.horizontal_line);
        dnsList = root.findViewById(R.id.dns_list_vg);
        addButton = root.findViewById(R.id.iv_add_new_dns);
        searchView = root.findViewById(R.id.edt_search);
        // dnsEntries starts as an empty list, so listeners see an empty list rather than null
        // while a download is pending.
        dnsEntries = new ArrayList<>();
        // Saved entries take priority; when any exist, no download is made.
        if (MyApplication.getInstance().getPrefsManager().getLocalEntries() != null && MyApplication.getInstance().getPrefsManager().getLocalEntries().size() > 0) {
            dnsEntries = new ArrayList<>();
            dnsEntries = MyApplication.getInstance().getPrefsManager().getLocalEntries();
            if (dnsEntries != null && dnsEntries.size() > 0) {
                // With a session, its dnsTitle is given to the adapter; without one, an empty
                // title is passed.
                CurrentDnsModel dnsSession = MyApplication.getSessionData();
                if (dnsSession != null) {
                    adapter = new DnsAdapter(context, dnsEntries, dnsSession.dnsTitle);
                } else {
                    adapter = new DnsAdapter(context, dnsEntries, "");
                }
                addButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                dnsList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                dnsList.setAdapter(adapter);
                dnsList.setNumColumns(2);
                dnsList.requestFocus();
            } else {
                addButton.setVisibility(View.INVISIBLE);
                searchView.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.INVISIBLE);
                dnsList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            // This is the only path that fills dnsEntries from the network, and it runs only when
            // there are no saved entries.
            if (appConfig != null) {
                new RequestTask(context, HttpMethod.GET, appConfig.publicDnsUrl, null, dnsLoadCallback).execute();
            }
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the list already has entries; the add button is also
                // hidden whenever the list is empty.
                if (dnsEntries != null && dnsEntries.size() > 0) {
                    // Any open dialog is closed before a new one replaces it, so addDialog refers
                    // to the dialog on screen, which the confirm and cancel listeners close.
                    if (addDialog != null && addDialog.isShowing()) {
                        addDialog.dismiss();
                    }
                    addDialog = new Dialog(context, R.style.ThemeDialog);
                    addDialog.setContentView(R.layout.add_dns_dialog);
                    addDialog.setCancelable(false);
                    RelativeLayout dialogRoot = addDialog.findViewById(R.id.multi_ip_layout);
                    dialogRoot.setVisibility(View.VISIBLE);
                    EditText nameInput = addDialog.findViewById(R.id.edt_dns_name);
                    EditText primaryInput = addDialog.findViewById(R.id.edt_primary_ip);
                    EditText secondaryInput = addDialog.findViewById(R.id.edt_secondary_ip);
                    TextView cancelButton = addDialog.findViewById(R.id.btn_ip_cancel);
                    TextView confirmButton = addDialog.findViewById(R.id.btn_ip_ok);
                    confirmButton.setOnClickListener(new AddDnsClickListener(DashboardFragment.this, nameInput, primaryInput, secondaryInput));
                    cancelButton.setOnClickListener(new CancelDialogListener(DashboardFragment.this));
                    // Sizing is applied after setContentView and before show, so the dialog fills
                    // the screen.
                    addDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addDialog.show();
                }
            }
        });
        // Search events go to DashboardSearchListener, which keeps a reference back to this
        // fragment.
        searchView.setSearchListener(new DashboardSearchListener(DashboardFragment.this));
        return root;
    }
}
