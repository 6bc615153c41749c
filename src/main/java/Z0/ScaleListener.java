/*
 * Scales the game view's zoom by each pinch step's factor; setZoom clamps the result and keeps the
 * view's centre fixed.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.view.ScaleGestureDetector;

/** Pinch zoom. */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final MainActivity activity;

    public ScaleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        activity.gameView.setZoom(activity.gameView.zoom * detector.getScaleFactor());
        // Returning true makes the detector measure the next factor from this step, so the zoom
        // grows step by step.
        return true;
    }
}
