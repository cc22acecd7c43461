// Stand-in for the app's billing manager on Google Play Billing (not served here). No store is reached:
// every purchase answers unpaid, so the listener hears of none; only a test's call to reportPurchase
// makes it report one.
package io.a.a.a;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class a_2 {

    /** Told of purchases: a(list) after a purchase flow, b(list) for those already owned. */
    public interface a_3 {
        void a(List<Purchase> list);

        void b(List<Purchase> list);
    }

    private a_3 listener;

    public a_2(Activity activity, a_3 listener) {
        this.listener = listener;
    }

    /** Starts the purchase of one product (type "inapp" or "subs"): it stays unpaid. */
    public void a(String productId, String type) {
        Log.i("BillingManager", "purchase of " + productId + " (" + type + "): not paid");
    }

    /** Ends the connection to the store: no purchase is reported after it. */
    public void a() {
        listener = null;
    }

    /** For tests only: reports a purchase that has gone through, as the store would. */
    public void reportPurchase(List<Purchase> purchases) {
        if (listener != null) listener.a(purchases);
    }
}
