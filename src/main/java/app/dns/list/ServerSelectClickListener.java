/*
 * Handles a tap on a server row outside TV mode. If the VPN flag is set and the session's title
 * equals this item's title, it shows an already-activated error. Otherwise it passes the item,
 * holder and position to the adapter's listener, if one is set.
 */
package app.dns.list;

import android.view.View;

import app.dns.util.AppFlags;
import app.dns.util.SystemUtils;
import app.model.RemoteConfigModel;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

/**
 * Click listener for server list rows.
 */
public class ServerSelectClickListener implements View.OnClickListener {
    public final ServerListAdapter adapter;
    public final RemoteConfigModel.PrivateDnsModel item;
    public final ServerListAdapter.ServerViewHolder holder;
    public final int position;

    /**
     * Constructor.
     *
     * @param adapter Adapter instance
     * @param item    Clicked item
     * @param holder  ViewHolder
     * @param position Item position
     */
    public ServerSelectClickListener(ServerListAdapter adapter, RemoteConfigModel.PrivateDnsModel item, ServerListAdapter.ServerViewHolder holder, int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // When the flag is set, the session must exist, because its dnsTitle is read without a
        // null check; item.title must be non-null as well.
        if (AppFlags.isVpnActive && item.title.equals(MyApplication.getSessionData().dnsTitle)) {
            SystemUtils.showError(adapter.context, adapter.context.getResources().getString(R.string.alert_already_activated));
        } else if (adapter.listener != null) {
            adapter.listener.onSelect(item, holder, position);
        }
    }
}
