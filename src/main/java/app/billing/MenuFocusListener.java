package app.billing;

import android.view.View;

import com.dorvobex.dns.safe.activity.ActiveDNSActivity;

public class MenuFocusListener implements View.OnFocusChangeListener {
    private final ActiveDNSActivity activity;

    public MenuFocusListener(ActiveDNSActivity activeDNSActivity) {
        activity = activeDNSActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // keeps the side menu open while it has focus and closed when focus leaves it
        if (hasFocus && !activity.menuExpanded) {
            activity.openMenu(activity.leftMenu);
        } else if (!hasFocus && activity.menuExpanded) {
            activity.closeMenu(activity.leftMenu);
        }
    }
}
