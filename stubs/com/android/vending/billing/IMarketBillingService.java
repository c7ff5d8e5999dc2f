package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Market's billing service interface (in-app billing version 1): one call that
 * takes a request bundle and answers with a response bundle. The Market itself is not part of
 * this build; MarketStandIn answers in its place.
 */
public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /**
     * Local binder side of the interface.
     */
    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the service behind the binder, or null for a null binder
         */
        public static IMarketBillingService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder from another process this stub returns null, unlike an AIDL-generated
            // Stub, which wraps it in a Proxy.
            return (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
