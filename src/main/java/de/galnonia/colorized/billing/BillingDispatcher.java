/*
 * Static hub between the billing code and whichever BillingObserver is currently registered.
 * Callbacks for launch intents, billing support, purchase responses and restore responses go to
 * that observer when one is set and are dropped otherwise. setObserver and clearObserver replace
 * or remove the single shared observer under the class lock, and PurchaseUpdateTask reads it under
 * the same lock. Purchase state changes are not applied here: each is handed to a
 * PurchaseUpdateTask on a new thread, which rewrites the stored product set and then notifies the
 * observer.
 */
package de.galnonia.colorized.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.galnonia.colorized.billing.service.PurchaseRequest;
import de.galnonia.colorized.trial.DeviceIdentityTask;

import java.util.Collection;
import java.util.HashSet;

public class BillingDispatcher {
    /**
     * Package-visible so PurchaseUpdateTask can read it while holding the BillingDispatcher class
     * lock; null means there is no listener, and every forwarder checks for that.
     */
    static BillingObserver observer;
    
    public static void launchIntent(final PendingIntent intent, final Intent purchaseIntent) {
        if (observer != null) {
            observer.launchIntent(intent, purchaseIntent);
        }
    }
    
    public static void notifyBillingSupported(final boolean supported) {
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }
    
    /**
     * Builds a fresh HashSet from the fixed key table through DeviceIdentityTask.addKeys, so each
     * call returns a new set the caller may modify.
     */
    public static Collection getKnownProductIds(final Context context) {
        final HashSet result = new HashSet();
        final String[] keys = {
            "GBUGAlVbAQkZGw", "ChUYHFVAQQBbChwE", "GAYdHllKXABbChwE", "GhUWElNbAQkZGw", 
            "GhsbA05KXV0PHBs", "GhUXGVRIcBAUAl4VHh8", "GxcVHFZAX10PHBs", "GxUdHBRVQxg", 
            "DBsTXkBDRA", "GwQdAltDAQkZGw", "HAYRCBRVQxg", "HAYdE19dTgcaAANBCBhF", 
            "GhsWH05MRgcMXgoDGQ", "CxUAFUhfRh8ZEQJBCBhF", "DAYVF1VBAQkZGw", 
            "BBUQCVhaSF0PHBs", "DhUdAkMBVR8e", "DAEZAF9dcAcHBRMEXA5CDA", 
            "GwAVAhlCTh0RERwOXA5CDA", "HRIbXkBDRA", "HRoQFUhYTgcQAl4VHh8", 
            "CxsDXkBDRA", "DQwXEUxOWxwHXgoDGQ", "BB0AGVZwRBoBBBUBXA5CDA", 
            "ABsBA18BVR8e", "BRUaFFtDTixFRF4VHh8", "BxorBFJKcBEQERMHXA5CDA", 
            "Cx0GE1ZKXF0PHBs", "BwMYAxRVQxg", "HBsGBFVGXBZbChwE", "CxgbB1QBVR8e", 
            "DxUAFVtaAQkZGw", "Ax0AFRRVQxg", "ABsGA18BVR8e", "CxUGXkBDRA", "AhEAXkBDRA", 
            "BRUaFFtDTixFQV4VHh8", "DAEXGxRVQxg", "HAYBE1FwQB0qES8HGxhCOBgGEwQ" +
            "6TAoIMlgJCwEeHEceAQo"
        };
        DeviceIdentityTask.addKeys(
                context, result, keys
        );
        return result;
    }
    
    public static void requestStateChange(final Context context, final PurchaseState state, 
            final String productId, final String orderId ) {
        final PurchaseUpdateTask task = new PurchaseUpdateTask(
                context, productId, state, orderId
        );
        // Runs off the caller's thread because the task reads and writes SharedPreferences and
        // lists resources and assets before it notifies the observer.
        new Thread(task).start();
    }
    
    public static synchronized void setObserver(final BillingObserver paramObserver) {
        observer = paramObserver;
    }
    
    public static void notifyBillingResponse(final PurchaseRequest origin, final ResponseCode response) {
        if (observer != null) {
            observer.onBillingResponse(origin, response);
        }
    }
    
    /**
     * Only a RESULT_OK restore records the restore time and reaches the observer; any other code
     * is dropped without a callback.
     */
    public static void handleRestoreResponse(final Context context, final ResponseCode response) {
        if (response == ResponseCode.RESULT_OK) {
            PurchaseStore.saveRestoreTime(context);
            if (observer != null) {
                observer.onRestoreResponse(response);
            }
        }
    }
    
    /**
     * Compares by identity, so an observer that has already been replaced cannot unregister its
     * successor.
     */
    public static synchronized void clearObserver(final BillingObserver observ) {
        if (observer == observ) {
            observer = null;
        }
    }
    
}
