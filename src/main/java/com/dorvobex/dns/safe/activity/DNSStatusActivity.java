package com.dorvobex.dns.safe.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.billing.SubscribeActivity;
import app.model.CurrentDnsModel;
import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;

public class DNSStatusActivity extends SubscribeActivity {
    //global declaration
    public Context context;
    public Switch bootSwitch, connectSwitch;
    public TextView statusText, providerText,headerText;
    public TextView connectionTypeText;
    public ImageView backButton;
    public CurrentDnsModel dnsProfile;

    /**
     * A constructor that initializes the dnsProfile.
     */
    public DNSStatusActivity() {
        dnsProfile = MyApplication.getSessionData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Initialize the UI and set the data for the switches and textviews.
     *
     * @param savedInstanceState Bundle from the activity lifecycle.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_mobile_activity);

        context = this;

        bootSwitch = findViewById(R.id.switch_boot);
        connectSwitch = findViewById(R.id.switch_connect);


        statusText = findViewById(R.id.text_status);
        providerText = findViewById(R.id.text_provider);
        connectionTypeText = findViewById(R.id.text_connection_type);

        backButton=findViewById(R.id.iv_back);

        headerText=findViewById(R.id.txt_header);
        headerText.setText(context.getResources().getString(R.string.dns_status));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (MyApplication.getInstance().getPrefsManager().isAutoBoot()) {
            bootSwitch.setChecked(true);
        }
        if (MyApplication.getInstance().getPrefsManager().isAutoConnect()) {
            connectSwitch.setChecked(true);
        }


        /*
        * A listener to the bootswitch so that when the user toggles it it will change the value of the boolean stored in the DNS storage.
        * */


        bootSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bootSwitch.setChecked(b);
                DnsStorage prefs = MyApplication.getInstance().getPrefsManager();
                prefs.editor.putBoolean("KEY_AUTO_BOOT", b);
                prefs.editor.commit();

            }
        });
        /*
         * A listener to the connectswitch so that when the user toggles it it will change the value of the boolean stored in the DNS storage.
         * */

        connectSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                connectSwitch.setChecked(b);
                DnsStorage prefs = MyApplication.getInstance().getPrefsManager();
                prefs.editor.putBoolean("KEY_AUTO_CONNECT", b);
                prefs.editor.commit();

            }
        });


        /*
        * Set the strings for the views.
        * */

        statusText.setText(AppFlags.isVpnActive ? getResources().getString(R.string.str_connected) : getResources().getString(R.string.str_disconnected));
        providerText.setText(dnsProfile != null ? "" + dnsProfile.dnsTitle : "-");
        connectionTypeText.setText("" + AppUtils.getNetworkType(context));


    }
}
