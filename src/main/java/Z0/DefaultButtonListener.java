package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.content.DialogInterface;

/** Applies the default settings: map lines, names, labels and portrait on, long names off. */
public class DefaultButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public DefaultButtonListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApplyListener.apply(activity, true, true, true, false, true);
    }
}
