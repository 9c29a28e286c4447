/*
 * Click handler that closes the PublicDNSActivity's add dialog, read from the activity at click
 * time, so whichever dialog is current then is closed.
 */
package app.dns.main.core.billing;

import android.view.View;

import com.dorvobex.dns.safe.activity.PublicDNSActivity;

public class DialogCancelClickListener implements View.OnClickListener {

    public final PublicDNSActivity activity;

    public DialogCancelClickListener(PublicDNSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.addDialog.dismiss();
    }
}
