package app.dns.list;

import android.view.View;

/**
 * Focus listener for server selection items.
 */
public class ServerFocusListener implements View.OnFocusChangeListener {
    public final ServerListAdapter holder;
    public final int position;

    /**
     * Constructor.
     *
     * @param holder  Adapter instance
     * @param position Item position
     */
    public ServerFocusListener(ServerListAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // This records the position on both gaining and losing focus, so the value is the last row
        // whose focus changed.
        holder.selectedPosition = position;
    }
}
