/*
 * Runnable that calls ServerListFragment.fetchPublicIp for its owner, so that the call can be
 * posted to run later.
 */
package app.ui.dashboard;

public class RefreshRunnable implements Runnable {

    public final ServerListFragment owner;

    public RefreshRunnable(ServerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ServerListFragment.fetchPublicIp(owner);
    }
}
