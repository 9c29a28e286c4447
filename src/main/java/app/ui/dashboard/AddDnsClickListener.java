/*
 * Validates the add-DNS dialog's name, primary and secondary fields. When all of them pass, it
 * appends the new entry to the dashboard's list, stores it through the prefs manager and refreshes
 * the shared DnsAdapter. Checks run in field order and stop at the first failure, which is shown
 * as an error on that field. Names must be unique: an entry whose cityName equals the new one is
 * rejected with an error toast, and the dialog stays open.
 */
package app.ui.dashboard;

import android.view.View;
import android.widget.EditText;

import app.dns.list.DnsAdapter;
import app.dns.util.SystemUtils;
import app.model.DnsApiModel;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import java.util.ArrayList;

public class AddDnsClickListener implements View.OnClickListener {

    public final DashboardFragment fragment;
    public final EditText nameInput;
    public final EditText primaryInput;
    public final EditText secondaryInput;

    public AddDnsClickListener(DashboardFragment fragment, EditText nameInput, EditText primaryInput, EditText secondaryInput) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
    }

    @Override
    public void onClick(View v) {
        // The name field is the default target, so an empty name needs no reassignment of target.
        EditText target = nameInput;
        String message = null;
        if (nameInput.getText().toString().isEmpty()) {
            message = fragment.getString(R.string.str_enter_name);
        } else if (primaryInput.getText().toString().isEmpty()) {
            target = primaryInput;
            message = fragment.getString(R.string.str_enter_primary_ip_address);
        } else if (!primaryInput.getText().toString().matches("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
            target = primaryInput;
            message = fragment.getString(R.string.str_enter_valid_primary_ip_address);
        } else if (secondaryInput.getText().toString().isEmpty()) {
            // A secondary address is required; an empty one is rejected before its format is
            // checked with the same pattern.
            target = secondaryInput;
            message = fragment.getString(R.string.str_enter_secondary_ip_address);
        } else if (!secondaryInput.getText().toString().matches("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
            target = secondaryInput;
            message = fragment.getString(R.string.str_enter_valid_secondary_ip_address);
        }
        // message stays null only when every check above passed.
        if (message != null) {
            target.setError(message);
        } else {
            // The duplicate check below compares cityName values only, using case-sensitive
            // equals. "Home" and "home" can both be added, and primary or secondary addresses may
            // repeat.
            DnsApiModel dnsModel = new DnsApiModel(nameInput.getText().toString(), primaryInput.getText().toString(), secondaryInput.getText().toString());
            boolean isAlreadyExist = false;
            ArrayList<DnsApiModel> dnsEntries = fragment.dnsEntries;
            if (dnsEntries != null && !dnsEntries.isEmpty()) {
                for (DnsApiModel model : dnsEntries) {
                    if (model.cityName.equals(dnsModel.cityName)) {
                        isAlreadyExist = true;
                        break;
                    }
                }
            }
            if (isAlreadyExist) {
                SystemUtils.showError(fragment.context, fragment.getResources().getString(R.string.str_already_exist));
            } else {
                // Adds to the same list the adapter is given below, then stores the entry through
                // the prefs manager.
                fragment.dnsEntries.add(dnsModel);
                MyApplication.getInstance().getPrefsManager().addEntry(fragment.context, dnsModel, false);
                // Without an adapter, the views are left unchanged and no success toast appears,
                // but the entry is still stored and the dialog still closed.
                if (fragment.adapter != null) {
                    fragment.emptyText.setVisibility(View.GONE);
                    fragment.dnsList.setVisibility(View.VISIBLE);
                    DnsAdapter adapter = fragment.adapter;
                    // The adapter is pointed at the fragment's list before notifyDataSetChanged so
                    // that it redraws with the new entry.
                    adapter.context = fragment.context;
                    adapter.dnsList = fragment.dnsEntries;
                    adapter.notifyDataSetChanged();
                    SystemUtils.showInfo(fragment.context, fragment.getString(R.string.str_successfulyy_added));
                }
                fragment.addDialog.dismiss();
            }
        }
    }
}
