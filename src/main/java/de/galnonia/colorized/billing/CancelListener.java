/*
 * Cancel button handler for the challenge screen: it finishes the activity with result code 0
 * (Activity.RESULT_CANCELED), the same code ChallengeOkListener uses for an empty answer.
 */
package de.galnonia.colorized.billing;

import android.view.View;

final class CancelListener implements View.OnClickListener {
    final ChallengeBeforePurchaseActivity activity;
    
    CancelListener(final ChallengeBeforePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.setResult(0);
        activity.finish();
    }
}
