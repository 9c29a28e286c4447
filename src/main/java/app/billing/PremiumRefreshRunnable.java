/*
 * Wraps PremiumDNSActivity.fetchPublicIp for one activity in a Runnable, so the lookup can be
 * queued or run on another thread.
 */
package app.billing;

import com.dorvobex.dns.safe.activity.PremiumDNSActivity;

public class PremiumRefreshRunnable implements Runnable {

    private final PremiumDNSActivity activity;

    public PremiumRefreshRunnable(PremiumDNSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PremiumDNSActivity.fetchPublicIp(activity);
    }
}
