// Stand-in for the consent SDK's (UMP) information update. No consent form is needed here: a
// requested update marks consent obtained and calls onUpdated on the UI thread; an update that was
// not requested calls onFailed.
package L0;

import android.app.Activity;

import java.util.function.Consumer;

public class InitTask implements Runnable {
    public final SdkManager manager;
    public final Activity activity;
    public final Object params;
    public final Runnable onUpdated;
    public final Consumer<String> onFailed;
    public final int mode;

    public InitTask(SdkManager manager, Activity activity, Object params, Runnable onUpdated,
                    Consumer<String> onFailed, int mode) {
        this.manager = manager;
        this.activity = activity;
        this.params = params;
        this.onUpdated = onUpdated;
        this.onFailed = onFailed;
        this.mode = mode;
    }

    @Override
    public void run() {
        SdkClient client = manager.clientHolder.get();
        synchronized (client.lock) {
            if (!client.updateRequested) {
                activity.runOnUiThread(() -> onFailed.accept("No consent update was requested"));
                return;
            }
            client.consentObtained = true;
        }
        activity.runOnUiThread(onUpdated);
    }
}
