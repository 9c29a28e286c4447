/*
 * Confirm-dialog handler for leaving the app: the positive button closes the dialog and finishes
 * every activity in the task, while the negative button only closes the dialog.
 */
package app.billing;

import android.app.Dialog;

import app.listener.DialogListener;
import com.dorvobex.dns.safe.activity.ActiveDNSActivity;

public class ExitListener implements DialogListener {
    private final ActiveDNSActivity activity;

    public ExitListener(ActiveDNSActivity activeDNSActivity) {
        activity = activeDNSActivity;
    }

    @Override
    public void onPositive(Dialog dialog) {
        dialog.dismiss();
        // leaves the app: every activity of the task is finished
        activity.finishAffinity();
    }

    @Override
    public void onNegative(Dialog dialog) {
        dialog.dismiss();
    }
}
