package de.galnonia.colorized.billing.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import de.galnonia.colorized.billing.BillingDispatcher;
import de.galnonia.colorized.billing.HashUtil;
import de.galnonia.colorized.billing.PurchaseData;
import de.galnonia.colorized.billing.PurchaseState;
import de.galnonia.colorized.billing.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs Android Market in-app billing requests and receives the Market's broadcasts. Requests made
 * while unbound wait in pendingRequests until onServiceConnected runs them.
 */
public class BillingService extends Service implements ServiceConnection {

    /**
     * The set of pending requests that are associated with the service object.
     * A pending request is added via {@link BillingRequest#runOrQueue()} before
     * the service has been connected to Android Market.
     */
    static LinkedList pendingRequests= new LinkedList();

    /**
     * The set of sent requests that have been sent to the MarketBillingService
     * but no response code has been received.
     */
    static HashMap sentRequests= new HashMap();

    /**
     * The async service that we use to communicate with Android Market.
     */
    static IMarketBillingService marketService;

    
    public final void attachContext(Context context) {
    	attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
		// A null intent carries no action, so there is nothing to handle.
		if (intent == null)
			return;

		// get action string
		String action = intent.getAction();
		String.valueOf(action);

		// confirm notification?
		if ("de.example.colorized.billing.CONFIRM_NOTIFICATION"
				.equals(action)) {
			String ids[] = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, ids);
		}else if ("de.example.colorized.billing.GET_PURCHASE_INFORMATION".equals(action))  {
			// execute a request to retrieve purchase information
			
	        GetPurchaseInformationRequest gpir = new GetPurchaseInformationRequest(this, startId, new String[]{intent.getStringExtra("notification_id")});
	        gpir.runOrQueue();
			return;
		}else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED"
				.equals(action))
			handlePurchaseData(startId,
					intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			
			// The -1 default never matches a key, because runIfConnected only stores non-negative
			// ids.
			final long requestId = intent.getLongExtra("request_id", -1L);
			// A missing response_code is treated as RESULT_ERROR.
			final ResponseCode responseCode = ResponseCode.fromIndex(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
			// The long is boxed to a Long, which matches the Long keys put by runIfConnected.
			final BillingRequest billingRequest = (BillingRequest) sentRequests.get(requestId);

			if (billingRequest != null) {
				String.valueOf(billingRequest);
				
				
				String.valueOf(responseCode);
				billingRequest.onResponseCode(responseCode);
			}
			// Removed even when no request matched, so each id gets at most one onResponseCode
			// call.
			sentRequests.remove(requestId);
			
		}

	}
    



    /**
     * Tries to bind to the MarketBillingService. If this returns true, we
     * expect to be connected to the service, and we then place any pending
     * requests into the queue (and if it returns false, we will not get called
     * with {@link #onServiceConnected(ComponentName, IBinder)}.
     *
     * @return true if the binding to Android Market succeeded
     */
    final boolean bindToMarket()
    {
        try
        {
            final Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            intent.setPackage("com.android.vending");
            // false means onServiceConnected will not be called, and the caller must not queue
            // anything.
            return bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        catch (SecurityException e)
        {
            "Security exception: ".concat(String.valueOf(e));
        }
        return false;
    }

    public final boolean checkBillingSupported()
    {
        return new CheckBillingSupportedRequest(this).runOrQueue();
    }

    public final boolean requestPurchase( String productId)
    {
    	return new PurchaseRequest(this, productId).runOrQueue();
    }

    public final boolean restoreTransactions()
    {
    	return new RestoreTransactionsRequest(this).runOrQueue();
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
		return new ConfirmNotificationsRequest(this, startId, notifyIds).runOrQueue();
	}

    /**
     * A null result from verifyPurchases drops the whole broadcast. Nothing is dispatched or
     * confirmed.
     */
    private void handlePurchaseData(int startId, String signedData, String signature) {
    	ArrayList<PurchaseData> list = HashUtil.verifyPurchases(getBaseContext(), signedData, signature);

    	if (list == null) {
    		return;
    	}

    	List<String> notifyList = new ArrayList<String>();
    	for (PurchaseData p : list) {
    	
    		String notifyId = p.notificationId;
    		
    		// Only purchases that carry a notification id are confirmed. The rest are still
    		// dispatched.
    		if (p.notificationId != null) {
    			notifyList.add(notifyId);
    		}
    		
    		final PurchaseState purchaseState = p.purchaseState;
    		final String orderId = p.orderId;
    		final String productId = p.productId;
    		final String developerPayload = p.developerPayload;
    		final long purchaseTime = p.purchaseTime;
    		
    		BillingDispatcher.requestStateChange(this, purchaseState, productId, orderId);
    	}

    	// The confirmation is sent after every state change has been dispatched, and only when
    	// there is something to confirm.
    	if (!notifyList.isEmpty()) {
    		confirmNotifications(startId,
    				(String[]) notifyList.toArray(new String[notifyList.size()]));
    	}
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
		// Pending requests run in FIFO order. The first one that fails triggers a rebind and stays
		// at the head of the queue for the next connection.
		marketService = IMarketBillingService.Stub.asInterface(service);
		BillingRequest request;
		// Requests built with startId -1 never raise this, so they alone never stop the service.
		int maxStartId = -1;
		do {
			request = (BillingRequest) pendingRequests.peek();
			if (request == null)
				break;
			if (request.runIfConnected()) {
				pendingRequests.remove();
				if (maxStartId < request.getStartId())
					maxStartId = request.getStartId();
			} else {
				// the request could not run: rebind and keep it queued
				bindToMarket();
				return;
			}
		} while (true);
		if (maxStartId >= 0) {
			String message = "BillingService stopping, startId: " + maxStartId;
			// stopSelf(int) only stops the service if maxStartId is the latest start id, so newer
			// starts keep it alive.
			stopSelf(maxStartId);
		}
	}

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	// Requests made after this point are queued and trigger a rebind.
    	marketService = null;
    }

    public final void unbindMarket()
    {
        try
        {
        	// unbindService throws IllegalArgumentException when not bound, so calling this twice
        	// is harmless.
        	unbindService(this);
        }
        catch (IllegalArgumentException e)
        {
            // ignored
        }
    	
    }
    
}
