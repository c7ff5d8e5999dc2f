/*
 * Asks the market billing service whether in-app billing is available and reports the answer to
 * BillingDispatcher inside runRequest itself, rather than waiting for a later response broadcast.
 */
package de.galnonia.colorized.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.billing.BillingDispatcher;
import de.galnonia.colorized.billing.ResponseCode;

final class CheckBillingSupportedRequest extends BillingRequest
{
    CheckBillingSupportedRequest(BillingService service)
    {
        super(service, -1 /* startId (not used)*/);
    }

    @Override
    protected final long runRequest()
            throws RemoteException
    {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");

        Bundle response = BillingService.marketService.sendBillingRequest(request);
        int responseCode = response.getInt("RESPONSE_CODE");
        new StringBuilder("CheckBillingSupportedRequest response code: ").append(
                ResponseCode.fromIndex(responseCode)).toString();
        // Any code other than RESULT_OK, errors included, reports billing as unsupported.
        boolean billSupported = responseCode == ResponseCode.RESULT_OK.ordinal();

        BillingDispatcher.notifyBillingSupported(billSupported);
        
        // The id returned is AppConstants.lastUpdate, not an id issued by the service;
        // BillingRequest files it in sentRequests only if it is non-negative.
        return AppConstants.lastUpdate;
    }

}
