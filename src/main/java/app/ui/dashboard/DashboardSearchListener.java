/*
 * Ties search events to a DashboardFragment, keeping the reference through which
 * EmptyStateRunnable reaches the dashboard's adapter and views.
 */
package app.ui.dashboard;

import com.dorvobex.dns.safe.views.SearchEditTextView;

public class DashboardSearchListener implements SearchEditTextView.SearchListener {

    public final DashboardFragment dashboard;

    public DashboardSearchListener(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

}
