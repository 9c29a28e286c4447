/*
 * Starts a purchase from the subscription dialog according to the plan title the user chose. An
 * empty subscriptionTitle shows a warning and closes the dialog. A title matching the subscription
 * string while subscriptionInfo.subscription is true leads, after confirmation and with a network,
 * to a purchase of type "subs". A title matching the premium string while onetimeCost is true
 * leads to type "inapp". Any other combination does nothing.
 */
package app.billing;

import android.app.Dialog;
import android.view.View;

import app.dns.util.AppUtils;
import app.dns.util.SystemUtils;
import app.listener.DialogListener;
import com.dorvobex.dns.safe.activity.MainActivity;
import com.sellingteams.dns.security.R;

public class SubscribeClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SubscribeClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (!this.activity.subscriptionTitle.isEmpty()) {

            // Both the flag and the title must match. A subscription title with the flag false
            // falls through to the premium check below, which then fails on the title, so the
            // click has no effect.
            if(this.activity.subscriptionInfo.subscription && this.activity.subscriptionTitle.equals(this.activity.context.getResources().getString(R.string.str_subscription))) {
                AppUtils.showExitDialog(this.activity.context,this.activity.getString(R.string.str_alert), this.activity.getResources().getString(R.string.are_you_sure_you_want_to_subscribe_this_server), new DialogListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        if(AppUtils.isNetworkAvailable(activity.context))
                        {
                            activity.subscriptionDialog.dismiss();
                            // "subs" here and "inapp" below are the Play Billing product types for
                            // subscriptions and one-time products.
                            MainActivity.startSubscription(activity,"com.dorvobex.dns.safe.subscriptions", "subs");
                        }
                        else
                        {
                            SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_error_no_internet));
                        }

                        // The confirm dialog is closed whether the purchase started or the
                        // no-network warning was shown.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(Dialog dialog) {

                    }
                });
            }
            else {
                if (this.activity.subscriptionInfo.onetimeCost && activity.subscriptionTitle.equals(activity.context.getResources().getString(R.string.str_premium))) {
                    AppUtils.showExitDialog(activity.context,activity.getString(R.string.str_alert), activity.getResources().getString(R.string.are_you_sure_you_want_to_unlock_premium), new DialogListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            if(AppUtils.isNetworkAvailable(activity.context))
                            {
                                activity.subscriptionDialog.dismiss();
                                MainActivity.startSubscription(activity,"com.dorvobex.dns.safe.premium", "inapp");
                            }
                            else
                            {
                                SystemUtils.showWarning(activity.context, activity.getResources().getString(R.string.str_error_no_internet));
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(Dialog dialog) {
                        }
                    });
                }
            }
        } else {
            SystemUtils.showWarning(this.activity.context, "Please choose a plan");
            activity.subscriptionDialog.dismiss();
        }

    }

}
