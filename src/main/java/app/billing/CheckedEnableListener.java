/*
 * Ties a compound button's checked state to whether the subscription button can be pressed:
 * checking it enables that button and unchecking disables it.
 */
package app.billing;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvobex.dns.safe.activity.MainActivity;

public class CheckedEnableListener implements CompoundButton.OnCheckedChangeListener {

    private final TextView btnSubscription;

    public CheckedEnableListener(MainActivity mainActivity, TextView btnSubscription) {

        this.btnSubscription = btnSubscription;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        btnSubscription.setEnabled(isChecked);
    }
}
