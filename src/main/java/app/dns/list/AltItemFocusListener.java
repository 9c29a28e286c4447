package app.dns.list;

import android.view.View;

/**
 * Second focus listener for DNS list items.
 */
public class AltItemFocusListener implements View.OnFocusChangeListener {
    public final DnsAdapter owner;
    public final int position;

    /**
     * Constructor.
     *
     * @param owner   Adapter instance
     * @param position Item position
     */
    public AltItemFocusListener(DnsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This is the same as ItemFocusListener: the position is stored regardless of the focus
        // direction.
        owner.selectedPosition = position;
    }
}
