/*
 * Shows a list of DnsApiModel servers in a RecyclerView. It inflates a TV or a touch row layout
 * depending on what the prefs manager reports about the device. A row is marked active when the
 * VPN flag is set and its city name equals currentDnsName. Each row's click and focus listeners
 * receive this adapter and the row position, and they read or change dnsList, context and
 * expandedPosition through the public fields. The static disconnect helper stops the app's
 * ":service" process and broadcasts a deactivate intent.
 */
package app.dns.list;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DnsApiModel;
import app.dns.util.AppFlags;

import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

import java.util.ArrayList;

public class DnsAdapter extends RecyclerView.Adapter {

    public ArrayList<DnsApiModel> dnsList;
    public String currentDnsName;
    public Context context;
    public int selectedPosition = -1;
    /**
     * Index of the row whose bottom panel is open on touch devices. The value -1 matches no
     * position, so every row starts collapsed.
     */
    public int expandedPosition = -1;

    public DnsAdapter(Context context, ArrayList<DnsApiModel> data, String currentDnsName) {
        this.context = context;
        this.dnsList = data;
        this.currentDnsName = currentDnsName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem;
        if (MyApplication.getInstance().getPrefsManager().isTvDevice()) {
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.dns_items_tv, parent, false);
        } else {
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.dns_items, parent, false);
        }
        return new ViewHolder(listItem);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        // Each row shows the city name, both addresses as "primary, secondary", and the city's
        // first letter in upper case.
        DnsApiModel currentItem = dnsList.get(position);

        vh.nameText.setText(currentItem.cityName);
        vh.addressText.setText(currentItem.primary + ", " + currentItem.secondary);
        // This requires a non-empty cityName, because charAt(0) throws
        // StringIndexOutOfBoundsException on "".
        vh.iconChar.setText("" + currentItem.cityName.toUpperCase().charAt(0));

        // The && short-circuits, so currentDnsName is only dereferenced while the VPN flag is set.
        // It must be non-null whenever that flag can be true.
        if (AppFlags.isVpnActive && currentDnsName.equals(currentItem.cityName)) {
            vh.activeLabel.setVisibility(View.VISIBLE);
        } else {
            vh.activeLabel.setVisibility(View.GONE);
        }

        // On TV the row reacts to focus changes instead of expanding on tap, and the end icon gets
        // a delete handler.
        if (MyApplication.getInstance().getPrefsManager().isTvDevice()) {
            vh.useButton.setOnFocusChangeListener(new ItemFocusListener(this, position));
            vh.endIcon.setOnFocusChangeListener(new AltItemFocusListener(this, position));
            vh.endIcon.setOnClickListener(new ServerDeleteClickListener(this, currentItem, position));
        } else {
            // Checking the current visibility makes binding act as a toggle. A row at
            // expandedPosition that is already VISIBLE collapses and its icon rotates back to 0
            // degrees. Any other row is forced closed, which also resets recycled views.
            if (expandedPosition == position && vh.bottomLayout.getVisibility() == View.GONE) {
                vh.bottomLayout.setVisibility(View.VISIBLE);
                vh.endIcon.setRotation(90);
            } else {
                vh.bottomLayout.setVisibility(View.GONE);
                vh.endIcon.setRotation(0);
            }
            vh.itemView.setOnClickListener(new ItemFocusClickListener(this, position, vh));
        }

        // These listeners capture the item and position at bind time. They stay correct only
        // because removals rebind every row.
        vh.useButton.setOnClickListener(new ActivateServerClickListener(this, currentItem));
        vh.removeButton.setOnClickListener(new ServerRemoveListener(this, currentItem, position));
    }

    /**
     * Scans this app's running processes for one named package name + ":service" and kills the
     * first match. It sends ACTION_DEACTIVATE whether or not a process was found.
     */
    public static void disconnect(DnsAdapter adapter, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName() + ":service")) {
                Process.killProcess(process.pid);
                break;
            }
        }
        context.sendBroadcast(new Intent("ACTION_DEACTIVATE"));
    }

    @Override
    public int getItemCount() {
        return dnsList.size();
    }

    /**
     * Both row layouts share this holder, so each must contain these IDs. findViewById returns
     * null for a missing ID, and the bind step would then throw. bottomLayout is only touched in
     * the non-TV path.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView iconChar, nameText, addressText, removeButton, useButton;
        public TextView activeLabel;
        public ImageView endIcon;
        public ConstraintLayout bottomLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            iconChar = itemView.findViewById(R.id.iv_single_char_dns_name);
            nameText = itemView.findViewById(R.id.text_dns_name);
            endIcon = itemView.findViewById(R.id.iv_end_icon);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            addressText = itemView.findViewById(R.id.text_dns_address);
            removeButton = itemView.findViewById(R.id.btn_remove);
            useButton = itemView.findViewById(R.id.btn_use);
            activeLabel = itemView.findViewById(R.id.txt_active_or_not);
        }
    }
}
