/*
 * Deletes a DNS list entry after the user confirms in a dialog. The dialog message and its
 * positive action are chosen before it opens: if the VPN flag is off, no session exists, or the
 * session names a different entry, the entry is just deleted. Otherwise the user is asked to
 * disconnect: confirming calls DnsAdapter.disconnect, clears the VPN flag and the KEY_CURRENT_DNS
 * preference, then deletes. Both paths remove the stored entry by cityName through the prefs
 * manager and remove the row at the captured position from owner.dnsList, then notify the adapter.
 */
package app.dns.list;

import android.app.Dialog;
import android.view.View;

import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;
import app.listener.DialogListener;
import app.model.DnsApiModel;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

/**
 * Click listener for deleting a DNS server.
 */
public class ServerDeleteClickListener implements View.OnClickListener {
    public final DnsAdapter owner;
    public final DnsApiModel item;
    /**
     * The row index captured at bind time; it is the index removed from owner.dnsList when the
     * user confirms.
     */
    public final int position;

    /**
     * Constructor.
     *
     * @param owner   Adapter instance
     * @param item    Clicked item
     * @param position Item position
     */
    public ServerDeleteClickListener(DnsAdapter owner, DnsApiModel item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Set default values for dialog
        String dialogTitle = owner.context.getResources().getString(R.string.str_alert);
        String dialogMessage = owner.context.getResources().getString(R.string.str_you_sure_you_want_to_delete_this_server);
        DialogListener dialogListener;

        // Deleting the server that is currently connected also disconnects it
        if (!AppFlags.isVpnActive || (MyApplication.getSessionData() == null || !MyApplication.getSessionData().dnsTitle.equals(item.cityName))) {
            dialogListener = new DialogListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    MyApplication.getInstance().getPrefsManager().removeEntry(owner.context, item.cityName);
                    // The in-memory list is changed directly, so the adapter sees the removal
                    // through the notify calls that follow.
                    owner.dnsList.remove(position);
                    owner.notifyItemRemoved(position);
                    // Rows after the removed one shift down by one, so their bound positions are
                    // refreshed; the full notifyDataSetChanged then rebinds every row.
                    owner.notifyItemRangeChanged(position, owner.dnsList.size());
                    owner.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                public void onNegative(Dialog dialog) {
                    dialog.dismiss();
                }
            };

        } else {
            // The title is the same as the default; only the message changes on this path.
            dialogTitle = owner.context.getResources().getString(R.string.str_alert);
            dialogMessage = owner.context.getResources().getString(R.string.str_you_sure_you_want_to_disconnect_this_server);

            dialogListener = new DialogListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    // Disconnect runs before any stored data is removed, and the flag is cleared
                    // right after.
                    DnsAdapter.disconnect(owner, owner.context);
                    AppFlags.isVpnActive = false;
                    MyApplication.getInstance().getPrefsManager().removeEntry(owner.context, item.cityName);
                    DnsStorage prefs = MyApplication.getInstance().getPrefsManager();
                    // The stored current DNS is set to an empty string rather than removed, and
                    // commit writes the change.
                    prefs.editor.putString("KEY_CURRENT_DNS", "");
                    prefs.editor.commit();
                    owner.dnsList.remove(position);
                    owner.notifyItemRemoved(position);
                    owner.notifyItemRangeChanged(position, owner.dnsList.size());
                    owner.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                public void onNegative(Dialog dialog) {
                    dialog.dismiss();
                }
            };
        }
        // One dialog call serves both paths, with the message and listener chosen above.
        AppUtils.showExitDialog(owner.context, dialogTitle, dialogMessage, dialogListener);
    }
}
