package com.meldatia.game.mappuzzleeurope;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import U.BillingClient;
import Z0.MapPiece;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Drives MainActivity as a player does: launches, taps buttons, touches the map, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class PuzzleTestBase {
    MainActivity activity;

    @After
    public void clearBilling() {
        BillingClient.grantForTest(null);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the game as Android does; the first-launch help is taken as seen. */
    MainActivity launch() {
        if (!prefs().contains("HELP_SHOWN")) prefs().edit().putBoolean("HELP_SHOWN", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    void touch(int action, float mapX, float mapY) {
        GameView g = activity.gameView;
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, g.offsetX + mapX * g.zoom, g.offsetY + mapY * g.zoom, 0));
    }

    /** Presses the piece at its centre, drags it to (toX, toY) in map pixels and lets go. */
    void drag(MapPiece p, int toX, int toY) {
        float gx = p.width / 2f, gy = p.height / 2f;
        touch(MotionEvent.ACTION_DOWN, p.x + gx, p.y + gy);
        touch(MotionEvent.ACTION_MOVE, (p.x + toX) / 2f + gx, (p.y + toY) / 2f + gy);
        touch(MotionEvent.ACTION_MOVE, toX + gx, toY + gy);
        touch(MotionEvent.ACTION_UP, toX + gx, toY + gy);
    }

    /** A tap on the map's bottom right corner, where no piece lies. */
    void tapMap() {
        int w = activity.gameView.baseBitmap.getWidth() - 20, h = activity.gameView.baseBitmap.getHeight() - 20;
        touch(MotionEvent.ACTION_DOWN, w, h);
        touch(MotionEvent.ACTION_UP, w, h);
        idle(0);
    }
}
