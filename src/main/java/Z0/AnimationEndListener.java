package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides the completion overlay and its picture when their animation ends, then runs the completion. */
public class AnimationEndListener extends AnimatorListenerAdapter {
    public final MainActivity activity;
    public final PieceCompletion completion;

    public AnimationEndListener(MainActivity activity, PieceCompletion completion) {
        this.activity = activity;
        this.completion = completion;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.completionView.setVisibility(View.GONE);
        activity.extraImage.setVisibility(View.GONE);
        completion.run();
    }
}
