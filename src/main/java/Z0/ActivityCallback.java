package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

/** Called on the UI thread once the consent information is updated: goes on to request consent for ads. */
public class ActivityCallback implements Runnable {
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestConsent();
    }
}
