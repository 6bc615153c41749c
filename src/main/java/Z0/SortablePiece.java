package Z0;

/** A loose piece with the key that scatter orders it by. */
public class SortablePiece {
    public final MapPiece piece;
    public final double key;

    public SortablePiece(MapPiece piece, double key) {
        this.piece = piece;
        this.key = key;
    }
}
