/*
 * Relays billing callbacks to ColorizePreferencesActivity. If billing is unsupported it shows
 * dialog 2. A completed purchase removes the purchase entry and shows a toast. Any failed or
 * cancelled request unlocks the entry again, while RESULT_OK leaves it locked until the purchase
 * state changes.
 */
package de.galnonia.colorized.preferences;

import android.os.Handler;
import android.widget.Toast;

import de.galnonia.colorized.R;
import de.galnonia.colorized.billing.BillingObserver;
import de.galnonia.colorized.billing.PurchaseState;
import de.galnonia.colorized.billing.ResponseCode;
import de.galnonia.colorized.billing.service.PurchaseRequest;

final class PurchaseObserver extends BillingObserver {
    final ColorizePreferencesActivity activity;

    public PurchaseObserver(ColorizePreferencesActivity activity, Handler msgbox) {
        super(activity, msgbox);

        this.activity = activity;
    }

    @Override
    public final void onBillingSupported(boolean supported) {
        if (!supported) {
            // This is the same dialog id the activity uses when its own billing check fails.
            activity.showDialog(2);
        }
    }

    @Override
    public final void onPurchaseStateChanged(PurchaseState purchaseState) {

        // Only the PURCHASED state acts; other states leave the entry locked as it was when the
        // request was sent.
        if (purchaseState == PurchaseState.PURCHASED) {
            // remove element after purchase
            activity.screen.removePreference(activity.customPreference);
            Toast.makeText(activity, R.string.purchase_complete, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onBillingResponse(PurchaseRequest source, ResponseCode responseCode) {
        String productId = source.getProductId();
        String message = productId + ": " + responseCode;
        if (responseCode == ResponseCode.RESULT_OK) {
            message = "sending purchase request for prodId " + productId;
        } else {
            if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                message = "user canceled purchase prodId " + productId;
            } else {
                message = "purchase failed for prodId " + productId;
            }
            // Every response other than RESULT_OK, including a user cancel, unlocks the entry so
            // the user can try again.
            activity.setPurchaseLocked(false);
        }
    }

    @Override
    public final void onRestoreResponse(ResponseCode responseCode) {
        String message = "restore trx request finished " + responseCode;
    }
}
