package com.dorvobex.dns.safe.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellingteams.dns.security.R;

/**
 * The collapsible side menu of ActiveDNSActivity (TV). Each item reports its code to the listener
 * when clicked: 11 public DNS, 12 premium DNS, 13 DNS status, 14 about, 15 share, 16 home, 17 help,
 * 18 logout. Opening and closing (width and labels) is driven by the activity.
 */
public class LeftMenuView extends RelativeLayout {

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int code);
    }

    /**
     * Item ids and label ids of left_menu_view, in the order of the item codes below.
     */
    private static final int[] ITEM_IDS = {R.id.cllpublicdns, R.id.cllpremiumdns, R.id.clldnsstatus,
            R.id.cllabout, R.id.cllshare, R.id.cllhome, R.id.cllhelp, R.id.clllogout};
    private static final int[] LABEL_IDS = {R.id.txt_left_menu_public_dns, R.id.txt_left_menu_premium_dns,
            R.id.txt_left_menu_dns_status, R.id.txt_left_menu_about, R.id.txt_left_menu_share,
            R.id.txt_left_menu_home, R.id.txt_left_menu_help, R.id.txt_left_menu_logout};
    private static final int[] ITEM_CODES = {11, 12, 13, 14, 15, 16, 17, 18};

    private final View[] items = new View[ITEM_IDS.length];
    private final TextView[] labels = new TextView[LABEL_IDS.length];
    private OnMenuItemSelectedListener listener;

    public LeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.left_menu_view, this, true);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            final int code = ITEM_CODES[i];
            items[i] = findViewById(ITEM_IDS[i]);
            labels[i] = findViewById(LABEL_IDS[i]);
            items[i].setOnClickListener(v -> {
                if (listener != null) listener.onMenuItemSelected(code);
            });
            // The menu's own focus listener (set by the activity) hears when focus enters or
            // leaves the menu; posted so it reads the focus after the move has settled.
            items[i].setOnFocusChangeListener((v, hasFocus) -> post(() -> {
                OnFocusChangeListener focusListener = getOnFocusChangeListener();
                if (focusListener != null) focusListener.onFocusChange(this, hasFocus());
            }));
        }
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the item with that code and clears the others.
     */
    public void setCurrentSelected(int code) {
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(ITEM_CODES[i] == code);
        }
    }

    /**
     * Shows (VISIBLE, expanded menu) or hides (GONE, collapsed menu) the item labels.
     */
    public void setupMenuExpandedUI(int visibility) {
        for (TextView label : labels) {
            label.setVisibility(visibility);
        }
    }

    public View findChildView(int id) {
        return findViewById(id);
    }

    /**
     * Animates the view's layout width through the animator's int values and starts it.
     */
    public static void animateWidth(View view, ValueAnimator animator) {
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}
