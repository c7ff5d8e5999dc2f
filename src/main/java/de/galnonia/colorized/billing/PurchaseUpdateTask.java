/*
 * Background job that applies one purchase state change. It loads the current product set, adds or
 * removes the given product together with every id from BillingDispatcher.getKnownProductIds,
 * saves the result, and then posts the new state to the registered observer.
 * BillingDispatcher.requestStateChange starts it on a fresh thread.
 */
package de.galnonia.colorized.billing;

import android.content.Context;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

final class PurchaseUpdateTask implements Runnable {
    private final Context context;
    private final String productId;
    private final PurchaseState state;
    private final String orderId;
    
    PurchaseUpdateTask(final Context context, final String productId,
            final PurchaseState state, final String orderId) {
        this.context = context;
        this.productId = productId;
        this.state = state;
        this.orderId = orderId;
    }
    
    @Override
    public final void run() {
        final Set productIds = PurchaseStore.loadProductIds(context);
        final Set modifiedIds = new TreeSet();
        modifiedIds.add(productId);
        final Collection knownProductIds = BillingDispatcher.getKnownProductIds(context);
        // The fixed key set always moves together with the product, so one purchase unlocks all of
        // them and a cancel or refund removes all of them.
        modifiedIds.addAll(knownProductIds);
        
        if (state == PurchaseState.PURCHASED) {
            final String message = "Runnable in ResponseHandler running. State:" + state + " order id:" + orderId + 
                    " current prod ids:" + productIds + " will add: " + modifiedIds;
            productIds.addAll(modifiedIds);
        } else {
            final String message = "Runnable in ResponseHandler running. State:" + state + " order id:" + orderId + 
                    " current prod ids:" + productIds + " will remove: " + modifiedIds;
            // CANCELED and REFUNDED, including out-of-range remote states mapped to CANCELED, all
            // take this removal branch.
            productIds.removeAll(modifiedIds);
        }
        PurchaseStore.storeProductIds(context, productIds);
        // Locks the class that setObserver and clearObserver synchronize on, so the observer
        // cannot be swapped between the null check and the call.
        synchronized (BillingDispatcher.class) {
            if (BillingDispatcher.observer != null) {
                BillingDispatcher.observer.postStateChange(state, productIds);
            }
        }
    }
    
}
