// Stand-in for the Play Billing client's builder. Alternative billing is not enabled.
package U;

import android.content.Context;

public class BillingClientBuilder {
    public final Context context;
    public BillingClient.PurchasesListener listener;
    public Object pendingPurchases;

    public BillingClientBuilder(Context context) {
        this.context = context;
    }

    public boolean useAlternativeClient() {
        return false;
    }
}
