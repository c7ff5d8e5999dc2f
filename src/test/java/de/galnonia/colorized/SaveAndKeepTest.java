/*
 * Checks saving the picture and keeping the drawing across restarts of ColorizedActivity. Saving
 * is triggered from the options menu, and the toast reporting its outcome may arrive later, so
 * awaitToast polls for it. The written file is then checked under the public Pictures folder and
 * through ShadowImagesMedia. The restart tests end one activity through pause, stop and destroy,
 * inspect the files and preferences left behind, then start a second activity that must show the
 * same state.
 */
package de.galnonia.colorized;

import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import de.galnonia.colorized.trial.CacheHelper;
import de.galnonia.colorized.ui.drawview.DrawView;
import de.galnonia.colorized.ui.drawview.button.ButtonKind;
import de.galnonia.colorized.ui.drawview.button.ButtonsLayout;
import de.galnonia.colorized.ui.drawview.button.ColorButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowImagesMedia.class)
public class SaveAndKeepTest
{
    private static File picturesDir()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Colorized");
    }

    private static ColorizedActivity openDrawing(final ActivityController controller)
    {
        final ColorizedActivity activity = (ColorizedActivity) controller.setup().get();
        DrawingScreenTest.drawScreen(activity);
        return activity;
    }

    private static void awaitToast() throws InterruptedException
    {
        // Polls up to 100 rounds of 50 ms, about five seconds, idling the main looper each time so
        // that posted work runs. It stops early once any toast exists and never fails by itself,
        // leaving that to the assertion that follows.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void saveWritesPngToPicturesAndToasts() throws Exception
    {
        final ColorizedActivity activity = openDrawing(Robolectric.buildActivity(ColorizedActivity.class));
        shadowOf(activity).clickMenuItem(AppConstants.MENU_SAVE);
        awaitToast();

        assertEquals(activity.getString(R.string.saving_succeeded), ShadowToast.getTextOfLatestToast());
        final String[] saved = picturesDir().list();
        // Exactly one file is expected: the one this save wrote.
        assertEquals(1, saved.length);
        // Names are Image_, a four-digit year, five two-digit fields joined by underscores, then
        // _0.png. The failing name becomes the message.
        assertTrue(saved[0], saved[0].matches("Image_\\d{4}(_\\d\\d){5}_0\\.png"));
        assertTrue(new File(picturesDir(), saved[0]).length() > 0);
        // The file handed to the media store must be the one that was written.
        assertEquals(new File(picturesDir(), saved[0]).getAbsolutePath(), ShadowImagesMedia.registeredPath);
    }

    @Test
    public void failedWriteShowsFailureToast() throws Exception
    {
        final ColorizedActivity activity = openDrawing(Robolectric.buildActivity(ColorizedActivity.class));
        // directories in place of the files of the next seconds make the write fail
        final SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        for (int s = 0; s < 10; s++)
        {
            final String name = "Image_" + format.format(new Date(System.currentTimeMillis() + s * 1000L)) + "_0.png";
            // A directory under the chosen name makes opening it as a file fail, whichever of
            // those seconds the save happens in.
            assertTrue(new File(picturesDir(), name).mkdirs());
        }
        shadowOf(activity).clickMenuItem(AppConstants.MENU_SAVE);
        awaitToast();
        assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingKeepsPageOutlineAndKaleidoscopeFlagForNextStart() throws Exception
    {
        final ActivityController first = Robolectric.buildActivity(ColorizedActivity.class);
        final ColorizedActivity activity = openDrawing(first);
        final DrawView drawView = (DrawView) activity.findViewById(R.id.drawView);
        DrawingScreenTest.loadLineOutline(drawView, 255);
        DrawingScreenTest.tap(drawView, 50, 50);
        final int filled = DrawingScreenTest.basePixel(drawView, 10, 10);
        final ButtonsLayout column = (ButtonsLayout) activity.findViewById(R.id.paintButtonDrawerHandle);
        column.setCaleidoscopic(false);
        // Ending the activity is what writes the kept state.
        first.pause().stop().destroy();

        // An outline page keeps its base bitmap file but no line bitmap file.
        assertTrue(new File(activity.getFilesDir(), AppConstants.BCK_BITMAP_FILENAME).exists());
        assertFalse(new File(activity.getFilesDir(), AppConstants.LIN_BITMAP_FILENAME).exists());
        // The default given here is true, so false can only come from the stored flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("useCalleidoscope", true));

        CacheHelper.refreshCaches(RuntimeEnvironment.getApplication());
        final ColorizedActivity next = openDrawing(Robolectric.buildActivity(ColorizedActivity.class));
        final DrawView nextView = (DrawView) next.findViewById(R.id.drawView);
        // The second activity is started without intent data and shows the same fill, outline file
        // name and kaleidoscope flag.
        assertEquals(filled, DrawingScreenTest.basePixel(nextView, 10, 10));
        assertEquals("fish.zlk", nextView.getFileName());
        assertFalse(((ButtonsLayout) next.findViewById(R.id.paintButtonDrawerHandle)).isCaleidoscopic());
    }

    @Test
    public void blankPageKeepsItsStrokes() throws Exception
    {
        final ActivityController first = Robolectric.buildActivity(ColorizedActivity.class);
        final ColorizedActivity activity = openDrawing(first);
        shadowOf(activity).clickMenuItem(AppConstants.MENU_PICK_IMAGE);
        // The picker's result selects position 0, which opens a blank page.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                ColorizedActivity.RESULT_OK, new android.content.Intent().putExtra("position", 0));
        final DrawView drawView = (DrawView) activity.findViewById(R.id.drawView);
        final int[] stroke = new int[50];
        java.util.Arrays.fill(stroke, Color.RED);
        // A red segment from x = 200 to 249 on row 100 of the overlay serves as a stroke.
        drawView.getOverlayBitmap().setPixels(stroke, 0, 50, 200, 100, 50, 1);
        first.pause().stop().destroy();
        assertTrue(new File(activity.getFilesDir(), AppConstants.LIN_BITMAP_FILENAME).exists());

        CacheHelper.refreshCaches(RuntimeEnvironment.getApplication());
        final ColorizedActivity next = openDrawing(Robolectric.buildActivity(ColorizedActivity.class));
        final DrawView nextView = (DrawView) next.findViewById(R.id.drawView);
        // (220, 100) lies inside the segment, and the blank page also brings the crayon tools
        // back.
        assertEquals(Color.RED, nextView.getOverlayBitmap().getPixel(220, 100));
        final ColorButton firstTool = (ColorButton) DrawingScreenTest.colorButtons(
                (ButtonsLayout) next.findViewById(R.id.paintButtonDrawerHandle)).get(0);
        assertEquals(ButtonKind.CRAYON, firstTool.getKind());
    }
}
