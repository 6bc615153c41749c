/*
 * Handles dialog buttons, choosing the action from the number given at construction. The button
 * index is ignored, so the same action runs whichever button carries the listener. Numbers other
 * than 3, 4 and 5 do nothing.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.content.DialogInterface;

/** 3 starts a new game, 4 exits, 5 opens the store page of the maker's other puzzles. */
public class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * A store search URL, opened through openStore like the store links in the promo page.
     */
    public static final String MORE_PUZZLES_URL = "market://search?q=pub:Examplesoft";
    public final MainActivity activity;
    public final int action;

    public DialogClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 3:
                activity.setupPuzzle(false);
                break;
            case 4:
                activity.finish();
                break;
            case 5:
                activity.openStore(MORE_PUZZLES_URL);
                break;
        }
    }
}
