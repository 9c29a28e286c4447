package com.dorvobex.dns.safe.activity;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import app.billing.SubscribeActivity;
import app.dns.storage.DnsStorage;

public class DetectDeviceTypeActivity extends SubscribeActivity {

    //global declarations
    public RadioGroup typeGroup;
    public RadioButton tvButton,mobileButton;
    public String deviceType;
    public TextView descText;
    public ImageView nextButton;

    /**
     * This constructor initializes the deviceType variable to an empty string.
     */
    public DetectDeviceTypeActivity() {
        deviceType = "";
    }

    /**
     * Sets the deviceType variable based on whether the device is a TV or a mobile device.
     * Sets the text of the descText TextView based on the type of device.
     * Listens for changes to the typeGroup RadioGroup and changes the deviceType variable based on the user's selection.
     * When the nextButton ImageView is clicked, stores the device type flag and name in the DnsStorage,
     * then starts the LoginActivity if a login is still needed, otherwise the ActiveDNSActivity.
     * @param savedInstanceState The saved instance state Bundle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detect_device_activity);

        ConstraintLayout layout = findViewById(R.id.layout_device_detect);

        descText = findViewById(R.id.txt_device_detect_desc);
        typeGroup = findViewById(R.id.radioGroup);

        nextButton = findViewById(R.id.btn_next);
        tvButton = findViewById(R.id.rd_tv);
        mobileButton = findViewById(R.id.rd_mobile);

        /*
        * check the type of device and preselect "TV" or "Mobile" based on it
        * */

        UiModeManager uiModeManager = (UiModeManager)
                getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                || getPackageManager().hasSystemFeature(PackageManager.
                FEATURE_LEANBACK)) {
            tvButton.setChecked(true);
            mobileButton.setChecked(false);
            deviceType = "TV";
            descText.setText(getResources().getString(R.string.device_type_tv_desc));
        } else {
            tvButton.setChecked(false);
            mobileButton.setChecked(true);
            deviceType = "Mobile";
            descText.setText(getResources().getString(R.string.device_type_mobile_desc));
        }


        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton bt=radioGroup.findViewById(i);
                deviceType = bt.getText().toString();
                radioGroup.check(i);
            }
        });

        /*
        * when next button is clicked the selected type is stored in the preferences and the login screen or ActiveDNSActivity is opened
        * */

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deviceType.isEmpty()) {
                    DnsStorage typePrefs;
                    boolean isTv;
                    if (deviceType.equalsIgnoreCase("TV")) {
                        typePrefs = MyApplication.getInstance().getPrefsManager();
                        isTv = true;

                    } else {
                        typePrefs = MyApplication.getInstance().getPrefsManager();
                        isTv = false;

                    }
                    typePrefs.editor.putBoolean("KEY_DEVICE_TYPE", isTv);
                    typePrefs.editor.commit();
                    DnsStorage namePrefs = MyApplication.getInstance().getPrefsManager();
                    namePrefs.editor.putString("KEY_DEVICE_TYPE_NAME", deviceType);
                    namePrefs.editor.commit();

                    Runnable next;
                    if (session.login && (session.loginMode.equalsIgnoreCase("Xtream") || session.loginMode.equalsIgnoreCase("Xstream") || session.loginMode.equalsIgnoreCase("CodeLogin")) && (MyApplication.getInstance().getPrefsManager().getLoginDetail() != null && MyApplication.getInstance().getPrefsManager().getLoginDetail().isEmpty())) {
                        next = new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(activity, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        };
                    } else {
                        next = new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(activity, ActiveDNSActivity.class);
                                startActivity(i);
                                finish();
                            }
                        };
                    }
                    new Handler().postDelayed(next, 700);
                }

            }
        });

    }

}
