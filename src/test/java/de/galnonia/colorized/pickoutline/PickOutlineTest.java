/*
 * Tests the outline picker on a fixed 800x480 landscape screen: thumbnail creation at start-up,
 * loading an unlocked outline into the drawing screen, the purchase offer for a locked one, and
 * closing on a tap outside. openPicker creates files for three outlines before the picker starts,
 * and openGrid measures and lays out the grid itself so its children exist before they are looked
 * up. lockedThumbnail finds a locked child in that layout.
 */
package de.galnonia.colorized.pickoutline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.ColorizedActivity;
import de.galnonia.colorized.DrawingScreenTest;
import de.galnonia.colorized.R;
import de.galnonia.colorized.StartupActivity;
import de.galnonia.colorized.StartupActivityTest;
import de.galnonia.colorized.billing.ChallengeBeforePurchaseActivity;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.preferences.ColorizePreferencesActivity;
import de.galnonia.colorized.support.ThumbnailStore;
import de.galnonia.colorized.trial.DateRange;
import de.galnonia.colorized.ui.drawview.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PickOutlineTest
{
    private static GridView openGrid(final PickOutlineActivity picker)
    {
        final GridView grid = (GridView) picker.findViewById(R.id.pick_outline_grid);
        // Passed as raw measure specs, 800 and 480 carry zero mode bits and so mean an unspecified
        // size of that many pixels.
        grid.measure(800, 480);
        grid.layout(0, 0, 800, 480);
        return grid;
    }

    private static PickOutlineActivity openPicker(final Intent intent) throws Exception
    {
        // Sets the thumbnail size, then creates one file per outline by opening and closing it, so
        // the picker has three outlines to list.
        ThumbnailStore.setSize(250, 150);
        for (final String name : new String[] { "fish.zlk", "house.zlk", "sun.zlk" })
        {
            ThumbnailStore.openForWrite(RuntimeEnvironment.getApplication(), name).close();
        }
        return Robolectric.buildActivity(PickOutlineActivity.class, intent).setup().get();
    }

    private static ThumbnailImageView lockedThumbnail(final GridView grid)
    {
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            final ThumbnailImageView view = (ThumbnailImageView) grid.getChildAt(i);
            // The first locked child in layout order; null when every shown thumbnail is unlocked.
            if (!view.isUnlocked()) return view;
        }
        return null;
    }

    @Test
    public void startUpMakesOneThumbnailPerOutlineAndDeletesStaleOnes() throws Exception
    {
        final File dir = RuntimeEnvironment.getApplication().getDir("thumbnails", 0);
        // A thumbnail for an outline that does not exist, which start-up must delete.
        assertTrue(new File(dir, "thumbgone.zlk.png").createNewFile());

        final StartupActivity startup = StartupActivityTest.startAccepted();

        final String[] files = dir.list();
        Arrays.sort(files);
        // Only the three outlines remain, each as thumb plus name plus .png, and index 1 in name
        // order is house.zlk.
        assertArrayEquals(new String[] { "thumbfish.zlk.png", "thumbhouse.zlk.png", "thumbsun.zlk.png" }, files);
        assertEquals("house.zlk", ThumbnailStore.nameAt(startup, 1));
    }

    @Test
    public void unlockedOutlineLoadsIntoTheDrawingScreenAndBlankPageAtZero() throws Exception
    {
        // Marks house.zlk as bought so its thumbnail shows unlocked.
        PurchaseStore.storeProductIds(RuntimeEnvironment.getApplication(), Collections.singleton("house.zlk"));
        final ColorizedActivity drawing = Robolectric.buildActivity(ColorizedActivity.class).setup().get();
        DrawingScreenTest.drawScreen(drawing);
        shadowOf(drawing).clickMenuItem(AppConstants.MENU_PICK_IMAGE);
        final Intent pick = shadowOf(drawing).getNextStartedActivityForResult().intent;

        final PickOutlineActivity picker = openPicker(pick);
        final GridView grid = openGrid(picker);
        // Four entries: the blank page at position 0 plus three outlines, which moves house.zlk
        // from outline index 1 to grid child 2.
        assertEquals(4, grid.getCount());
        final ThumbnailImageView house = (ThumbnailImageView) grid.getChildAt(2);
        assertTrue(house.isUnlocked());
        house.performClick();
        // Picking finishes the picker with a result the test passes back to the drawing screen
        // below.
        assertTrue(picker.isFinishing());

        shadowOf(drawing).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final DrawView drawView = (DrawView) drawing.findViewById(R.id.drawView);
        assertEquals("house.zlk", drawView.getFileName());
        // The choice is stored as the foreground preference as well as loaded into the view.
        assertEquals("house.zlk", PreferenceManager.getDefaultSharedPreferences(drawing).getString("foreground", null));

        // A result with position 0 selects the blank page, which the drawing screen keeps as "-".
        shadowOf(drawing).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals("-", drawView.getFileName());
        assertEquals("-", PreferenceManager.getDefaultSharedPreferences(drawing).getString("foreground", null));
    }

    @Test
    public void lockedOutlineOffersThePurchaseChallenge() throws Exception
    {
        // long use makes a locked outline show unlocked once in a hundred
        PickOutlineAdapter.updateFromUsage(new DateRange(System.currentTimeMillis(), 1000));
        // No intent: the picker is opened on its own, not for a result.
        final PickOutlineActivity picker = openPicker(null);
        final GridView grid = openGrid(picker);
        lockedThumbnail(grid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A locked outline shows a not-purchased dialog; the neutral button only closes it and
        // leaves the picker open.
        assertEquals(picker.getString(R.string.not_purchased), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(picker.isFinishing());

        // each layout rolls the trial dice again, so the locked thumbnail is looked up anew
        lockedThumbnail(grid).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button leaves the picker cancelled and opens the preferences screen, which
        // must start the purchase challenge at once from that intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        final Intent preferences = shadowOf(picker).getNextStartedActivity();
        assertEquals(ColorizePreferencesActivity.class.getName(), preferences.getComponent().getClassName());

        final ColorizePreferencesActivity screen = Robolectric.buildActivity(ColorizePreferencesActivity.class, preferences).setup().get();
        assertEquals(ChallengeBeforePurchaseActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tapOutsideTheGridClosesThePicker() throws Exception
    {
        // A click on the root view of the picker's layout must close it as cancelled.
        final PickOutlineActivity picker = openPicker(null);
        ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
