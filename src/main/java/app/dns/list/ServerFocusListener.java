package app.dns.list;

import android.view.View;

/**
 * Focus listener for server selection items.
 */
public class ServerFocusListener implements View.OnFocusChangeListener {
    public final ServerListAdapter adapter;
    public final int position;

    /**
     * Constructor.
     *
     * @param adapter  Adapter instance
     * @param position Item position
     */
    public ServerFocusListener(ServerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This records the position on both gaining and losing focus, so the value is the last row
        // whose focus changed.
        adapter.selectedPosition = position;
    }
}
