/*
 * Validates the add-DNS form and, on success, appends a new DnsApiModel to the activity's server
 * list, saves it through the prefs manager and refreshes the list view. Fields are checked in the
 * order name, primary IP, secondary IP. The first failing field gets an error on its input and the
 * click ends there, so later fields show no error.
 */
package app.billing;

import android.view.View;
import android.widget.EditText;

import app.model.DnsApiModel;
import app.dns.util.SystemUtils;
import com.dorvobex.dns.safe.activity.PublicDNSActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

public class DnsEntrySaveListener implements View.OnClickListener {
    private final PublicDNSActivity activity;
    private final EditText nameInput;
    private final EditText primaryIpInput;
    private final EditText secondaryIpInput;

    public DnsEntrySaveListener(PublicDNSActivity publicDNSActivity, EditText nameInput, EditText primaryIpInput, EditText secondaryIpInput) {
        this.activity = publicDNSActivity;
        this.nameInput = nameInput;
        this.primaryIpInput = primaryIpInput;
        this.secondaryIpInput = secondaryIpInput;
    }
    @Override
    public void onClick(View view) {
        String errorMessage;

        if (!nameInput.getText().toString().isEmpty()) {
            if (!primaryIpInput.getText().toString().isEmpty()) {
                // The pattern accepts a dotted IPv4 address with each part from 0 to 255: the
                // first branch covers 0 to 199, 2[0-4] plus a digit covers 200 to 249, and 25[0-5]
                // covers 250 to 255. A part of 256 matches no branch, so the whole input is
                // refused, while a part with leading zeros such as 010 is accepted.
                if (primaryIpInput.getText().toString().matches("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    if (!secondaryIpInput.getText().toString().isEmpty()) {
                        if (secondaryIpInput.getText().toString().matches("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {

                            // Duplicates are found by comparing cityName only, so two entries with
                            // the same IPs but different cityName values are both accepted.
                            boolean isExist = false;

                            DnsApiModel model = new DnsApiModel(nameInput.getText().toString(), primaryIpInput.getText().toString(), secondaryIpInput.getText().toString());

                            if (activity.dnsServers != null && !activity.dnsServers.isEmpty()) {
                                for (DnsApiModel server : activity.dnsServers) {
                                    if (server.cityName.equals(model.cityName)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }

                            if (!isExist) {

                                // The entry is added to the in-memory list and saved before the
                                // view is touched, so it is kept even when serverAdapter is null.
                                activity.dnsServers.add(model);

                                MyApplication.getInstance().getPrefsManager().addEntry(activity.context, model, false);
                                if (activity.serverAdapter != null) {
                                    activity.noDataText.setVisibility(View.GONE);
                                    activity.serverList.setVisibility(View.VISIBLE);

                                    // The adapter is pointed at the activity's context and list
                                    // before notifyDataSetChanged, so it redraws from the list
                                    // that now holds the new entry.
                                    activity.serverAdapter.context = activity.context;
                                    activity.serverAdapter.dnsList = activity.dnsServers;

                                    SystemUtils.showInfo(activity.context, activity.getString(R.string.str_successfulyy_added));
                                    activity.serverAdapter.notifyDataSetChanged();
                                }
                                // After a successful add, the dialog closes whether or not the
                                // adapter existed; on a duplicate it stays open with the error
                                // toast.
                                activity.addDialog.dismiss();
                            } else {
                                SystemUtils.showError(activity.context, activity.getResources().getString(R.string.str_already_exist));
                            }
                            return;
                        }
                        errorMessage = activity.getString(R.string.str_enter_valid_secondary_ip_address);
                        secondaryIpInput.setError(errorMessage);
                        return;
                    }
                    errorMessage = activity.getString(R.string.str_enter_secondary_ip_address);
                    secondaryIpInput.setError(errorMessage);
                    return;
                }
                errorMessage = activity.getString(R.string.str_enter_valid_primary_ip_address);
                primaryIpInput.setError(errorMessage);
                return;
            }
            errorMessage = activity.getString(R.string.str_enter_primary_ip_address);
            primaryIpInput.setError(errorMessage);
            return;
        }

        errorMessage = activity.getString(R.string.str_enter_name);
        nameInput.setError(errorMessage);
    }
}
