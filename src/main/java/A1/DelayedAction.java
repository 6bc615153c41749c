package A1;

import com.meldatia.game.mappuzzleeurope.MainActivity;

/** Posted on restore to the game view: once it is laid out, scatters again with its real size. */
public class DelayedAction implements Runnable {
    public final int action;
    public final MainActivity activity;

    public DelayedAction(int action, MainActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scatterPieces();
    }
}
