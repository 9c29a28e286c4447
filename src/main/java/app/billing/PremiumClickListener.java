/*
 * Handles a click on the one-time premium plan. It sets the activity's subscriptionTitle to the
 * premium string, resets planLayout to full scale and shows the purchase label. When termsLayout
 * is not yet selected, it builds termsHtml as the terms prompt followed by a link to
 * subscriptionInfo.onetimeCostConditions, deselects planLayout, enlarges the clicked view and
 * selects termsLayout. Because that selection is set here, a later click skips the terms step
 * until other code clears it.
 */
package app.billing;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvobex.dns.safe.activity.MainActivity;
import com.sellingteams.dns.security.R;

import app.dns.util.ScaleAnimator;

public class PremiumClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;
    public final RelativeLayout planLayout;
    public final TextView actionText;
    public final RelativeLayout termsLayout;

    public PremiumClickListener(MainActivity mainActivity, RelativeLayout planLayout, TextView actionText, RelativeLayout termsLayout) {
        this.mainActivity = mainActivity;
        this.planLayout = planLayout;
        this.actionText = actionText;
        this.termsLayout = termsLayout;
    }

    @Override
    public void onClick(View view) {
        mainActivity.subscriptionTitle = mainActivity.context.getResources().getString(R.string.str_premium);
        ScaleAnimator.setScaleX(planLayout, 1.0f);          // Reset to normal size
        ScaleAnimator.setScaleY(planLayout, 1.0f);
        actionText.setText(mainActivity.getString(R.string.str_puchase_now));
        // The selected state of termsLayout acts as the guard, so the terms text and highlight are
        // applied only once per selection.
        if (!termsLayout.isSelected()) {   //=============================TERMS & CONDITIONS===============================
            StringBuilder builder = new StringBuilder();
            builder.append(mainActivity.context.getResources().getString(R.string.please_read_our_terms_and_conditions));
            builder.append(" <a href=");
            builder.append(mainActivity.subscriptionInfo.onetimeCostConditions);
            builder.append(">Terms & Conditions</a>");
            mainActivity.termsHtml = builder.toString();
            planLayout.setSelected(false);
            // A factor of 1.07 draws the chosen card 7% larger, while planLayout was reset to 1.0
            // above.
            ScaleAnimator.setScaleX(view, 1.07f);
            ScaleAnimator.setScaleY(view, 1.07f);
            termsLayout.setSelected(true);
        }
    }
}
