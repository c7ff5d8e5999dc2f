/*
 * Checks how ViewportSet.rectFor widens a viewport to a target's aspect ratio.
 */
package de.galnonia.colorized.support;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewportSetTest
{
    @Test
    public void smallestViewportIsExtendedAboutItsCentre()
    {
        // a 400x300 viewport inside 800x600; a 2:1 target smaller than it extends it to 600x300
        final ViewportSet set = ViewportSet.fromCoords(100, 100, 400, 300, 0, 0, 800, 600);
        // The viewport spans x 100 to 500, y 100 to 400, centre (300, 250); 2:1 at height 300
        // needs width 600, so x runs 0 to 600.
        assertEquals(new Rect(0, 100, 600, 400), set.rectFor(200, 100));
    }
}
