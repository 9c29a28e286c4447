package app.dns.list;

import android.view.View;

/**
 * Click listener for focusing on DNS list items.
 */
public class ItemFocusClickListener implements View.OnClickListener {
    public final DnsAdapter owner;
    public final int position;
    public final DnsAdapter.ViewHolder holder;

    /**
     * Constructor.
     *
     * @param owner   Adapter instance
     * @param position Item position
     * @param holder  ViewHolder instance
     */
    public ItemFocusClickListener(DnsAdapter owner, int position, DnsAdapter.ViewHolder holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The whole list is refreshed so the clicked row expands (or collapses). Focus then moves
        // to the use button.
        owner.expandedPosition = position;
        owner.notifyDataSetChanged();
        holder.useButton.requestFocus();
    }
}
