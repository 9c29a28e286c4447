/*
 * Handles the answers of ActiveDNSActivity's logout confirm dialog: confirming clears the selected
 * DNS, the local DNS list and the login answer, shows a notice and restarts at the login screen;
 * cancelling only closes the dialog.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;

import app.dns.storage.DnsStorage;
import app.dns.util.SystemUtils;
import app.listener.DialogListener;
import com.dorvobex.dns.safe.activity.ActiveDNSActivity;
import com.dorvobex.dns.safe.activity.LoginActivity;
import com.dorvobex.dns.safe.app.MyApplication;
import com.sellingteams.dns.security.R;

public class LogoutListener implements DialogListener {
    private final ActiveDNSActivity activity;

    public LogoutListener(ActiveDNSActivity activeDNSActivity) {
        activity = activeDNSActivity;
    }

    @Override
    public void onPositive(Dialog dialog) {
        DnsStorage prefsManager = MyApplication.getInstance().getPrefsManager();
        prefsManager.editor.putString("KEY_CURRENT_DNS", "");
        prefsManager.editor.commit();
        // Empties only the local-list file; the remembered credentials live in their own file and
        // stay.
        prefsManager.localListEditor.clear();
        prefsManager.localListEditor.commit();
        // An empty string is what getLoginDetail reports before any login, so the session reads as
        // logged out.
        prefsManager.editor.putString("KEY_LOGIN_DETAIL", "");
        prefsManager.editor.commit();
        dialog.dismiss();
        SystemUtils.showInfo(activity.context, activity.getResources().getString(R.string.str_logout_successfully));
        Intent intent = new Intent(activity.context, LoginActivity.class);
        activity.startActivity(intent);
        // Finishing every activity below this one in the task keeps Back from returning to
        // logged-in screens.
        activity.finishAffinity();
    }

    @Override
    public void onNegative(Dialog dialog) {
        dialog.dismiss();
    }
}
