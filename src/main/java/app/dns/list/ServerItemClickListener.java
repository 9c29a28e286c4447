package app.dns.list;

import android.view.View;

import app.model.RemoteConfigModel;

/**
 * Click listener for a server's use button.
 */
public class ServerItemClickListener implements View.OnClickListener {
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
    public ServerItemClickListener(ServerListAdapter adapter, RemoteConfigModel.PrivateDnsModel item, ServerListAdapter.ServerViewHolder holder, int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Unlike the row click, this does not check whether the server is already active. Clicks
        // are dropped while no listener is set.
        if (adapter.listener != null) {
            adapter.listener.onSelect(item, holder, position);
        }
    }
}
