/*
 * Click handler for the purchase entry that only starts the challenge; the purchase follows only
 * if that activity returns RESULT_OK.
 */
package de.galnonia.colorized.preferences;

import android.preference.Preference;

final class CustomPreferenceListener implements Preference.OnPreferenceClickListener {
    final ColorizePreferencesActivity activity;

    CustomPreferenceListener(ColorizePreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        activity.startChallenge();

        return true;
    }

}
