package w0;

/** A small holder of its number, handed to the consent and billing clients as their parameters. */
public class ThemeHelper {
    public final int value;

    public ThemeHelper(int value) {
        this.value = value;
    }
}
