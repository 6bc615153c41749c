package Z0;

import java.util.ArrayList;

/** A game saved by MainActivity.saveGame: five Y/N flags and the locked indexes, separated by ';'. */
public class SavedState {
    public boolean scattered, showMapLines, showNames, showLongNames, showPieceLabels;
    public ArrayList<Integer> lockedIndexes = new ArrayList<>();

    /** Throws IllegalArgumentException (NumberFormatException for a bad index) on a malformed string. */
    public static SavedState parse(String s) {
        String[] f = s.split(";", -1);
        if (f.length != 6) throw new IllegalArgumentException("Expected 6 fields: " + s);
        SavedState ss = new SavedState();
        ss.scattered = flag(f[0]);
        ss.showMapLines = flag(f[1]);
        ss.showNames = flag(f[2]);
        ss.showLongNames = flag(f[3]);
        ss.showPieceLabels = flag(f[4]);
        if (!f[5].isEmpty()) {
            for (String i : f[5].split(",")) ss.lockedIndexes.add(Integer.parseInt(i));
        }
        return ss;
    }

    private static boolean flag(String f) {
        if (f.equals("Y")) return true;
        if (f.equals("N")) return false;
        throw new IllegalArgumentException("Not a Y/N flag: " + f);
    }
}
