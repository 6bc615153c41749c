/*
 * Runs deferred work on MainActivity, chosen by the task number; numbers other than 1, 2 and 3 do
 * nothing.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

/** 1 ends a pending exit, 2 updates the Pro buttons, 3 shows the help dialog. */
public class DelayedTask implements Runnable {
    public final MainActivity activity;
    public final int task;

    public DelayedTask(MainActivity activity, int task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        switch (task) {
            case 1:
                // The test sees exitPending cleared after a back press and a 2.1-second wait, so a
                // later back press starts over.
                activity.exitPending = false;
                break;
            case 2:
                activity.updateProButtons();
                break;
            case 3:
                activity.showHelpDialog();
                break;
        }
    }
}
