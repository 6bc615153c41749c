// Stand-in for the Play Billing client's alternative-billing variant; behaves as BillingClient.
package U;

import android.content.Context;

public class BillingClientImpl extends BillingClient {
    public BillingClientImpl(Object pendingPurchases, Context context, PurchasesListener listener) {
        super(pendingPurchases, context, listener);
    }

    public BillingClientImpl(Object pendingPurchases, Context context) {
        super(pendingPurchases, context);
    }
}
