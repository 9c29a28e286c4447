/*
 * Closes the dashboard's add-DNS dialog when its cancel button is clicked, discarding whatever was
 * typed in it.
 */
package app.ui.dashboard;

import android.view.View;

public class CancelDialogListener implements View.OnClickListener {

    public final DashboardFragment fragment;

    public CancelDialogListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.addDialog.dismiss();
    }
}
