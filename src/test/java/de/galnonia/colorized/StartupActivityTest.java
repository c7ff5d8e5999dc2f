/*
 * Robolectric tests of the start screen: a first start must show a EULA dialog, accepting it must
 * open the drawing screen and keep the choice, and refusing it must end the app. awaitMain polls
 * the started-activity queue while running the main looper, because the start-up work does not
 * finish within one looper pass. startAccepted wraps the whole accepted start for other test
 * classes that need a fully started app first.
 */
package de.galnonia.colorized;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest
{
    /** Lets the start-up parts run until the activity starts the drawing screen or 20 s pass. */
    public static Intent awaitMain(final StartupActivity startup) throws InterruptedException
    {
        Intent main = null;
        // 400 rounds of 50 ms give the 20 s limit; the loop stops at the first started activity
        // and returns null if none appears.
        for (int i = 0; i < 400 && main == null; i++)
        {
            Thread.sleep(50);
            // Each round runs whatever was posted to the main looper since the last one, so a
            // start posted late is still picked up.
            ShadowLooper.idleMainLooper();
            main = shadowOf(startup).getNextStartedActivity();
        }
        return main;
    }

    /** Starts the app, accepts the EULA if it is asked and lets the start-up parts finish. */
    public static StartupActivity startAccepted() throws InterruptedException
    {
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is null when the EULA was already accepted earlier in the same test, so the
        // click is skipped then.
        if (eula != null) eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(awaitMain(startup));
        // Runs what was posted after the start, so callers go on from an idle main looper.
        ShadowLooper.idleMainLooper();
        return startup;
    }

    @Test
    public void acceptedEulaOpensDrawingScreenAndIsNotAskedAgain() throws Exception
    {
        final StartupActivity first = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // On a first start the EULA must be showing before anything else is answered.
        assertTrue(eula.isShowing());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final Intent main = awaitMain(first);
        assertNotNull(main);
        assertEquals(ColorizedActivity.class.getName(), main.getComponent().getClassName());
        // Starting the drawing screen must also finish the start screen, with the progress bar
        // full.
        assertTrue(first.isFinishing());
        assertEquals(first.progressBar.getMax(), first.progressBar.getProgress());

        // Clears the remembered dialog, so the null check below sees only a dialog the second
        // start would show; the accepted EULA is still stored, so none may appear.
        ShadowAlertDialog.reset();
        final StartupActivity second = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(awaitMain(second));
    }

    @Test
    public void refusingEulaEndsTheApp() throws Exception
    {
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(startup.isFinishing());
        // Gives posted start-up work 3 s, so a drawing screen started despite the refusal would
        // show up in the queue.
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(startup).getNextStartedActivity());
    }
}
