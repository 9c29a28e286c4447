/*
 * Settings screen showing connection status, the current DNS provider and the network type. Two
 * switches control auto-boot and auto-connect, saved through the prefs manager under KEY_AUTO_BOOT
 * and KEY_AUTO_CONNECT. Values are read once in onCreateView, so the status reflects
 * AppFlags.isVpnActive at that moment and does not update while the screen is open. Each switch
 * change is written with commit at once.
 */
package app.ui.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.model.CurrentDnsModel;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

public class SettingsFragment extends Fragment {

    public TextView statusText;
    public TextView providerText;
    public Switch bootSwitch;
    public Switch connectSwitch;
    public TextView connectionTypeText;

    public Context context;
    /**
     * Session data is read when the fragment object is created, not on each onCreateView, so a
     * rebuilt view still shows that first provider.
     */
    public CurrentDnsModel config = MyApplication.getSessionData();

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        context = getContext();
        bootSwitch = root.findViewById(R.id.switch_boot);
        connectSwitch = root.findViewById(R.id.switch_connect);
        statusText = root.findViewById(R.id.text_status);
        providerText = root.findViewById(R.id.text_provider);

        connectionTypeText = root.findViewById(R.id.text_connection_type);
        if (AppFlags.isVpnActive) {
            statusText.setText(getResources().getString(R.string.str_connected));
        } else {
            statusText.setText(getResources().getString(R.string.str_disconnected));
        }
        if (config != null) {
            // The title is appended to a StringBuilder, so a null dnsTitle is shown as the text
            // "null".
            providerText.setText(new StringBuilder("").append(config.dnsTitle).toString());
        } else {
            providerText.setText("-");
        }
        // Switches are only ever set to true here; a false setting keeps the layout's default
        // state.
        if (MyApplication.getInstance().getPrefsManager().isAutoBoot()) {
            bootSwitch.setChecked(true);
        }
        if (MyApplication.getInstance().getPrefsManager().isAutoConnect()) {
            connectSwitch.setChecked(true);
        }

        // Listeners are attached after the saved states are applied, so the setChecked calls above
        // do not write back to storage.
        bootSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The switch is set to the state it already has. The value is then saved with
                // commit, which writes synchronously on the UI thread.
                bootSwitch.setChecked(isChecked);
                DnsStorage storage = MyApplication.getInstance().getPrefsManager();
                storage.editor.putBoolean("KEY_AUTO_BOOT", isChecked);
                storage.editor.commit();
            }
        });

        connectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                connectSwitch.setChecked(isChecked);
                DnsStorage storage = MyApplication.getInstance().getPrefsManager();
                storage.editor.putBoolean("KEY_AUTO_CONNECT", isChecked);
                storage.editor.commit();
            }
        });


        // The network type is turned into text the same way, so a null result would show as
        // "null".
        connectionTypeText.setText(new StringBuilder("").append(AppUtils.getNetworkType(context)).toString());
        return root;
    }

}
