package Z0;

import java.util.List;

/** Background, text and piece colours. A palette with one piece colour gives it to every piece. */
public class Palette {
    public static final Palette[] PALETTES = {
            new Palette(0xFFF4F1E8, 0xFF202020, 0xFFEF9A9A, 0xFF90CAF9, 0xFFA5D6A7, 0xFFFFE082, 0xFFCE93D8,
                    0xFFFFAB91, 0xFF80DEEA, 0xFFBCAAA4),
            new Palette(0xFF1E2226, 0xFFF5F5F5, 0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFF8D6E00, 0xFF6A1B9A,
                    0xFFD84315, 0xFF00838F, 0xFF5D4037),
            new Palette(0xFFF4F1E8, 0xFF202020, 0xFF90CAF9),
            new Palette(0xFF1E2226, 0xFFF5F5F5, 0xFF00796B)};
    // How far apart, in map pixels, two pieces may be and still count as neighbours.
    private static final int NEAR = 40;

    public final int backgroundColor, textColor;
    private final int[] colors;

    Palette(int backgroundColor, int textColor, int... colors) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.colors = colors;
    }

    /** The first colour that no coloured piece near the piece's home has; the first colour if all are taken. */
    public int pickColor(MapPiece piece, List<MapPiece> pieces) {
        for (int c : colors) {
            boolean taken = false;
            for (MapPiece other : pieces) {
                if (other != piece && other.color == c && near(piece, other)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) return c;
        }
        return colors[0];
    }

    private static boolean near(MapPiece a, MapPiece b) {
        return a.originX - NEAR < b.originX + b.width && b.originX - NEAR < a.originX + a.width
                && a.originY - NEAR < b.originY + b.height && b.originY - NEAR < a.originY + a.height;
    }
}
