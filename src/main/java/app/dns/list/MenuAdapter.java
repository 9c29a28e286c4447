/*
 * Binds a list of ParcelableModel entries into menu_items rows, loading each MenuItemModel's icon
 * with Glide and showing its display name. Row 0 works as a connection status row, showing
 * connected or disconnected from AppFlags.isVpnActive. Every other row shows an active label only
 * when that flag is set and currentDns contains the row's display name. Each row gets a
 * MenuClickListener, which hands the item and position to the MenuItemListener if one is set.
 */
package app.dns.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dns.util.AppFlags;
import app.model.MenuItemModel;
import app.model.ParcelableModel;

import com.bumptech.glide.Glide;
import com.sellingteams.dns.security.R;

import java.util.List;

/**
 * Adapter for displaying menu items.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    public Context context;
    public List<ParcelableModel> items;
    /**
     * Compared by substring against each row's display name, so it must not be null when the VPN
     * flag is set.
     */
    public String currentDns;
    /**
     * May be null, in which case row clicks do nothing.
     */
    public MenuItemListener listener;

    /**
     * Listener interface for menu item clicks.
     */
    public interface MenuItemListener {
        /**
         * Receives the clicked item together with its adapter position.
         */
        void onMenuItemClick(MenuItemModel item, int position);
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param items   Menu items list
     * @param currentDns Current selected DNS server
     * @param isConnected Unused
     * @param listener Item click listener
     */
    public MenuAdapter(Context context, List<ParcelableModel> items, String currentDns, boolean isConnected, MenuItemListener listener) {
        this.context = context;
        this.items = items;
        this.currentDns = currentDns;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_items, parent, false);
        return new MenuViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Entries that are not MenuItemModel are left without icon, name or labels but still get a
        // click listener below.
        ParcelableModel item = items.get(position);
        if (item instanceof MenuItemModel) {
            MenuItemModel menuItem = (MenuItemModel) item;
            Glide.with(context).load(menuItem.menuIcon).into(holder.iconView);
            holder.nameView.setText(menuItem.menuDisplayName);

            // The first row shows the connection state, the others mark the active entry
            if (position == 0) {
                holder.activeLabel.setVisibility(View.GONE);
                // The disconnected state also puts the bg_deactive drawable at the label's end.
                if (!AppFlags.isVpnActive) {
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    holder.statusLabel.setText(context.getResources().getString(R.string.str_disconnected));
                    holder.statusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.bg_deactive), null);
                } else {
                    // The connected state sets only the text; no end drawable is set on this path.
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    holder.statusLabel.setText(context.getResources().getString(R.string.str_connected));
                }
            } else {
                holder.statusLabel.setVisibility(View.GONE);
                // contains is a substring match: with currentDns "Family DNS", a row named "DNS"
                // or "Family" is also marked active.
                if (AppFlags.isVpnActive && currentDns.contains(menuItem.menuDisplayName)) {
                    holder.activeLabel.setVisibility(View.VISIBLE);
                    holder.activeLabel.setText(context.getResources().getString(R.string.str_activate));
                } else {
                    holder.activeLabel.setVisibility(View.GONE);
                }
            }
        }
        // The listener is set outside the type check, so it is attached for every row.
        holder.itemView.setOnClickListener(new MenuClickListener(this, item, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ViewHolder for menu items.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, activeLabel, statusLabel;

        public MenuViewHolder(View view) {
            super(view);
            ImageView lockIcon = view.findViewById(R.id.iv_lock);
            iconView = view.findViewById(R.id.iv_single_char_dns_name);
            nameView = view.findViewById(R.id.text_menu_name);
            activeLabel = view.findViewById(R.id.txt_active_or_not);
            statusLabel = view.findViewById(R.id.txt_active_or_not1);
            // Marking the holder not recyclable keeps RecyclerView from reusing it for other
            // positions, so one row's labels and drawables are not carried into another.
            setIsRecyclable(false);
        }
    }
}
