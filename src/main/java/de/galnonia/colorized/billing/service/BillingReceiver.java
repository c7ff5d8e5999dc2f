/*
 * Forwards every billing broadcast it receives to BillingService. It copies the intent, extras
 * included, and points the copy at the service class. Only the IN_APP_NOTIFY action is rewritten,
 * so the service treats a notification as a request for purchase information.
 */
package de.galnonia.colorized.billing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Market's billing broadcasts and hands them to the BillingService with their
 * extras. A purchase notification becomes a request for its purchase information.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, BillingService.class);
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
            serviceIntent.setAction("de.example.colorized.billing.GET_PURCHASE_INFORMATION");
        }
        context.startService(serviceIntent);
    }
}
