/*
 * Each test plays one session through MainActivity and its GameView. The session may cover
 * launching, tapping the map to scatter loose pieces, dragging pieces home, zooming and panning,
 * restarting, changing palettes and resuming from the game saved in default preferences.
 * PuzzleTestBase turns map-pixel positions into screen positions through the view's offset and
 * zoom, so the positions compared here are in map pixels. Some tests launch a second time to check
 * what the preferences carried over.
 */
package com.meldatia.game.mappuzzleeurope;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import Z0.MapPiece;
import Z0.Palette;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;

public class PlayTest extends PuzzleTestBase {
    @Test
    public void launchShowsThePuzzleAtHome() {
        launch();
        assertEquals("Europe Map Puzzle", title());
        // 47 is the piece count that the title later shows as the denominator, as in "Europe
        // (0/47)".
        assertEquals(47, activity.gameView.getNumPieces());
        assertNotNull(activity.gameView.baseBitmap);
        for (MapPiece p : activity.gameView.pieces) {
            assertFalse(p.placed);
            // Joining x and y into one string checks both coordinates in a single assertion, and a
            // failure then shows the whole position.
            assertEquals(p.originX + "," + p.originY, p.x + "," + p.y);
        }
    }

    private String title() {
        return activity.titleView.getText().toString();
    }

    // Pieces in scatter order, each after the one before it along rows (or columns).
    private void assertScatteredInOrder(double sign, boolean rows) {
        // The copy lets placed pieces be removed and the rest sorted without touching the view's
        // own list.
        ArrayList<MapPiece> byKey = new ArrayList<>(activity.gameView.pieces);
        byKey.removeIf(p -> p.placed);
        // A sign of -1 reverses the order, so the check then expects positions to advance as
        // sortKey falls.
        byKey.sort(Comparator.comparingDouble(p -> sign * p.sortKey));
        Rect area = activity.gameView.getVisibleArea();
        for (int i = 1; i < byKey.size(); i++) {
            MapPiece a = byKey.get(i - 1), b = byKey.get(i);
            // Each neighbour must come later in the layout: in rows, a lower row, or the same row
            // further right; in columns, x and y swap roles. A tie on both coordinates fails, so
            // no two loose pieces may share a spot.
            assertTrue(rows ? b.y > a.y || b.y == a.y && b.x > a.x : b.x > a.x || b.x == a.x && b.y > a.y);
            // Every piece after the first must lie at or right of the visible area's left edge and
            // at or below its top edge.
            assertTrue(b.x >= area.left && b.y >= area.top);
        }
    }

    @Test
    public void tapScattersLoosePiecesInRows() {
        launch();
        tapMap();
        assertTrue(activity.piecesScattered);
        // Scattering switches the title from the app name to the progress form "Europe
        // (placed/total)".
        assertEquals("Europe (0/47)", title());
        assertScatteredInOrder(1, true);
    }

    @Test
    public void landscapeScattersInColumnsInReverseKeyOrder() {
        // The setting is written before launch so that the activity starts in landscape.
        prefs().edit().putBoolean("IS_PORTRAIT_ON", false).commit();
        launch();
        click(R.id.imgRefresh);
        assertScatteredInOrder(-1, false);
    }

    @Test
    public void pieceDroppedAtHomeLocksAndIsSaved() {
        launch();
        tapMap();
        MapPiece france = activity.gameView.pieceAt(1);
        // Dropping 20 px right of and 20 px above home still snaps: x ends exactly at originX, and
        // the whole drag counts as one move.
        drag(france, france.originX + 20, france.originY - 20);
        assertTrue(france.placed);
        assertEquals(france.originX, france.x);
        assertEquals(1, france.moves);
        assertEquals("Europe (1/47)", title());
        // The banner shows a check mark, the country's name and the progress, separated by blank
        // lines.
        assertEquals("\u2714\n\nFrance\n\n1 / 47", activity.completionView.getText().toString());
        assertEquals(View.VISIBLE, activity.completionView.getVisibility());
        assertTrue(shadowOf(activity.vibrator).isVibrating());
        // No idle runs between the drop and this read, so the save must be written during the drop
        // itself.
        assertEquals("Y;Y;Y;N;Y;1", prefs().getString("SAVED_GAME", null));
        activity.extraImage.performClick();
        assertEquals(View.GONE, activity.extraImage.getVisibility());
        // 1100 ms of looper time lets the banner's delayed hide run, whereas the extra image hid
        // at once on click.
        idle(1100);
        assertEquals(View.GONE, activity.completionView.getVisibility());
        // A locked piece can no longer be picked.
        touch(ACTION_DOWN, france.x + france.width / 2f, france.y + france.height / 2f);
        assertNotEquals(1, activity.lastTouchedIndex);
    }

    @Test
    public void pieceDroppedFarFromHomeStaysLoose() {
        launch();
        tapMap();
        MapPiece spain = activity.gameView.pieceAt(2);
        // Touching 5 px inside Spain's left edge selects it, and the title then names the touched
        // country.
        touch(ACTION_DOWN, spain.x + 5, spain.y + spain.height / 2f);
        assertEquals("Europe : Spain", title());
        drag(spain, spain.originX + 300, spain.originY);
        assertFalse(spain.placed);
        // An offset of 300 px is beyond the snap distance, so the piece stays where it was
        // dropped, within 8 px.
        assertEquals(spain.originX + 300, spain.x, 8);
        assertEquals(0, activity.gameView.getCorrectCount());
        assertEquals(View.GONE, activity.completionView.getVisibility());
    }

    @Test
    public void zoomButtonsStayInBoundsAndRestoreRefits() {
        launch();
        GameView g = activity.gameView;
        float fit = g.zoom;
        click(R.id.imgZoomIn);
        // One zoom-in raises the fitted zoom by exactly zoomStep.
        assertEquals(fit + g.zoomStep, g.zoom, 1e-4);
        // Forty more zoom-ins must leave zoom clamped at maxZoom, and forty zoom-outs at minZoom.
        for (int i = 0; i < 40; i++) click(R.id.imgZoomIn);
        assertEquals(g.maxZoom, g.zoom, 1e-4);
        for (int i = 0; i < 40; i++) click(R.id.imgZoomOut);
        assertEquals(g.minZoom, g.zoom, 1e-4);
        // Before any scatter, restore puts moved pieces home; after it, it scatters them again.
        g.pieceAt(0).x += 500;
        click(R.id.imgZoomRestore);
        assertEquals(fit, g.zoom, 1e-4);
        assertEquals(g.pieceAt(0).originX, g.pieceAt(0).x);
        // Restore also shows a toast that points to pinch zooming.
        assertEquals("Use 2 finger pinch to zoom", ShadowToast.getTextOfLatestToast());
        tapMap();
        int scatteredX = g.pieceAt(0).x;
        g.pieceAt(0).x += 500;
        click(R.id.imgZoomRestore);
        // After scattering, restore puts the piece back at its scattered x, not at its origin.
        assertEquals(scatteredX, g.pieceAt(0).x);
    }

    @Test
    public void dragOnEmptyMapPansAndPinchZooms() {
        launch();
        GameView g = activity.gameView;
        tapMap();
        float x0 = g.offsetX, y0 = g.offsetY, z0 = g.zoom;
        long t = 0;
        // The scatter margin at the left edge is empty map.
        g.dispatchTouchEvent(obtain(t, t, ACTION_DOWN, 3, 300, 0));
        g.dispatchTouchEvent(obtain(t, t + 10, ACTION_MOVE, 53, 260, 0));
        g.dispatchTouchEvent(obtain(t, t + 20, ACTION_UP, 53, 260, 0));
        assertEquals(x0 + 50, g.offsetX, 0.01);
        assertEquals(y0 - 40, g.offsetY, 0.01);
        PointerProperties[] pp = {new PointerProperties(), new PointerProperties()};
        PointerCoords[] pc = {new PointerCoords(), new PointerCoords()};
        pp[1].id = 1;
        // The second finger lands at step 1, 120 px from the first (90 and 210). By step 10 they
        // are 300 px apart (0 and 300), a spread of 2.5 times, so zoom must end above 1.5 times
        // its start.
        for (int s = 0; s <= 10; s++) {
            pc[0].x = 100 - 10 * s;
            pc[1].x = 200 + 10 * s;
            // The pointer-down action carries pointer index 1 in the bits above 8.
            int action = s == 0 ? ACTION_DOWN : s == 1 ? ACTION_POINTER_DOWN | (1 << 8) : ACTION_MOVE;
            g.dispatchTouchEvent(obtain(t, t + s * 20, action, s == 0 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(g.zoom > z0 * 1.5);
        // Lifting the first finger and moving the other one pans from where it is, without a jump.
        float x1 = g.offsetX;
        g.dispatchTouchEvent(obtain(t, t + 240, ACTION_POINTER_UP, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        // The remaining finger becomes the only pointer, at its last position, so this move
        // travels nothing and offsetX must stay put.
        pc[0] = pc[1];
        pp[0] = pp[1];
        g.dispatchTouchEvent(obtain(t, t + 260, ACTION_MOVE, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(x1, g.offsetX, 0.01);
    }

    @Test
    public void restartAsksThenNewGameStartsAfresh() {
        launch();
        click(R.id.imgRefresh);
        MapPiece p = activity.gameView.pieceAt(3);
        // Dropping exactly at home places the piece, so the next refresh asks before restarting.
        drag(p, p.originX, p.originY);
        click(R.id.imgRefresh);
        assertEquals("Restart Puzzle?", shadowOf(dialog()).getTitle().toString());
        // The neutral button closes the dialog and keeps the placed piece.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, activity.gameView.getCorrectCount());
        click(R.id.imgRefresh);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, activity.gameView.getCorrectCount());
        assertFalse(activity.piecesScattered);
        for (MapPiece q : activity.gameView.pieces) assertEquals(q.originY, q.y);
        // A new game also deletes the saved game from preferences.
        assertFalse(prefs().contains("SAVED_GAME"));
    }

    @Test
    public void paletteCyclesRecoloursAndSurvivesRestart() {
        launch();
        ArrayList<MapPiece> ps = activity.gameView.pieces;
        // France's neighbours have other colours.
        for (int n : new int[]{2, 6, 15, 42}) assertNotEquals(ps.get(1).color, ps.get(n).color);
        int before = ps.get(0).color;
        click(R.id.imgPalette);
        // Each click moves on one palette and also recolours the main layout's background.
        assertSame(Palette.PALETTES[1], activity.palette);
        assertEquals(Palette.PALETTES[1].backgroundColor,
                ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
        assertNotEquals(before, ps.get(0).color);
        click(R.id.imgPalette);
        click(R.id.imgPalette);
        // Two more clicks reach a palette in which every piece has the same colour as piece 0.
        for (MapPiece p : ps) assertEquals(ps.get(0).color, p.color);
        click(R.id.imgPalette);
        click(R.id.imgPalette);
        // Five clicks in all end on PALETTES[1], as after one click, and a fresh launch still has
        // it, so the choice is kept across launches.
        launch();
        assertSame(Palette.PALETTES[1], activity.palette);
    }

    @Test
    public void reopeningResumesTheSavedGame() {
        launch();
        tapMap();
        MapPiece p = activity.gameView.pieceAt(20);
        drag(p, p.originX, p.originY);
        // The flags are set on the activity and saved explicitly, so the save carries them along
        // with the placed piece.
        activity.showLongNames = true;
        activity.showMapLines = false;
        activity.saveGame();
        launch();
        idle(10);
        assertTrue(activity.piecesScattered);
        assertTrue(activity.gameView.pieceAt(20).placed);
        assertEquals(1, activity.gameView.getCorrectCount());
        // showLongNames comes back on the view as longNameOn.
        assertTrue(activity.gameView.longNameOn);
        assertFalse(activity.showMapLines);
        assertEquals("Europe (1/47)", title());
        assertScatteredInOrder(1, true);
    }

    @Test
    public void damagedSaveStartsAfreshAndIsRemoved() {
        // Each string differs from a good save such as "Y;Y;Y;N;Y;1". The first is short, the
        // second has a letter other than Y or N, the third has an entry that is not a number, and
        // the fourth has the number 99 with only 47 pieces.
        for (String bad : new String[]{"Y;Y;Y", "Y;Y;Q;N;Y;", "Y;Y;Y;N;Y;1,x", "Y;Y;Y;N;Y;99"}) {
            prefs().edit().putString("SAVED_GAME", bad).commit();
            launch();
            // Passing the string as the message makes a failure name the save that caused it.
            assertFalse(bad, activity.piecesScattered);
            assertEquals(0, activity.gameView.getCorrectCount());
            assertFalse(bad, prefs().contains("SAVED_GAME"));
        }
    }
}
