package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

/** Runs when a placed piece's overlay has finished: a finished puzzle shows a non-Pro player the interstitial. */
public class PieceCompletion implements Runnable {
    public final MainActivity activity;

    public PieceCompletion(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.gameView.getCorrectCount() == activity.gameView.getNumPieces() && !activity.isPro
                && activity.interstitial != null) {
            activity.interstitial.show(activity);
        }
    }
}
