/*
 * Turns touches on the game view into map pixels and acts on them. A down picks the topmost loose
 * piece under the finger, or none. Moves past a small threshold drag that piece or pan the map. An
 * up either scatters the pieces, for a tap, or tries to snap the dragged piece home.
 * lastTouchedIndex is kept in MainActivity, where GameView also reads it to draw that piece on
 * top.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.GameView;
import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.view.MotionEvent;
import android.view.View;

/** Picks, drags and drops pieces, pans the map, and starts the round on a tap. */
public class TouchHandler implements View.OnTouchListener {
    // A piece dropped within this many map pixels of its home snaps there.
    public static final int SNAP_DISTANCE = 60;
    // Extra map pixels around tiny pieces that still hit them.
    public static final int TINY_SLOP = 40;
    public final int mode;
    public final MainActivity activity;
    private float lastX, lastY, grabX, grabY;
    private boolean dragged;

    public TouchHandler(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MainActivity a = activity;
        GameView g = a.gameView;
        // Every event reaches the pinch detector first, so a pinch is known before the switch
        // decides between dragging and panning.
        a.scaleDetector.onTouchEvent(event);
        // The inverse of GameView's offset + map * zoom: at offset 100 and zoom 0.5, a touch at
        // view x 300 is map x 400.
        float mapX = (event.getX() - g.offsetX) / g.zoom;
        float mapY = (event.getY() - g.offsetY) / g.zoom;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                int hit = hitTest(a, g, mapX, mapY);
                // Set to -1 when nothing is hit, so the moves that follow pan the map.
                a.lastTouchedIndex = hit;
                if (hit >= 0) {
                    MapPiece p = g.pieceAt(hit);
                    // Keeps the grabbed point of the piece under the finger, so the piece does not
                    // jump to put its corner there.
                    grabX = mapX - p.x;
                    grabY = mapY - p.y;
                    a.setTitleText(p.name);
                }
                g.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || a.scaleDetector.isInProgress()) {
                    // A pinch moves no piece.
                    dragged = true;
                    // Clearing the selection during a pinch means the final up drops no piece.
                    a.lastTouchedIndex = -1;
                    break;
                }
                // Until the finger has moved 8 view pixels, the touch stays a tap; after the first
                // real move, every move counts.
                if (!dragged && Math.hypot(event.getX() - lastX, event.getY() - lastY) < 8) break;
                if (a.lastTouchedIndex >= 0) {
                    MapPiece p = g.pieceAt(a.lastTouchedIndex);
                    // Counted once per drag, on its first move.
                    if (!dragged) p.moves++;
                    p.x = Math.round(mapX - grabX);
                    p.y = Math.round(mapY - grabY);
                } else {
                    // Panning adds view pixels straight to the offsets, so the map follows the
                    // finger at any zoom.
                    g.offsetX += event.getX() - lastX;
                    g.offsetY += event.getY() - lastY;
                }
                dragged = true;
                lastX = event.getX();
                lastY = event.getY();
                g.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays, not from where the pinch began.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Lifting pointer 0 leaves pointer 1, otherwise pointer 0, as the source of the
                // next pan delta.
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                // A tap scatters the pieces only if they are not yet scattered; otherwise it does
                // nothing but redraw.
                if (!dragged) {
                    if (!a.piecesScattered) a.scatterPieces();
                } else if (a.lastTouchedIndex >= 0) {
                    drop(a, g.pieceAt(a.lastTouchedIndex));
                }
                g.invalidate();
                break;
        }
        // Consuming every event, including downs on empty map, is what keeps the moves and ups
        // coming to this listener.
        return true;
    }

    // The touched piece is drawn on top, then later loose pieces over earlier ones.
    private static int hitTest(MainActivity a, GameView g, float mapX, float mapY) {
        // The held piece is checked first because it is drawn on top; then indexes from the last
        // down, matching GameView's draw order.
        int top = g.pieces.size() - 1;
        int touched = a.lastTouchedIndex;
        // The bound check guards against an index left from a list that has since shrunk.
        if (touched >= 0 && touched <= top && hits(g.pieceAt(touched), mapX, mapY)) return touched;
        for (int i = top; i >= 0; i--) {
            if (hits(g.pieceAt(i), mapX, mapY)) return i;
        }
        return -1;
    }

    private static boolean hits(MapPiece p, float mapX, float mapY) {
        int slop = p.isTiny ? TINY_SLOP : 0;
        // Placed pieces never hit. A tiny piece at x 100 with width 10 takes touches from map x 60
        // up to just below 150.
        return !p.placed && mapX >= p.x - slop && mapX < p.x + p.width + slop
                && mapY >= p.y - slop && mapY < p.y + p.height + slop;
    }

    private static void drop(MainActivity a, MapPiece p) {
        // Snapping needs each axis within 60 map pixels, a square and not a circle: an offset of
        // 50 and 70 does not snap.
        if (Math.abs(p.x - p.originX) > SNAP_DISTANCE || Math.abs(p.y - p.originY) > SNAP_DISTANCE) return;
        p.x = p.originX;
        p.y = p.originY;
        p.placed = true;
        a.vibrator.vibrate(50);
        // Handed a PieceCompletion, whose run shows the interstitial to a non-Pro player once
        // every piece is placed.
        MainActivity.showCompletionMessage(a, p, new PieceCompletion(a));
        // Runs after placed is set, so the locked indexes that GameView derives from placed
        // include this piece.
        a.saveGame();
        a.refreshTitle();
    }
}
