package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** One country. Positions and sizes are map pixels; the bitmap's alpha is the piece's shape. */
public class MapPiece {
    public final String name, code;
    public final Bitmap bitmap;
    public int color = -1;
    // Made when the colour is set, so that drawing a frame allocates none.
    public PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    public boolean placed = false;
    public int x, y, originX, originY, labelDx, labelDy;
    public int moves = 0;
    public int width, height;
    // Given once, so that scattering mixes the pieces.
    public final double sortKey = Math.random();
    public final boolean isTiny;

    public MapPiece(MainActivity activity, String name, String code, int drawableId, int originX, int originY,
                    int labelDx, int labelDy, boolean isTiny) {
        this.name = name;
        this.code = code;
        this.bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.x = this.originX = originX;
        this.y = this.originY = originY;
        this.labelDx = labelDx;
        this.labelDy = labelDy;
        this.isTiny = isTiny;
    }

    public void setColor(int color) {
        this.color = color;
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
