/*
 * Sends a GET_PURCHASE_INFORMATION bundle carrying a fresh nonce and the notification ids through
 * BillingService's shared Market connection, and returns the request id from the reply. The nonce
 * is kept in a field so that a failed call can withdraw it from HashUtil again.
 */
package de.galnonia.colorized.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.billing.HashUtil;

/**
 * Asks the Market for the purchase states behind the given notification ids. They arrive later as
 * a PURCHASE_STATE_CHANGED broadcast.
 */
final class GetPurchaseInformationRequest extends BillingRequest
{
    private long nonce;
    private final String[] notifyIds;

    GetPurchaseInformationRequest(BillingService service, int startId, String[] notifyIds)
    {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long runRequest() throws RemoteException
    {
        // A new nonce is generated on every run, so each attempt carries its own.
        nonce = HashUtil.generateNonce();

        final Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);

        final Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponse("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", AppConstants.lastUpdate);
    }

    @Override
    protected final void onRemoteException(RemoteException e)
    {
        super.onRemoteException(e);
        // This runs after the base handling and passes the failed attempt's nonce to
        // HashUtil.removeNonce.
        HashUtil.removeNonce(nonce);
    }
}
