package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.content.DialogInterface;

/** Set on the settings dialog only when it is opened with sound; refreshes the title when it closes. */
public class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.refreshTitle();
    }
}
