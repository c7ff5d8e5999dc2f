/*
 * Base for requests to the market billing service. runOrQueue runs a request at once through
 * runIfConnected when a service binder is held; otherwise it asks BillingService to bind and parks
 * the request in the shared pendingRequests queue, which onServiceConnected replays. A subclass's
 * runRequest makes the synchronous call and returns a request id. A non-negative id is filed in
 * the shared sentRequests map, so a later RESPONSE_CODE broadcast can reach onResponseCode. A
 * RemoteException clears the shared marketService, so the next call binds again.
 */
package de.galnonia.colorized.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

import de.galnonia.colorized.billing.ResponseCode;

@SuppressWarnings("unused")
abstract class BillingRequest
{
    /**
     * Set only by runIfConnected from runRequest's return value, so toString shows 0 until the
     * request has run.
     */
    private long requestId;
    protected final BillingService service;
    /**
     * onServiceConnected passes the largest startId of the replayed requests to stopSelf; a
     * startId of -1 never leads to a stop, because that maximum starts at -1.
     */
    private final int startId;

    BillingRequest(BillingService service, int startId)
    {
        this.service = service;
        this.startId = startId;
    }

    final int getStartId()
    {
        return startId;
    }

    /**
     * Returns false only when no service is connected and binding fails; the request is then
     * neither run nor queued. A request that is queued counts as success.
     */
    final boolean runOrQueue()
    {
        boolean result = false;
        if (runIfConnected())
        {
            result = true;
        }
        else
        {
            if (service.bindToMarket())
            {
                this.toString();
                BillingService.pendingRequests.add(this);
                result = true;
            }
        }
        return result;
    }

    final boolean runIfConnected()
    {
        boolean result = false;
        if (BillingService.marketService != null)
        {
        	this.toString();

        	try {
        		this.requestId = runRequest();
        		
            	"Running request with id: ".concat(String.valueOf(requestId));
            	// Negative ids are not tracked, so such a request never receives a response code
            	// through onResponseCode.
            	if (requestId >= 0L)
            		BillingService.sentRequests.put(requestId, this);
            	result = true;
            	return true;
        	} catch (RemoteException re) {
        		// Returns false after this, which makes onServiceConnected rebind and leave the
        		// request at the head of the queue.
        		this.onRemoteException(re);
        	}
        }
        else
        {
            new StringBuilder(String.valueOf(toString()))
                    .append(" runIfConnected. No BillingService").toString();
            result = false;
        }
        return result;
    }

    protected void onRemoteException(RemoteException e)
    {
        new StringBuilder("RemoteException ").append(this)
                .append(" remote billing service crashed").toString();

        BillingService.marketService = null;
    }
    
    protected abstract long runRequest()
            throws RemoteException;

    void onResponseCode(ResponseCode responseCode)
    {

    }

  
    protected final Bundle makeRequestBundle(String method)
    {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    protected static void logResponse(String statusMsg, Bundle response)
    {
        ResponseCode responseCode = ResponseCode.fromIndex(
                (int)response.getInt("RESPONSE_CODE"));
        new StringBuilder(String.valueOf(statusMsg)).append(" got ").append(
                responseCode).toString();
    }

    /**
     * For example, a CheckBillingSupportedRequest that has not yet run prints
     * "CheckBillingSupportedRequest: sId=-1 rId=0".
     */
    @Override
    public String toString()
    {
        return new StringBuilder(String.valueOf(getClass().getSimpleName())).append(
                ": sId=")
                .append(startId).append(" rId=").append(requestId).toString();
    }

}
