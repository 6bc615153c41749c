// Stand-in for the consent SDK (UMP), which no registry here serves: one manager per application.
package L0;

import android.content.Context;

public class SdkManager {
    private static SdkManager instance;
    public final Context appContext;
    public final SdkHolder clientHolder;
    public final BackgroundExecutor executor = new BackgroundExecutor();

    private SdkManager(Context appContext) {
        this.appContext = appContext;
        this.clientHolder = new SdkHolder(new SdkClient(this));
    }

    public static synchronized SdkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) instance = new SdkManager(app);
        return instance;
    }
}
