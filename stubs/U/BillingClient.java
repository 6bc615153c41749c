// Stand-in for the Play Billing client, which no registry here serves. It answers unpaid: nothing is
// owned and a purchase flow ends not bought, unless a test has called grantForTest.
package U;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public interface PurchasesListener {
        void onPurchasesUpdated(List<String> purchases);
    }

    private static final Set<String> owned = new HashSet<>();
    public final Object pendingPurchases;
    public final Context context;
    public final PurchasesListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(Object pendingPurchases, Context context, PurchasesListener listener) {
        this.pendingPurchases = pendingPurchases;
        this.context = context;
        this.listener = listener;
    }

    public BillingClient(Object pendingPurchases, Context context) {
        this(pendingPurchases, context, null);
    }

    /** For tests only: the store reports this product as bought. Null clears every grant. */
    public static synchronized void grantForTest(String productId) {
        if (productId == null) owned.clear();
        else owned.add(productId);
    }

    /** Connects, then calls onSetupFinished on the main thread. */
    public void startConnection(Runnable onSetupFinished) {
        handler.post(onSetupFinished);
    }

    public List<String> queryOwnedPurchases() {
        synchronized (BillingClient.class) {
            return new ArrayList<>(owned);
        }
    }

    /** The purchase flow: the listener hears the owned purchases, so the product is bought only if granted. */
    public void launchBillingFlow(Activity activity, String productId) {
        List<String> bought = new ArrayList<>();
        if (queryOwnedPurchases().contains(productId)) bought.add(productId);
        if (listener != null) handler.post(() -> listener.onPurchasesUpdated(bought));
    }
}
