/*
 * Draws the map bitmap and the pieces in map pixels under one translate-and-scale, with offsets
 * and zoom that TouchHandler and ScaleListener change before calling invalidate. The zoom is
 * fitted to the view on its first layout and kept through later size changes. Placed pieces are
 * never stored as a list: getLockedIndexes and getCorrectCount derive them from each piece's
 * placed flag whenever they are asked. onDraw layers placed pieces, then loose ones, then the held
 * piece, which is the same order TouchHandler's hit test walks in reverse.
 */
package com.meldatia.game.mappuzzleeurope;

import Z0.MapPiece;
import Z0.Palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the map and the pieces. Piece positions, sizes and origins are map pixels; the view shows
 * the map pixel (x, y) at offset + (x, y) * zoom.
 */
public class GameView extends View {
    public ArrayList<MapPiece> pieces = new ArrayList<>();
    public Bitmap baseBitmap;
    /**
     * resetZoom replaces the step and bounds with values relative to the fitted zoom; here and in
     * setZoom targetZoom is set equal to zoom.
     */
    public float zoom = 1, targetZoom = 1, zoomStep = 0.25f;
    public float offsetX, offsetY;
    public boolean scattering = false;
    public float minZoom = 0.05f, maxZoom = 4;
    public Palette palette;
    public boolean nameOn, longNameOn;
    /**
     * Bitmap filtering smooths pieces drawn at a zoom other than 1.
     */
    private final Paint piecePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text is drawn inside the scaled canvas, so 32 is in map pixels and grows and shrinks
        // with the zoom.
        textPaint.setTextSize(32);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6);
    }

    public void setPalette(Palette p) {
        palette = p;
        // Clearing every colour first keeps the old palette's colours from counting as taken by
        // neighbours.
        for (MapPiece piece : pieces) piece.setColor(-1);
        // Colours are picked in list order, so each piece sees only the new colours of the pieces
        // before it.
        for (MapPiece piece : pieces) piece.setColor(p.pickColor(piece, pieces));
    }

    public void setBaseBmpResource(int resId) {
        baseBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setPieces(ArrayList<MapPiece> list) {
        pieces = list;
    }

    public void setNameOn(boolean on) {
        nameOn = on;
        invalidate();
    }

    public void setLongNameOn(boolean on) {
        longNameOn = on;
        invalidate();
    }

    public MapPiece pieceAt(int i) {
        return pieces.get(i);
    }

    public int getCorrectCount() {
        // Counts placed pieces; it equals getNumPieces when the puzzle is finished.
        return getLockedIndexes().size();
    }

    public int getNumPieces() {
        return pieces.size();
    }

    public ArrayList<Integer> getLockedIndexes() {
        ArrayList<Integer> locked = new ArrayList<>();
        for (int i = 0; i < pieces.size(); i++) {
            if (pieces.get(i).placed) locked.add(i);
        }
        return locked;
    }

    /** Fits the whole map in the view, centred. Does nothing until the view has a size. */
    public void resetZoom() {
        // Before the first layout the size is 0; onSizeChanged calls this again once the view has
        // one.
        if (baseBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // View 1080x1920 with a 2000x1500 map gives min(0.54, 1.28) = 0.54: zoom bounds 0.27 and
        // 4.32, offsetX 0 and offsetY (1920 - 810) / 2 = 555.
        float fit = Math.min((float) getWidth() / baseBitmap.getWidth(), (float) getHeight() / baseBitmap.getHeight());
        minZoom = fit / 2;
        maxZoom = fit * 8;
        zoomStep = fit / 2;
        zoom = targetZoom = fit;
        offsetX = (getWidth() - baseBitmap.getWidth() * fit) / 2;
        offsetY = (getHeight() - baseBitmap.getHeight() * fit) / 2;
        invalidate();
    }

    /** Loose pieces go back to their origins. */
    public void resetPieces() {
        for (MapPiece p : pieces) {
            // Placed pieces stay at their homes.
            if (!p.placed) {
                p.x = p.originX;
                p.y = p.originY;
            }
        }
        invalidate();
    }

    /** Sets the zoom within its bounds, keeping the map point at the view's centre in place. */
    public void setZoom(float z) {
        z = Math.max(minZoom, Math.min(maxZoom, z));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The map point under the centre is (cx - offset) / zoom: with cx 500, offset 100 and zoom
        // 1 it is 400, and at zoom 2 the offset becomes 500 - 800 = -300.
        offsetX = cx - (cx - offsetX) / zoom * z;
        offsetY = cy - (cy - offsetY) / zoom * z;
        zoom = targetZoom = z;
        invalidate();
    }

    /** The view's rectangle in map pixels. */
    public Rect getVisibleArea() {
        // The view's corners through the inverse transform; the casts truncate toward zero.
        return new Rect((int) (-offsetX / zoom), (int) (-offsetY / zoom),
                (int) ((getWidth() - offsetX) / zoom), (int) ((getHeight() - offsetY) / zoom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size, growing from 0x0, refits the map; later size changes keep the
        // player's zoom and position.
        if (oldw == 0 && oldh == 0) resetZoom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a map bitmap is set.
        if (baseBitmap == null) return;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(zoom, zoom);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        // The view must be hosted by MainActivity, whose held-piece index sets the top layer.
        int touched = ((MainActivity) getContext()).lastTouchedIndex;
        for (MapPiece p : pieces) {
            if (p.placed) drawPiece(canvas, p);
        }
        for (int i = 0; i < pieces.size(); i++) {
            MapPiece p = pieces.get(i);
            if (!p.placed && i != touched) drawPiece(canvas, p);
        }
        // The held piece is drawn last so it covers everything it is dragged over.
        if (touched >= 0 && touched < pieces.size()) drawPiece(canvas, pieces.get(touched));
        // Each tiny loose piece gets a ring of radius 40 map pixels at the centre of its home, in
        // the piece's colour.
        for (MapPiece p : pieces) {
            if (p.isTiny && !p.placed) {
                circlePaint.setColor(p.color);
                canvas.drawCircle(p.originX + p.width / 2f, p.originY + p.height / 2f, 40, circlePaint);
            }
        }
        if (nameOn) {
            // The palette must already be set when names are on, since its text colour is read
            // here.
            textPaint.setColor(palette.textColor);
            for (MapPiece p : pieces) {
                // Labels follow each piece's current position, placed or not, shifted by its label
                // offset.
                canvas.drawText(longNameOn ? p.name : p.code, p.x + p.width / 2f + p.labelDx,
                        p.y + p.height / 2f + p.labelDy, textPaint);
            }
        }
        canvas.restore();
    }

    private void drawPiece(Canvas canvas, MapPiece p) {
        // The SRC_IN filter fills the piece bitmap's opaque shape with the piece colour.
        piecePaint.setColorFilter(p.colorFilter);
        canvas.drawBitmap(p.bitmap, p.x, p.y, piecePaint);
    }
}
