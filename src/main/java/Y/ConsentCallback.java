package Y;

import android.util.Log;

import java.util.function.Consumer;

/** The consent request failed: logs why. */
public class ConsentCallback implements Consumer<String> {
    @Override
    public void accept(String error) {
        Log.w("Consent", "Consent update failed: " + error);
    }
}
