package Z0;

import java.util.Comparator;

/** Scatter order: 0 (portrait rows) by ascending key, 1 (landscape columns) the reverse. */
public class PieceComparator implements Comparator<SortablePiece> {
    public final int order;

    public PieceComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(SortablePiece a, SortablePiece b) {
        return order == 0 ? Double.compare(a.key, b.key) : Double.compare(b.key, a.key);
    }
}
