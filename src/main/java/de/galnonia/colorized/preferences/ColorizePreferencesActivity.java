/*
 * Shows the app settings and drives the purchase of the first accessory product. onCreate loads
 * the preference XML, fills the reflection list and wires the about entry. If the product is
 * already bought it removes the purchase entry; otherwise it wires that entry to a challenge
 * activity. An OK result from the challenge registers a PurchaseObserver with BillingDispatcher,
 * binds a BillingService and sends the purchase request. setPurchaseLocked keeps the entry
 * disabled while that request is pending, and the observer later unlocks or removes it. onDestroy
 * unbinds and unregisters both.
 */
package de.galnonia.colorized.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.R;
import de.galnonia.colorized.billing.BillingDispatcher;
import de.galnonia.colorized.billing.ChallengeBeforePurchaseActivity;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.billing.service.BillingService;

public class ColorizePreferencesActivity extends PreferenceActivity {
    private Handler handler;
    private PurchaseObserver purchaseObserver;
    private BillingService billingService;

    PreferenceScreen screen;
    Preference customPreference;
    /**
     * True from a successfully sent purchase request until a failure response unlocks it; while it
     * is set, further challenge results start no new request.
     */
    private boolean purchasePending = false;
    private String accessoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        addPreferencesFromResource(R.xml.preferences);

        // always use the first accessory id
        accessoryId = getResources().getStringArray(R.array.accessoryIds)[0];

        // The same array serves as both the stored values and the labels, so the saved value is
        // the label text itself.
        ListPreference reflections = (ListPreference) findPreference("caleidoscopeNumberOfReflections");
        reflections.setEntryValues(AppConstants.reflectionOptions);
        reflections.setEntries(AppConstants.reflectionOptions);

        Preference prefAbout = findPreference("aboutPref");
        prefAbout.setOnPreferenceClickListener(new AboutPreferenceListener(this));

        screen = getPreferenceScreen();
        customPreference = findPreference("customPref");
        // This checks the same first id that accessoryId holds.
        boolean isPurchased = PurchaseStore.isProductPurchased(this, getResources().getStringArray(R.array.accessoryIds)[0]);
        if (!isPurchased) {
            customPreference.setOnPreferenceClickListener(new CustomPreferenceListener(this));

            // A caller can start the challenge at once by setting the boolean extra
            // START_CHALLENGE; this applies only while the product is not bought.
            Intent i = getIntent();
            if (i != null) {
                Bundle extras = i.getExtras();
                if (extras != null) {
                    if (extras.getBoolean("START_CHALLENGE", false)) {
                        startChallenge();
                    }
                }
            }
        } else {
            // When already bought, the entry is removed from the screen, but customPreference
            // still refers to it.
            screen.removePreference(customPreference);
        }
    }

    final void startChallenge() {
        Intent intent = new Intent(this, ChallengeBeforePurchaseActivity.class);
        // The request code must match the one tested in onActivityResult.
        startActivityForResult(intent, 3283480);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A billing service exists only after a purchase attempt, hence the null check.
        if (billingService != null) {
            billingService.unbindMarket();
        }

        handler = null;
        // Unregistering the observer stops the dispatcher from calling back into this destroyed
        // activity.
        BillingDispatcher.clearObserver(purchaseObserver);
        purchaseObserver = null;
        customPreference = null;
        screen = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3283480) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Only one request may be in flight; an OK result that arrives while a request
                    // is pending is ignored.
                    if (!purchasePending) {
                        purchaseObserver = new PurchaseObserver(this, handler);
                        BillingDispatcher.setObserver(purchaseObserver);

                        billingService = new BillingService();
                        billingService.attachContext(this);
                        // If billing is unsupported, dialog 2 is shown and no request is sent; the
                        // observer and service stay in place until onDestroy.
                        if (!billingService.checkBillingSupported()) {
                            showDialog(2);
                            break;
                        }

                        // A request that was sent locks the entry until the observer reports an
                        // outcome; a request that could not be sent shows dialog 1 and leaves the
                        // entry enabled.
                        if (billingService.requestPurchase(accessoryId)) {
                            setPurchaseLocked(true);
                        } else {
                            showDialog(1);
                        }
                    }
                    break;

                // A challenge result of -2 shows the "wrong" toast; any other code, such as a
                // cancel, does nothing.
                case -2:
                    Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Dialog 1: the purchase request could not be sent. Dialog 2: billing is not supported.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 1 gets the billing-not-supported message.
        return new AlertDialog.Builder(this)
                .setMessage(id == 1 ? R.string.purchase_not_sent : R.string.billing_not_supported)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Locking records the pending state, swaps in the waiting summary and disables the entry so it
     * cannot start another challenge; unlocking restores the normal summary and enables it.
     */
    final void setPurchaseLocked(boolean locked) {
        this.purchasePending = locked;
        customPreference.setSummary(locked ? R.string.purchase_takes_time : R.string.purchase_summary);
        customPreference.setEnabled(!locked);
    }
}
