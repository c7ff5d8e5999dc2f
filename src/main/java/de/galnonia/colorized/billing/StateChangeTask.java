/*
 * Handler-posted runnable that logs the new purchase state and delivers it to
 * onPurchaseStateChanged on the handler's thread. The callback receives only the state, not the
 * product set held here.
 */
package de.galnonia.colorized.billing;

import android.util.Log;

import java.util.Set;

final class StateChangeTask implements Runnable {
    final BillingObserver baseObserver;
    private final PurchaseState state;
    private final Set productIds;

    StateChangeTask(final BillingObserver baseObserver, final PurchaseState state, final Set productIds) {
        this.baseObserver = baseObserver;
        this.state = state;
        this.productIds = productIds;
    }

    @Override
    public final void run() {
        Log.i("Colorize", "Purchase state changed: " + state);
        baseObserver.onPurchaseStateChanged(state);
    }
    
}
