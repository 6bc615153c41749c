package B0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

/** Billing is connected: an owned Pro purchase makes the player Pro. */
public class ConnectionListener implements Runnable {
    public final MainActivity activity;

    public ConnectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onPurchasesUpdated(activity.billingClient.queryOwnedPurchases());
    }
}
