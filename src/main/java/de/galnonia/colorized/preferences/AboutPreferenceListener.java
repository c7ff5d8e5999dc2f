/*
 * Click handler for the about preference that opens AboutActivity from the owning preferences
 * activity; returning true marks the click as handled.
 */
package de.galnonia.colorized.preferences;

import android.content.Intent;
import android.preference.Preference;

final class AboutPreferenceListener implements Preference.OnPreferenceClickListener {
    final ColorizePreferencesActivity activity;

    AboutPreferenceListener(ColorizePreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent aboutIntent = new Intent(activity, AboutActivity.class);
        activity.startActivity(aboutIntent);
        return true;
    }
}
