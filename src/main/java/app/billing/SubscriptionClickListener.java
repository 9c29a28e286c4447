/*
 * Handles a click on the subscription plan, mirroring PremiumClickListener but with the
 * subscription title, the subscribe label and subscriptionInfo.subscriptionConditions as the link
 * target. Every click resets planLayout to scale 1.0. When termsLayout is not yet selected, it
 * builds termsHtml as the terms prompt plus a link, deselects planLayout, enlarges the clicked
 * view by 7% and selects termsLayout. That selection then blocks the terms step on later clicks
 * until other code clears it.
 */
package app.billing;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvobex.dns.safe.activity.MainActivity;
import com.sellingteams.dns.security.R;

import app.dns.util.ScaleAnimator;

public class SubscriptionClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;
    public final TextView actionText;
    public final RelativeLayout planLayout;
    public final RelativeLayout termsLayout;

    /**
     * Unlike the other three plan listeners, this constructor takes actionText before planLayout,
     * so callers must pass the arguments in this order.
     */
    public SubscriptionClickListener(MainActivity mainActivity, TextView actionText, RelativeLayout planLayout, RelativeLayout termsLayout) {
        this.mainActivity = mainActivity;
        this.actionText = actionText;
        this.planLayout = planLayout;
        this.termsLayout = termsLayout;
    }

    @Override
    public void onClick(View view) {
        mainActivity.subscriptionTitle = mainActivity.context.getResources().getString(R.string.str_subscription);
        // The label is set from the resource id directly, which TextView resolves itself.
        actionText.setText(R.string.str_subscribe_now);
        ScaleAnimator.setScaleX(planLayout, 1.0f);          // Reset to normal size
        ScaleAnimator.setScaleY(planLayout, 1.0f);
        if (!termsLayout.isSelected()) {
            StringBuilder builder = new StringBuilder();
            builder.append(mainActivity.context.getResources().getString(R.string.please_read_our_terms_and_conditions));
            builder.append(" <a href=");
            builder.append(mainActivity.subscriptionInfo.subscriptionConditions);
            builder.append(">Terms & Conditions</a>");
            mainActivity.termsHtml = builder.toString();
            planLayout.setSelected(false);
            ScaleAnimator.setScaleX(view, 1.07f);
            ScaleAnimator.setScaleY(view, 1.07f);
            termsLayout.setSelected(true);
        }
    }
}
