package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Market's billing service, which is not part of this build. It answers unpaid:
 * billing is supported, a purchase request gets no purchase screen, so nothing is ever paid, and
 * every other request gets a fresh REQUEST_ID, whose RESPONSE_CODE (RESULT_OK) it broadcasts to
 * the asking app afterwards. It never sends a purchase.
 */
public final class MarketStandIn extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static volatile boolean billingSupported = true;

    private final AtomicLong nextRequestId = new AtomicLong(1);
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MarketStandIn(final Context context) {
        this.context = context;
    }

    /**
     * For tests only: makes the billing check report billing as unavailable, or available again.
     */
    public static void setBillingSupported(final boolean supported) {
        billingSupported = supported;
    }

    @Override
    public Bundle sendBillingRequest(final Bundle request) {
        final String method = request.getString("BILLING_REQUEST");
        final String packageName = request.getString("PACKAGE_NAME");
        final Bundle response = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", billingSupported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
        } else if ("REQUEST_PURCHASE".equals(method)) {
            // Only a RESPONSE_CODE here, with no PURCHASE_INTENT or REQUEST_ID and no later
            // broadcast, unlike the Market, which returns both.
            response.putInt("RESPONSE_CODE", RESULT_OK);
        } else {
            final long requestId = nextRequestId.getAndIncrement();
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putLong("REQUEST_ID", requestId);
            // Only RESPONSE_CODE follows; the Market also answers GET_PURCHASE_INFORMATION with
            // PURCHASE_STATE_CHANGED.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE");
                    answer.setPackage(packageName);
                    answer.putExtra("request_id", requestId);
                    answer.putExtra("response_code", RESULT_OK);
                    context.sendBroadcast(answer);
                }
            });
        }
        return response;
    }
}
