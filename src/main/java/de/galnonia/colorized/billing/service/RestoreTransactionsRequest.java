/*
 * Sends a RESTORE_TRANSACTIONS bundle with a freshly generated nonce through BillingService's
 * shared Market connection and returns the request id, falling back to AppConstants.lastUpdate.
 * The request is not tied to any service start id. Its response code is passed on to
 * BillingDispatcher together with the service.
 */
package de.galnonia.colorized.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.billing.BillingDispatcher;
import de.galnonia.colorized.billing.HashUtil;
import de.galnonia.colorized.billing.ResponseCode;

/**
 * Asks the Market to send every purchase state of this app again. The purchases arrive later as
 * PURCHASE_STATE_CHANGED broadcasts.
 */
final class RestoreTransactionsRequest extends BillingRequest
{
    private long nonce;

    RestoreTransactionsRequest(BillingService service)
    {
        super(service, -1 /* startId (not used)*/);
    }

    @Override
    protected final long runRequest() throws RemoteException
    {
        nonce = HashUtil.generateNonce();

        final Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);

        final Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponse("restoreTransactions", response);
        return response.getLong("REQUEST_ID", AppConstants.lastUpdate);
    }

    @Override
    protected final void onRemoteException(RemoteException e)
    {
        super.onRemoteException(e);
        // As with purchase information, a failed call hands its nonce to HashUtil.removeNonce
        // after the base handling.
        HashUtil.removeNonce(nonce);
    }

    @Override
    final void onResponseCode(ResponseCode responseCode)
    {
        BillingDispatcher.handleRestoreResponse(service, responseCode);
    }
}
