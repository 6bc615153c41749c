/*
 * Copies the settings dialog's five switches into MainActivity when its button is pressed, through
 * the static apply, which DefaultButtonListener also calls with fixed values. apply sets each
 * display flag with its matching refresh, stores the game, and changes the screen orientation only
 * when the portrait choice differs from the current one.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.Switch;

/** Applies the settings dialog's switches and saves the game. */
public class ApplyListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Switch swMapLines, swLabels, swNames, swLongNames, swPortrait;

    public ApplyListener(MainActivity activity, Switch swMapLines, Switch swLabels, Switch swNames, Switch swLongNames,
                         Switch swPortrait) {
        this.activity = activity;
        this.swMapLines = swMapLines;
        this.swLabels = swLabels;
        this.swNames = swNames;
        this.swLongNames = swLongNames;
        this.swPortrait = swPortrait;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the switches only when the button is pressed, so toggling a switch and then
        // cancelling changes nothing.
        apply(activity, swMapLines.isChecked(), swLabels.isChecked(), swNames.isChecked(), swLongNames.isChecked(),
                swPortrait.isChecked());
    }

    public static void apply(MainActivity a, boolean mapLines, boolean labels, boolean names, boolean longNames,
                             boolean portrait) {
        // Assigned before updateBaseBitmap is called, so that call sees the new value.
        a.showMapLines = mapLines;
        a.updateBaseBitmap();
        a.showNames = names;
        a.gameView.setNameOn(names);
        a.showLongNames = longNames;
        a.gameView.setLongNameOn(longNames);
        a.showPieceLabels = labels;
        a.refreshTitle();
        // Runs after every flag is set, so the saved string carries the new choices, and before
        // any orientation request that may recreate the activity.
        a.saveGame();
        // An unchanged choice writes no preference and makes no orientation request.
        if (portrait != a.portraitMode) {
            a.portraitMode = portrait;
            // apply() writes the preference asynchronously; the field above already holds the
            // value in memory.
            a.prefs.edit().putBoolean("IS_PORTRAIT_ON", portrait).apply();
            a.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
