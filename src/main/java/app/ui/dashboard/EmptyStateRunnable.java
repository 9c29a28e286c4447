/*
 * Matches the dashboard's empty message and list visibility to the adapter's item count. Zero
 * items shows the message and hides the list; otherwise it does the reverse. The adapter must be
 * non-null when this runs.
 */
package app.ui.dashboard;

import android.view.View;

public class EmptyStateRunnable implements Runnable {

    public final DashboardSearchListener owner;

    public EmptyStateRunnable(DashboardSearchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dashboard.adapter.getItemCount() == 0) {
            owner.dashboard.emptyText.setVisibility(View.VISIBLE);
            owner.dashboard.dnsList.setVisibility(View.GONE);
        } else {
            owner.dashboard.emptyText.setVisibility(View.GONE);
            owner.dashboard.dnsList.setVisibility(View.VISIBLE);
        }
    }
}
