/*
 * Starts the purchase of one product. runRequest sends REQUEST_PURCHASE with the product id,
 * launches the returned purchase PendingIntent through BillingDispatcher and returns the service's
 * request id. BillingRequest uses that id to route the later response code back to onResponseCode,
 * which passes it on to BillingDispatcher together with this request.
 */
package de.galnonia.colorized.billing.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.billing.BillingDispatcher;
import de.galnonia.colorized.billing.ResponseCode;

public final class PurchaseRequest extends BillingRequest
{
	
	@SuppressWarnings("unused")
	private final String productId;

    PurchaseRequest(BillingService service, String productId)
    {
        super(service, -1 /* startId (not used)*/);
        this.productId = productId;
    }

    @Override
	protected final long runRequest() throws RemoteException {
		long requestId = AppConstants.lastUpdate;

		final Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);

		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		final PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
		// Without a PURCHASE_INTENT nothing is launched, and the id stays AppConstants.lastUpdate.
		if (pendingIntent == null) {
			// no purchase intent: keep the default id
		} else {          
			final Intent intent = new Intent();
			BillingDispatcher.launchIntent(pendingIntent, intent);
			// A missing REQUEST_ID also yields AppConstants.lastUpdate.
			requestId = response.getLong("REQUEST_ID", AppConstants.lastUpdate);
		}

		return requestId;

	}

	@Override
	public final void onResponseCode(ResponseCode responseCode) {
		// Passing this request lets the dispatcher read getProductId for the purchase that the
		// response belongs to.
		BillingDispatcher.notifyBillingResponse(this, responseCode);
	}
    
    public final String getProductId()
    {
        return productId;
    }
    
    @Override
    public final String toString()
    {
        return new StringBuilder(String.valueOf(super.toString())).append(
                " pId:").append(productId).toString();
    }

}
