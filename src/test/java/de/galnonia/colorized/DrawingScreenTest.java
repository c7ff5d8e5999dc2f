/*
 * Drives the drawing screen of ColorizedActivity under Robolectric and checks its visible results.
 * Each test starts from a freshly set-up activity whose window has been drawn once. It then loads
 * an outline or a blank page and sends synthetic touches. Finally it reads back base bitmap
 * pixels, lines recorded on the overlay canvas, or the state of the buttons and drawer. The static
 * helpers are shared with SaveAndKeepTest.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableRow;

import de.galnonia.colorized.ui.choosecolor.HueAndSaturationChooser;
import de.galnonia.colorized.ui.drawview.DrawView;
import de.galnonia.colorized.ui.drawview.button.ButtonKind;
import de.galnonia.colorized.ui.drawview.button.ButtonsLayout;
import de.galnonia.colorized.ui.drawview.button.ColorButton;
import de.galnonia.colorized.ui.wrappingslidingdrawer.WrappingSlidingDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A landscape 800 by 480 dp screen at mdpi density makes one dp exactly one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DrawingScreenTest
{
    private ColorizedActivity activity;
    private DrawView drawView;

    @Before
    public void openDrawingScreen()
    {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // views are laid out before the window is drawn.
        activity = Robolectric.buildActivity(ColorizedActivity.class).setup().get();
        drawView = (DrawView) activity.findViewById(R.id.drawView);
        drawScreen(activity);
    }

    /** Drawing the window is what initializes the page, as on a device. */
    public static void drawScreen(final Activity activity)
    {
        final View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and Bitmap.createBitmap rejects a zero width
        // or height, so this must follow layout.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Loads an outline whose only pixels form a vertical line at x = 100 with the given alpha. */
    public static void loadLineOutline(final DrawView drawView, final int alpha) throws Exception
    {
        final Bitmap overlay = drawView.getOverlayBitmap();
        final int[] line = new int[overlay.getHeight()];
        java.util.Arrays.fill(line, Color.argb(alpha, 0, 0, 0));
        // A stride and width of one write a single column at x = 100, from row 0 to height - 1.
        // Every other overlay pixel keeps its value.
        overlay.setPixels(line, 0, 1, 100, 0, 1, overlay.getHeight());
        drawView.initialize("fish.zlk");
        waitForOutlineMarking();
    }

    /** The outline is marked by a background task; tasks run one after another. */
    public static void waitForOutlineMarking() throws Exception
    {
        // An empty task is queued behind the marking. AsyncTask.SERIAL_EXECUTOR runs tasks one at
        // a time in order, so when get returns, every task queued before it has finished.
        final java.util.concurrent.FutureTask after = new java.util.concurrent.FutureTask(new Runnable()
        {
            @Override
            public void run()
            {
            }
        }, null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // Results that the finished task posted to the main thread only run when the main looper
        // is idled.
        ShadowLooper.idleMainLooper();
    }

    public static void touch(final View view, final int action, final float x, final float y)
    {
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is zero. recycle returns the event
        // to the pool after dispatch.
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(final View view, final float x, final float y)
    {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    public static int basePixel(final DrawView drawView, final int x, final int y)
    {
        return drawView.getBaseBitmap().getPixel(x, y);
    }

    public static List colorButtons(final ButtonsLayout layout)
    {
        // Walks the rows in order and keeps only ColorButton cells, so index 0 is the first colour
        // button of the first row. Every child must be a TableRow, or the cast fails.
        final List result = new ArrayList();
        for (int r = 0; r < layout.getChildCount(); r++)
        {
            final TableRow row = (TableRow) layout.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
            {
                if (row.getChildAt(c) instanceof ColorButton) result.add(row.getChildAt(c));
            }
        }
        return result;
    }

    private ButtonsLayout column()
    {
        return (ButtonsLayout) activity.findViewById(R.id.paintButtonDrawerHandle);
    }

    private int overlayLines() throws Exception
    {
        // The private overlayCanvas field is read by reflection. Robolectric's shadow counts the
        // drawLine calls made on that canvas, and the total grows over the whole test.
        final Field field = DrawView.class.getDeclaredField("overlayCanvas");
        field.setAccessible(true);
        return shadowOf((Canvas) field.get(drawView)).getLinePaintHistoryCount();
    }

    @Test
    public void tapFillsTheTouchedRegionUpToTheOutline() throws Exception
    {
        loadLineOutline(drawView, 255);
        // The fill colour is whatever the first column button holds. The page colour is sampled at
        // (700, 400), far right of the line, before any fill.
        final int fill = ((ColorButton) colorButtons(column()).get(0)).getColor();
        final int page = basePixel(drawView, 700, 400);

        // The tap is left of the line, so every pixel from x = 0 to 99 takes the colour, while the
        // line at x = 100 and everything right of it keep the page colour.
        tap(drawView, 50, 50);
        assertEquals(fill, basePixel(drawView, 0, 0));
        assertEquals(fill, basePixel(drawView, 99, 400));
        assertEquals(page, basePixel(drawView, 100, 10));
        assertEquals(page, basePixel(drawView, 101, 10));
        assertEquals(page, basePixel(drawView, 700, 400));

        // the outline itself and a region that already has the colour change nothing
        tap(drawView, 100, 50);
        // (20, 20) lies inside the region just filled.
        tap(drawView, 20, 20);
        assertEquals(page, basePixel(drawView, 101, 10));
        assertEquals(fill, basePixel(drawView, 10, 10));
    }

    @Test
    public void blankPageMakesStrokeToolsAndKaleidoscopeRepeatsEachSegment() throws Exception
    {
        // A null file name opens a blank page. The column's first and fifth buttons become crayon
        // tools, and an eraser sits third from the end of the drawer.
        drawView.initialize(null);
        final List tools = colorButtons(column());
        assertEquals(ButtonKind.CRAYON, ((ColorButton) tools.get(0)).getKind());
        assertEquals(ButtonKind.RAINBOW_CRAYON, ((ColorButton) tools.get(4)).getKind());
        final List drawer = colorButtons((ButtonsLayout) activity.findViewById(R.id.layoutForPaintButtons));
        assertEquals(ButtonKind.ERASER, ((ColorButton) drawer.get(drawer.size() - 3)).getKind());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("caleidoscopeNumberOfReflections", "8").commit();
        column().setCaleidoscopic(true);
        touch(drawView, MotionEvent.ACTION_DOWN, 300, 200);
        touch(drawView, MotionEvent.ACTION_MOVE, 320, 210);
        // One move with the kaleidoscope on draws one line per reflection: 8.
        assertEquals(8, overlayLines());

        column().setCaleidoscopic(false);
        touch(drawView, MotionEvent.ACTION_MOVE, 340, 220);
        // With the kaleidoscope off, the next move adds a single line: 8 + 1 = 9.
        assertEquals(9, overlayLines());
    }

    @Test
    public void reflectionCountRoundsOddAndOutOfRangeValuesAndOneDisablesMirroring() throws Exception
    {
        drawView.initialize(null);
        column().setCaleidoscopic(true);
        touch(drawView, MotionEvent.ACTION_DOWN, 300, 200);
        // Each stored value is paired with the lines one move must add. 5 gives 6, 20 also gives
        // 6, and 1 draws only the stroke itself.
        final String[] stored = { "5", "20", "1" };
        final int[] expected = { 6, 6, 1 };
        for (int i = 0; i < stored.length; i++)
        {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("caleidoscopeNumberOfReflections", stored[i]).commit();
            // The count is cumulative, so each move is measured against the count before it. The x
            // coordinate shifts by i so that every move is a new segment.
            final int before = overlayLines();
            touch(drawView, MotionEvent.ACTION_MOVE, 310 + i, 205);
            assertEquals(stored[i], expected[i], overlayLines() - before);
        }
    }

    @Test
    public void arrowOpensDrawerAndPickedColourClosesItAndMovesIntoColumn() throws Exception
    {
        loadLineOutline(drawView, 255);
        final WrappingSlidingDrawer drawer = (WrappingSlidingDrawer) column().getParent();
        final View arrow = column().getArrowButton();
        final int[] at = new int[2];
        arrow.getLocationInWindow(at);
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // The tap goes through the decor view, 10 px inside the arrow's window position, so it
        // passes the drawer's intercept like a real touch.
        tap(root, at[0] + 10, at[1] + 10);
        // Two seconds of looper time let SlidingDrawer's opening animation finish before isOpened
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(drawer.isOpened());

        // The sixth colour button inside the opened drawer is clicked directly.
        final ColorButton picked = (ColorButton) colorButtons((ButtonsLayout) activity.findViewById(R.id.layoutForPaintButtons)).get(5);
        final int colour = picked.getColor();
        picked.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(drawer.isOpened());
        boolean inColumn = false;
        for (Object b : colorButtons(column())) inColumn |= ((ColorButton) b).getColor() == colour;
        assertTrue(inColumn);

        // A later fill uses the picked colour, so the pick also became the current colour.
        tap(drawView, 50, 50);
        assertEquals(colour, basePixel(drawView, 10, 10));
    }

    @Test
    public void columnButtonsGetTheirOwnClicksThroughTheDrawer() throws Exception
    {
        loadLineOutline(drawView, 255);
        final ColorButton second = (ColorButton) colorButtons(column()).get(1);
        final int[] at = new int[2];
        second.getLocationInWindow(at);
        // A tap on a column button other than the arrow must leave the drawer closed and still
        // select that button, as the next fill shows.
        tap(activity.getWindow().getDecorView(), at[0] + 10, at[1] + 10);
        ShadowLooper.idleMainLooper();
        assertFalse(((WrappingSlidingDrawer) column().getParent()).isOpened());

        tap(drawView, 50, 50);
        assertEquals(second.getColor(), basePixel(drawView, 10, 10));
    }

    @Test
    public void longPressChoosesCustomColourOkAppliesCancelKeeps() throws Exception
    {
        loadLineOutline(drawView, 255);
        final ColorButton button = (ColorButton) colorButtons(column()).get(2);
        final int before = button.getColor();
        button.performLongClick();
        // A long press starts ChooseColorActivity for a result, passing the button's current
        // colour under AppConstants.COLOR_KEY.
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(before, request.getIntExtra(AppConstants.COLOR_KEY, 0));

        final ChooseColorActivity chooser = Robolectric.buildActivity(ChooseColorActivity.class, request).setup().get();
        touch(chooser.hueAndSaturationChooser, MotionEvent.ACTION_DOWN, 10, 10);
        touch(chooser.valueChooser, MotionEvent.ACTION_DOWN, 5, 0);
        // The OK button's background shows the colour picked by the two touches.
        final int chosen = ((ColorDrawable) chooser.okButton.getBackground()).getColor();
        assertNotEquals(before, chosen);
        chooser.findViewById(R.id.okButton).performClick();
        assertTrue(chooser.isFinishing());
        // receiveResult hands the chooser's result code and data to the drawing activity, as the
        // system does when the chooser finishes.
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(chosen, button.getColor());

        tap(drawView, 50, 50);
        assertEquals(chosen, basePixel(drawView, 10, 10));

        button.performLongClick();
        final Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        final ChooseColorActivity cancelled = Robolectric.buildActivity(ChooseColorActivity.class, again).setup().get();
        // A different colour is touched before cancel, so an unchanged button shows that cancel
        // discards it.
        touch(cancelled.hueAndSaturationChooser, MotionEvent.ACTION_DOWN, 200, 100);
        cancelled.findViewById(R.id.cancelButton).performClick();
        shadowOf(activity).receiveResult(again, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals(chosen, button.getColor());
    }

    @Test
    public void livePreferencesReachTheDrawingScreen() throws Exception
    {
        // a half-transparent outline does not stop a fill at the default sensitivity ...
        loadLineOutline(drawView, 200);
        // (150, 10) lies right of the half-transparent line and is sampled before any fill.
        final int page = basePixel(drawView, 150, 10);
        tap(drawView, 50, 50);
        final int first = basePixel(drawView, 10, 10);
        assertEquals(first, basePixel(drawView, 150, 10));
        assertNotEquals(page, first);

        // ... but does at a higher one
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fillSensitivity", "45").commit();
        // The line is loaded again after the sensitivity change. The second column button is
        // chosen so that the new fill can be told apart from the first.
        loadLineOutline(drawView, 200);
        ((ColorButton) colorButtons(column()).get(1)).performClick();
        tap(drawView, 50, 50);
        assertNotEquals(first, basePixel(drawView, 10, 10));
        // Right of the line the first colour remains, so this time the fill stopped at the line.
        assertEquals(first, basePixel(drawView, 150, 10));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("keepScreenOn", true).commit();
        // Committing the preference changes the window's FLAG_KEEP_SCREEN_ON at once, in both
        // directions, with no restart.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("keepScreenOn", false).commit();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void hueFieldShowsEveryHueFromItsFirstBrightnessOn() throws Exception
    {
        final HueAndSaturationChooser chooser = new HueAndSaturationChooser(activity, null);
        chooser.setBrightness(0.5f);
        final Field hues = HueAndSaturationChooser.class.getDeclaredField("hues");
        hues.setAccessible(true);
        // Entry 30 of the private hues table must equal hue 120 at full saturation and brightness
        // 0.5, so the table already reflects the first brightness that was set.
        assertEquals(Color.HSVToColor(new float[] { 120f, 1f, 0.5f }), ((int[]) hues.get(chooser))[30]);
    }

    @Test
    public void buttonGridKeepsItsCellsAcrossRefreshAndRemeasure()
    {
        // A stand-alone grid with at most two columns and an arrow, built from attributes and tied
        // to the activity's DrawView.
        final ButtonsLayout grid = new ButtonsLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxColumns, "2").addAttribute(R.attr.withArrow, "true").build());
        grid.setDrawView(drawView);
        // The grid is exactly two buttons wide and four high, using the sizes ButtonSizes last
        // reported.
        final int w = 2 * ButtonSizes.getLastButtonWidth();
        final int h = 4 * ButtonSizes.getLastButtonHeight();
        grid.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        final TableRow reserved = (TableRow) grid.getChildAt(2);
        final View selected = reserved.getChildAt(0);

        grid.refreshButtons(true);
        // After refreshButtons(true), the third row's first cell holds no colour button and its
        // second cell holds the fill button.
        assertFalse(reserved.getChildAt(0) instanceof ColorButton);
        assertEquals(ButtonKind.FILL, ((ColorButton) reserved.getChildAt(1)).getKind());

        grid.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * h, View.MeasureSpec.EXACTLY));
        grid.refreshButtons(false);
        // After the height doubles and refreshButtons(false) runs, the first cell is the same
        // object as before both refreshes, and the grid still has four rows.
        assertSame(selected, reserved.getChildAt(0));
        assertEquals(4, grid.getChildCount());
    }
}
