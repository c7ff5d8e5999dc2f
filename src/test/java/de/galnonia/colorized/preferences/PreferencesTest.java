/*
 * Checks that the drawing screen's menu opens the preferences screen, that its entries are present
 * with the expected reflection choices and an enabled purchase entry, and that the about entry
 * opens a page with title, version history and licence. Each screen is built from the intent the
 * previous one started, as Robolectric does not launch started activities itself.
 */
package de.galnonia.colorized.preferences;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.ColorizedActivity;
import de.galnonia.colorized.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PreferencesTest
{
    @Test
    public void menuOpensPreferencesAndAboutShowsTheAssets() throws Exception
    {
        final ColorizedActivity drawing = Robolectric.buildActivity(ColorizedActivity.class).setup().get();
        shadowOf(drawing).clickMenuItem(AppConstants.MENU_PREFERENCES);
        final Intent open = shadowOf(drawing).getNextStartedActivity();
        final ColorizePreferencesActivity preferences =
                Robolectric.buildActivity(ColorizePreferencesActivity.class, open).setup().get();

        final ListPreference reflections = (ListPreference) preferences.findPreference("caleidoscopeNumberOfReflections");
        // The reflection counts offered are the even numbers 4 to 14.
        assertArrayEquals(new CharSequence[] { "4", "6", "8", "10", "12", "14" }, reflections.getEntryValues());
        assertNotNull(preferences.findPreference("fillSensitivity"));
        assertNotNull(preferences.findPreference("keepScreenOn"));
        // With no purchase sent, the purchase entry is enabled.
        assertTrue(preferences.findPreference("customPref").isEnabled());

        final Preference about = preferences.findPreference("aboutPref");
        // The listener is called directly instead of tapping the list.
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        final Intent showAbout = shadowOf(preferences).getNextStartedActivity();
        final AboutActivity page = Robolectric.buildActivity(AboutActivity.class, showAbout).setup().get();
        // Only the start of the version and licence texts is checked, so the rest can change.
        assertEquals("Colorized!", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.versionTextView)).getText().toString().startsWith("Version history"));
        assertTrue(((TextView) page.findViewById(R.id.licenseTextView)).getText().toString().startsWith("Licence"));
    }
}
