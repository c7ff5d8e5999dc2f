/*
 * Base class for billing listeners tied to an Activity. The constructor looks up startIntentSender
 * on the activity's runtime class by reflection once. launchIntent uses that method when it was
 * found and otherwise falls back to PendingIntent.send. Purchase state changes arrive from a
 * worker thread through postStateChange, which wraps them in a StateChangeTask posted to the
 * handler, so onPurchaseStateChanged runs on the handler's thread. The other abstract callbacks
 * are invoked directly by BillingDispatcher on whatever thread calls it.
 */
package de.galnonia.colorized.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import de.galnonia.colorized.billing.service.PurchaseRequest;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Observes billing events for an {@link Activity}; state changes are posted
 * to a {@link Handler}.
 */
public abstract class BillingObserver {
    /**
     * Parameter list matching startIntentSender(IntentSender, Intent, int flagsMask, int
     * flagsValues, int extraFlags), used for the reflective lookup.
     */
    private static final Class[] intentSenderParamTypes = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };
    
    /**
     * Reused for every reflective call instead of allocating a new array per launch; all five
     * slots are overwritten before each invoke.
     */
    private Object[] invokeArgs = new Object[5];
    private final Activity activity;
    private final Handler handler;
    /**
     * Null when the activity class has no public startIntentSender with these parameters or the
     * lookup was denied; launchIntent then takes the PendingIntent.send path.
     */
    private Method startIntentSenderMethod;
    
    /**
     * Constructs a BillingObserver using an Activity and Handler on which to invoke
     * callbacks.
     * 
     * @param activity an Activity
     * @param handler a Handler on which to invoke callbacks
     */
    public BillingObserver(final Activity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;

        try {
            // getMethod also finds inherited public methods, so any Activity subclass picks up the
            // framework method when the platform provides it.
            startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", intentSenderParamTypes);
        } catch (final SecurityException e) {
            startIntentSenderMethod = null;
        } catch (final NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }
    }
    
    /**
     * Launches the given PendingIntent with the given fill-in Intent.
     * 
     * @param pendingIntent a PendingIntent for creating a user interface
     * @param intent the fill-in Intent
     */
    public final void launchIntent(final PendingIntent pendingIntent, final Intent intent) {
        // Both branches swallow their failures, so a launch that cannot start produces no callback
        // at all.
        if (startIntentSenderMethod != null) {
            try {
                // This implements the method call:
                // activity.startIntentSender(pendingIntent.getIntentSender(),
                // intent, 0, 0, 0);
                invokeArgs[0] = pendingIntent.getIntentSender();
                invokeArgs[1] = intent;
                // The three zero ints are flagsMask, flagsValues and extraFlags, so no intent
                // flags are changed.
                invokeArgs[2] = Integer.valueOf(0);
                invokeArgs[3] = Integer.valueOf(0);
                invokeArgs[4] = Integer.valueOf(0);
                // Exceptions thrown by startIntentSender itself arrive wrapped in
                // InvocationTargetException and are ignored by the catch below, like lookup or
                // access errors.
                startIntentSenderMethod.invoke(activity, invokeArgs);
            } catch (final Exception e) {
                // Do nothing.
            }
        } else {
            // No startIntentSender available; send the PendingIntent directly.
            try {
                // Sends with result code 0 and the fill-in intent, using the activity as the
                // context.
                pendingIntent.send(activity, 0 /* code */, intent);
            } catch (final PendingIntent.CanceledException e) {
                // Do nothing.
            }
        }
    }
    
    /**
     * Posts a purchase state change to the handler.
     * 
     * @param state the state of the purchased item
     * @param productIds the product ids of the purchased item
     */
    public final void postStateChange(final PurchaseState state, final Set productIds) {
         // Posting moves delivery onto the handler's thread, so the callback runs later, after
         // this method has returned.
         handler.post(new StateChangeTask(this, state, productIds));
    }
    
    /**
     * Called when an in-app purchase state change occurs.
     * 
     * @param state the new purchase state
     */
    public abstract void onPurchaseStateChanged(PurchaseState state);

    /**
     * Called when the response to a restore transactions request has been
     * received.
     * 
     * @param response the result from the request
     */
    public abstract void onRestoreResponse(ResponseCode response);
    
    /**
     * Called when the response to a purchase request has been received.
     * 
     * @param request the request that triggered the response
     * @param response the result from the request
     */
    public abstract void onBillingResponse(PurchaseRequest request, ResponseCode response);

    /**
     * Called when the system supports or does not support in-app billing.
     * 
     * @param supported true if in-app billing is supported.
     */
    public abstract void onBillingSupported(boolean supported);
    
}
