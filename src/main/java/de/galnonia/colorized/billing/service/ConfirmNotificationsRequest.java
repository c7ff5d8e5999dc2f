/*
 * Builds a CONFIRM_NOTIFICATIONS bundle with the notification ids given at construction and sends
 * it through the Market connection that BillingService keeps in a static field, which must already
 * be connected when runRequest runs.
 */
package de.galnonia.colorized.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

import de.galnonia.colorized.AppConstants;

/**
 * Tells the Market that the purchase states behind the given notification ids were received, so
 * it stops sending them.
 */
final class ConfirmNotificationsRequest extends BillingRequest
{
    private final String[] notifyIds;

    ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds)
    {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long runRequest() throws RemoteException
    {
        final Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);

        final Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponse("confirmNotifications", response);
        // A response without REQUEST_ID yields AppConstants.lastUpdate instead of an id.
        return response.getLong("REQUEST_ID", AppConstants.lastUpdate);
    }
}
