/*
 * Lists public DNS servers, taken from local storage when any are stored and otherwise fetched
 * from the configured URL through fetchCallback, which parses, stores and shows them. The add
 * button opens a form dialog whose confirm button hands the name and IP fields to
 * DnsEntrySaveListener. The back action closes an open dialog before it leaves the screen.
 */
package com.dorvobex.dns.safe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.dns.main.core.billing.DialogCancelClickListener;
import app.billing.DnsEntrySaveListener;
import app.billing.SubscribeActivity;
import app.dns.list.DnsAdapter;
import app.model.CurrentDnsModel;
import app.model.DnsApiModel;
import app.model.RemoteConfigModel;
import app.net.ssl.RequestTask;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicDNSActivity extends SubscribeActivity {

    public Context context;
    public ImageView backButton, addButton;
    public TextView headerText, noDataText;
    public RecyclerView serverList;
    /**
     * Backs the adapter; replaced by the stored list on create, or emptied in
     * fetchCallback.onStart and refilled by onResponse.
     */
    public ArrayList<DnsApiModel> dnsServers;
    public DnsAdapter serverAdapter;
    public Dialog addDialog;
    /**
     * When this is null and storage is empty, no fetch is made and the views keep their layout
     * visibility.
     */
    public RemoteConfigModel appConfig = MyApplication.getAppConfig();

    @Override
    public void onBackPressed() {
        // A showing add dialog takes the first back press, so leaving the screen needs a second
        // press.
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashborad_mobile_activity);
        context = this;
        dnsServers = new ArrayList<>();
        ConstraintLayout layoutList = findViewById(R.id.main_layout);
        noDataText = findViewById(R.id.txt_no_data_found);
        serverList = findViewById(R.id.server_list_rcy);
        headerText = findViewById(R.id.txt_header);
        backButton = findViewById(R.id.iv_back);
        addButton = findViewById(R.id.iv_add_dns);


        backButton.setVisibility(View.VISIBLE);
        headerText.setText(getResources().getString(R.string.public_dns));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any dialog still showing is closed before addDialog is replaced, so the field
                // always refers to the dialog on screen.
                if (addDialog != null && addDialog.isShowing()) {
                    addDialog.dismiss();
                }
                addDialog = new Dialog(context, R.style.ThemeDialog);
                addDialog.setContentView(R.layout.add_dns_dialog);
                // With cancel disabled, the dialog does not close on its own cancel gestures; its
                // cancel button and the activity's back handling close it.
                addDialog.setCancelable(false);
                RelativeLayout multiIpLayout = addDialog.findViewById(R.id.multi_ip_layout);
                multiIpLayout.setVisibility(View.VISIBLE);
                EditText dns_name = addDialog.findViewById(R.id.edt_dns_name);
                EditText primaryIp = addDialog.findViewById(R.id.edt_primary_ip);
                EditText secondaryIp = addDialog.findViewById(R.id.edt_secondary_ip);
                // The IP fields accept only digits and dots; nothing here checks the address
                // shape, so input such as "1..2" can be typed.
                DigitsKeyListener ipKeyListener = DigitsKeyListener.getInstance("0123456789" + ".");
                primaryIp.setKeyListener(ipKeyListener);
                secondaryIp.setKeyListener(ipKeyListener);
                TextView cancelButton = addDialog.findViewById(R.id.btn_ip_cancel);
                TextView confirmButton = addDialog.findViewById(R.id.btn_ip_ok);
                // The save listener receives the three fields themselves, so it reads their text
                // at the moment of the click.
                confirmButton.setOnClickListener(new DnsEntrySaveListener(PublicDNSActivity.this, dns_name, primaryIp, secondaryIp));
                cancelButton.setOnClickListener(new DialogCancelClickListener(PublicDNSActivity.this));
                addDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addDialog.show();
            }
        });
        if (MyApplication.getInstance().getPrefsManager().getLocalEntries() != null && MyApplication.getInstance().getPrefsManager().getLocalEntries().size() > 0) {
            dnsServers = new ArrayList<>();
            dnsServers = MyApplication.getInstance().getPrefsManager().getLocalEntries();
            if (dnsServers != null && dnsServers.size() > 0) {
                CurrentDnsModel currentDnsModel = MyApplication.getSessionData();
                if(currentDnsModel!=null){
                    // The session's DNS title is passed so the adapter can mark the active server;
                    // with no session an empty title is passed.
                    serverAdapter = new DnsAdapter(context, dnsServers, currentDnsModel.dnsTitle);
                }else {
                    serverAdapter = new DnsAdapter(context, dnsServers,"");
                }

                // The add button is shown only alongside a non-empty list, both here and after a
                // fetch.
                addButton.setVisibility(View.VISIBLE);
                serverList.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                serverList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                serverList.setAdapter(serverAdapter);
                serverList.requestFocus();
            } else {
                addButton.setVisibility(View.GONE);
                serverList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }else {
            if (appConfig != null) {
                RequestTask fetchServerList = new RequestTask(context, app.report.HttpMethod.GET, appConfig.publicDnsUrl, null, fetchCallback);
                fetchServerList.execute();

            }
        }
    }
    @Override
    public void onStart () {
        super.onStart();
    }

    @Override
    public void onStop () {
        super.onStop();
    }


    /**
     * onStart resets dnsServers so onResponse appends into a fresh list, and onSuccess binds that
     * list to the view.
     */
    public RequestTask.Callback fetchCallback = new RequestTask.Callback() {
        public ProgressDialog progressDialog;

        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(context, R.style.ProgressBarStyle);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            dnsServers = new ArrayList<>();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onSuccess() {
            // An empty result hides the add button and the list and shows the no-data text.
            if (dnsServers != null && dnsServers.size() > 0) {
                addButton.setVisibility(View.VISIBLE);
                // The adapter gets an empty current title here, so no server is marked active
                // after a fetch.
                serverAdapter = new DnsAdapter(context, dnsServers,"");
                serverList.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                serverList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                serverList.setAdapter(serverAdapter);
                serverList.requestFocus();
            } else {
                addButton.setVisibility(View.GONE);
                serverList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(String response) {
            // Same response format as the home screen's refetch: each city key becomes an entry
            // that is both added to dnsServers and stored with the flag false.
            if (response != null) {
                try {
                    JSONObject citiesJson = new JSONObject(response);

                    for (int i = 0; i < citiesJson.length(); i++) {
                        DnsApiModel dnsEntry = new DnsApiModel();

                        JSONObject jsonObj = citiesJson.getJSONObject(citiesJson.names().get(i).toString());
                        JSONObject dnsObject = new JSONObject(jsonObj.toString());

                        dnsEntry.cityName = citiesJson.names().get(i).toString();
                        dnsEntry.primary = dnsObject.getString("Primary");
                        dnsEntry.secondary = dnsObject.getString("Secondary");
                        dnsServers.add(dnsEntry);
                        MyApplication.getInstance().getPrefsManager().addEntry(context, dnsEntry, false);
                    }

                } catch (JSONException e) {
                    // A parse failure closes the progress dialog but keeps entries added before
                    // the failing city, which onSuccess then binds if it is called.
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
            // Any request error shows the no-data state and hides the add button.
            addButton.setVisibility(View.GONE);
            serverList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);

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
