package app.dns.list;

import android.view.View;

/**
 * Focus listener for DNS list items.
 */
public class ItemFocusListener implements View.OnFocusChangeListener {
    public final DnsAdapter owner;
    public final int position;

    /**
     * Constructor.
     *
     * @param owner   Adapter instance
     * @param position Item position
     */
    public ItemFocusListener(DnsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This runs on both focus gain and focus loss, so the field ends up as the last row whose
        // focus changed.
        owner.selectedPosition = position;
    }
}
