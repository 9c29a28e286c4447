/*
 * Binds RemoteConfigModel.PrivateDnsModel entries into server rows, choosing a TV or standard
 * layout from the prefs manager's isTvDevice. Each row shows the title, the server IP, a shield
 * icon chosen by position, an active label when the VPN flag is set and currentDns equals the
 * title, and a lock or unlock icon derived from the app config's paid-option flags. Input is wired
 * differently per device: on TV, focusing the use button records selectedPosition in this adapter;
 * elsewhere a row tap goes through ServerSelectClickListener. In both cases the use button goes
 * through ServerItemClickListener to the ServerSelectListener.
 */
package app.dns.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dns.util.AppFlags;
import app.model.RemoteConfigModel;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {
    public Context context;
    public List<RemoteConfigModel.PrivateDnsModel> items;
    public ServerSelectListener listener;
    /**
     * -1 means no row has taken focus yet; on TV, ServerFocusListener sets it to the focused row.
     */
    public int selectedPosition = -1;
    /**
     * The config is read once, when the adapter is created, so later config changes are not seen
     * by rows bound afterwards.
     */
    public RemoteConfigModel dnsSettings = MyApplication.getAppConfig();
    /**
     * Compared with each title by exact equality, so it must not be null while the VPN flag is
     * set.
     */
    public String currentDns;
    /**
     * Icons are taken by row position; past the fourth row they repeat.
     */
    public int[] shieldIcons = {
            R.drawable.ic_family_shield,
            R.drawable.ic_adult_blocking,
            R.drawable.ic_security_blocking,
            R.drawable.ic_ad_blocking
    };

    public interface ServerSelectListener {
        /**
         * Gets the holder as well as the item, so the receiver can act on the row's views.
         */
        void onSelect(RemoteConfigModel.PrivateDnsModel item, ServerViewHolder holder, int position);
    }

    public ServerListAdapter(Context context, List<RemoteConfigModel.PrivateDnsModel> items, final boolean isPremium, String currentDns, ServerSelectListener listener) {
        // The list is kept by reference, so changes to it show only after a notify call.
        this.context = context;
        this.items = items;
        this.currentDns = currentDns;
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ServerViewHolder holder, int position) {
        RemoteConfigModel.PrivateDnsModel item = items.get(position);
        holder.nameView.setText(item.title);
        holder.addressView.setText(item.serverIp);
        // Each index is the position modulo 4; for example, row 5 gives 5 % 4 = 1 and shows
        // ic_adult_blocking.
        holder.iconView.setImageResource(shieldIcons[position % shieldIcons.length]);

        // Unlike MenuAdapter, this is an exact title match, not a substring check.
        if (AppFlags.isVpnActive && currentDns.equals(item.title)) {
            holder.activeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.activeLabel.setVisibility(View.GONE);
        }

        // Locked only while a paid option is enabled and nothing has unlocked it yet
        if (dnsSettings.subscription || dnsSettings.couponCode || dnsSettings.onetimeCost) {
            // Inside this branch at least one paid flag is true, so the unlock icon shows only
            // when settings data exists or the last coupon was used.
            if ((!dnsSettings.subscription && !dnsSettings.couponCode && !dnsSettings.onetimeCost) || MyApplication.getSettingsData() != null ||
                    MyApplication.getInstance().getPrefsManager().isLastCouponUsed())
                holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unlock_svg));
            else
                holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_svg));
        } else {
            // With no paid option enabled in the config, every row is shown unlocked.
            holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unlock_svg));
        }

        if (MyApplication.getInstance().getPrefsManager().isTvDevice()) {
            // On TV only focus is wired, and the row itself gets no click listener, so selecting
            // depends on the use button.
            holder.useButton.setOnFocusChangeListener(new ServerFocusListener(this, position));
        } else {
            holder.itemView.setOnClickListener(new ServerSelectClickListener(this, item, holder, position));
        }
        // The use button calls the listener directly, without the already-active check that the
        // row tap does.
        holder.useButton.setOnClickListener(new ServerItemClickListener(this, item, holder, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // The device type is checked for each new holder, and the choice must agree with the TV
        // check in onBindViewHolder.
        if (MyApplication.getInstance().getPrefsManager().isTvDevice())
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.primium_serverip_item_tv, viewGroup, false);
        else
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.primium_serverip_item, viewGroup, false);
        return new ServerViewHolder(view);
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder {
        public ImageView lockIcon;
        public ImageView iconView;
        public TextView nameView;
        public TextView addressView;
        public TextView activeLabel;

        /**
         * Stored as a TextView, since the use button in both layouts is looked up as one.
         */
        public TextView useButton;

        public ServerViewHolder(View view) {
            super(view);
            ImageView editIcon;
            ConstraintLayout bottomLayout;
            lockIcon = view.findViewById(R.id.iv_lock);
            iconView = view.findViewById(R.id.iv_single_char_dns_name);
            nameView = view.findViewById(R.id.text_dns_name);
            editIcon = view.findViewById(R.id.iv_end_icon);
            bottomLayout = view.findViewById(R.id.bottom_layout);
            addressView = view.findViewById(R.id.text_dns_address);
            TextView removeButton = view.findViewById(R.id.btn_remove);
            useButton = view.findViewById(R.id.btn_use);
            activeLabel = view.findViewById(R.id.txt_active_or_not);
        }
    }
}
