/*
 * Handles a row's remove button by asking for confirmation before anything changes. If the VPN
 * flag is set and the session's dnsTitle equals this server's city name, the dialog asks about
 * disconnecting. Confirming disconnects, clears the flag, blanks KEY_CURRENT_DNS, and then deletes
 * the entry. Otherwise the dialog asks about deletion and confirming only deletes. Both paths
 * remove the entry from storage and from the adapter list at the position captured at bind time.
 */
package app.dns.list;

import android.app.Dialog;
import android.view.View;

import app.listener.DialogListener;
import app.model.DnsApiModel;
import app.dns.storage.DnsStorage;
import app.dns.util.AppFlags;
import app.dns.util.AppUtils;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

public class ServerRemoveListener implements View.OnClickListener {
    public final DnsApiModel dnsServer;
    public final DnsAdapter adapter;
    public final int position;

    public ServerRemoveListener(DnsAdapter adapter, DnsApiModel server, int position) {
        this.dnsServer = server;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String title, msg;
        title = adapter.context.getResources().getString(R.string.str_alert);
        // Session data is null-checked before dnsTitle is read, and dnsTitle itself must be
        // non-null.
        if (AppFlags.isVpnActive && MyApplication.getSessionData() != null && MyApplication.getSessionData().dnsTitle.equals(dnsServer.cityName)) {
            msg = adapter.context.getResources().getString(R.string.str_you_sure_you_want_to_disconnect_this_server);
            AppUtils.showExitDialog(adapter.context, title, msg, new DialogListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    // The disconnect is done before the flag is cleared and the stored entry
                    // removed.
                    DnsAdapter.disconnect(adapter, adapter.context);
                    AppFlags.isVpnActive = false;
                    DnsStorage storage = MyApplication.getInstance().getPrefsManager();
                    storage.editor.putString("KEY_CURRENT_DNS", "");
                    // commit writes synchronously, so the blank current DNS is saved before the
                    // dialog closes.
                    storage.editor.commit();
                    MyApplication.getInstance().getPrefsManager().removeEntry(adapter.context, dnsServer.cityName);
                    // This uses the bind-time index. With three rows, removing index 0 shifts the
                    // others down, and a stale listener for old index 2 would point past the end.
                    // notifyDataSetChanged below rebinds all rows so they capture fresh positions.
                    adapter.dnsList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.dnsList.size());
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                public void onNegative(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            msg = adapter.context.getResources().getString(R.string.str_you_sure_you_want_to_delete_this_server);
            AppUtils.showExitDialog(adapter.context, title, msg, new DialogListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    // A plain delete does not touch the VPN flag or KEY_CURRENT_DNS.
                    MyApplication.getInstance().getPrefsManager().removeEntry(adapter.context, dnsServer.cityName);
                    adapter.dnsList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.dnsList.size());
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                public void onNegative(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }
}
