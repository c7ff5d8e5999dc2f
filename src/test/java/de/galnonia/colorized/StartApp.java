/*
 * Runs the launch sequence end to end. The splash activity is set up, and its EULA dialog, if one
 * is showing, is captured and accepted. The intent the splash screen hands on is awaited, and
 * ColorizedActivity is built from it. After each step the window is rendered to a PNG under
 * target/screens using Robolectric's native graphics, so the files show real drawing.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a launcher would: the splash screen with its
 * start-up parts, the EULA, then the drawing screen. Each screen is drawn into target/screens.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no alert dialog has been shown, and the start
        // then goes on without accepting anything.
        if (eula != null)
        {
            screenshot(eula.getWindow().getDecorView(), "eula");
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        final Intent main = StartupActivityTest.awaitMain(startup);
        screenshot(startup.getWindow().getDecorView(), "startup");
        final Activity drawing = Robolectric.buildActivity(ColorizedActivity.class, main).setup().get();
        screenshot(drawing.getWindow().getDecorView(), "drawing");
    }

    private static void screenshot(final View view, final String name) throws Exception
    {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory of the run, and
        // mkdirs creates target/screens the first time.
        final File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
