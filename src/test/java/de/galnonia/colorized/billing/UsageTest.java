/*
 * Tests the usage record PurchaseStore keeps: each syncTimestamps call with true counts one start,
 * keeps the first-use time, and writes both to preferences and to a file on external storage from
 * which lost preferences come back. The second test feeds usage ranges to PickOutlineAdapter and
 * reads its private diceThreshold, checking how it grows with days and uses.
 */
package de.galnonia.colorized.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import de.galnonia.colorized.billing.security.Encoder;
import de.galnonia.colorized.pickoutline.PickOutlineAdapter;
import de.galnonia.colorized.trial.DateRange;
import de.galnonia.colorized.trial.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsageTest
{
    @Test
    public void eachStartCountsOneUseKeepsFirstUseAndSurvivesInTheBackup()
    {
        final Context app = RuntimeEnvironment.getApplication();
        // The backup file lives on external storage, so it must appear mounted to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device id names the backup file checked below.
        ImageCache.getInstance().setDeviceId("0123456789ABCDEF0123456789ABCDEF");
        final long before = System.currentTimeMillis();

        final DateRange first = PurchaseStore.syncTimestamps(app, true);
        final DateRange second = PurchaseStore.syncTimestamps(app, true);
        // getEnd holds the use count, not a time: 1 after the first call, 2 after the second.
        assertEquals(1, first.getEnd());
        assertEquals(2, second.getEnd());
        assertEquals(first.getStart(), second.getStart());
        assertTrue(first.getStart() >= before);

        final SharedPreferences hashes = app.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        final String stored = hashes.getString("erot8", null);
        // The stored text is decoded with Encoder and passed through HashUtil.xorWithSupportUrl,
        // giving the count as text.
        assertEquals("2", new String(HashUtil.xorWithSupportUrl(app, new String(Encoder.decode(stored)))));
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "tmp"), "0123456789ABCDEF0123456789ABCDEF").exists());

        // lost preferences are restored from the backup file
        hashes.edit().clear().commit();
        // With the preferences cleared the count still goes from 2 to 3 and the first-use time is
        // kept, so both came back from the file.
        final DateRange third = PurchaseStore.syncTimestamps(app, true);
        assertEquals(3, third.getEnd());
        assertEquals(first.getStart(), third.getStart());
        // A call with false returns the same count, so it adds no use.
        assertEquals(third.getEnd(), PurchaseStore.syncTimestamps(app, false).getEnd());
    }

    private static int threshold(final DateRange usage) throws Exception
    {
        PickOutlineAdapter.updateFromUsage(usage);
        // The field is private and static, hence reflection and getInt(null).
        final Field field = PickOutlineAdapter.class.getDeclaredField("diceThreshold");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void unlockChanceFallsWithDaysAndUses() throws Exception
    {
        final long now = System.currentTimeMillis();
        assertEquals(12, threshold(new DateRange(now, 1)));
        // One extra second puts the start just past ten full days.
        assertEquals(200, threshold(new DateRange(now - 10L * 24 * 60 * 60 * 1000 - 1000, 17)));
        assertEquals(1000, threshold(new DateRange(now, 100)));
    }
}
