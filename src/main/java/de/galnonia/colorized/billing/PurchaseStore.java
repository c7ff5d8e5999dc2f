/*
 * Persists which products count as purchased, plus the trial date range, in the private
 * SharedPreferences file "hashes". Purchases are kept as one string under "hash", built by
 * HashUtil.buildPadding, and a product counts as owned when its HashUtil digest occurs inside that
 * string. loadProductIds rebuilds the id set from that string, seeding it with the default keys on
 * first use, and storeProductIds rewrites both the string and the in-memory knownProductIds cache.
 * Timestamps are encoded with HashUtil.xorWithSupportUrl and Encoder and read back through
 * HashUtil.decodeKey. The trial range is also mirrored to a file on external storage and merged
 * with it on every sync.
 */
package de.galnonia.colorized.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import de.galnonia.colorized.R;
import de.galnonia.colorized.billing.security.Encoder;
import de.galnonia.colorized.trial.DateRange;
import de.galnonia.colorized.trial.DeviceIdentityTask;
import de.galnonia.colorized.trial.ImageCache;
import de.galnonia.colorized.support.IoUtils;
import de.galnonia.colorized.support.ThumbnailRenderer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class PurchaseStore {
    /**
     * In-memory set filled by loadProductIds and replaced wholesale by storeProductIds.
     * isKnownProduct reads it without touching storage, so it is empty until one of those has run
     * in this process.
     */
    private static final Set knownProductIds = Collections.synchronizedSet(
            new HashSet()
    );
    
    public static synchronized boolean isProductPurchased(final Context context, final String productId) {
        final String storedHash = getStoredHash(context);
        final String hashForProduct = HashUtil.digest(productId);
        // Plain substring test on the stored string; a missing entry (null) means nothing is
        // purchased.
        final boolean purchased = (storedHash != null) && storedHash.contains(hashForProduct);
        
        return purchased;
    }
    
    public static boolean isKnownProduct(final String productId) {
        return knownProductIds.contains(productId);
    }
    
    private static String encodeTimestamp(final Context context, final long timestamp) {
        return Encoder.encode(HashUtil.xorWithSupportUrl(context, Long.toString(timestamp)));
    }
    
    public static synchronized long getLastRestoreTime(final Context context) {
        final SharedPreferences storage = context.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        final String encodedRestoreTimestamp = storage.getString("rest", null);
        // A missing entry yields 0, the epoch; text that does not decode to a number makes
        // Long.valueOf throw NumberFormatException.
        final long restoreTimestamp = encodedRestoreTimestamp == null ? 0L : 
                Long.valueOf(HashUtil.decodeKey(context, new String[] { encodedRestoreTimestamp }));
        final String ld = "Date of last restore: " + new Date(restoreTimestamp);
        return restoreTimestamp;
    }
    
    /**
     * Returns null instead of a default when the tag is absent, so syncTimestamps can pick a
     * different fallback for start and end.
     */
    private static synchronized Long readStoredTime(final Context context, final String tag) {
        final SharedPreferences storage = context.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        final String encodedTimestamp = storage.getString(tag, null);
        final Long timestamp = encodedTimestamp == null ? null : 
            Long.valueOf(HashUtil.decodeKey(context, new String[] { encodedTimestamp }));
        return timestamp;
    }
    
    public static synchronized Set loadProductIds(final Context context) {
        final String storedHash = getStoredHash(context);
        final Set ids = new TreeSet();
        // Default keys are always included, whether or not they appear in the stored string.
        DeviceIdentityTask.addDefaultKeys(context, ids);
        // On first run, with no stored string, the default set is written at once and its padded
        // string becomes the reference for the checks below.
        final String verifyHash = storedHash != null ? storedHash :
            storeProductIds(context, ids);
        
        final List toEnable = new ArrayList();
        toEnable.addAll( Arrays.asList(
                context.getResources().getStringArray(R.array.accessoryIds)
        ));
        toEnable.addAll( Arrays.asList(
                ThumbnailRenderer.listAssets(context))
        );
        
        // Candidates are the accessory ids from resources plus the asset names from
        // ThumbnailRenderer; the TreeMap holds each id once with its digest and is walked in
        // sorted order.
        final Map id2hash = new TreeMap( HashUtil.digestEach(
                (String[]) toEnable.toArray(new String[toEnable.size()])
        ));
        final Iterator entries = id2hash.entrySet().iterator();
        while (entries.hasNext()) {
            final Map.Entry nextEntrySet = (Map.Entry) entries.next();
            final String nextId = (String) nextEntrySet.getKey();
            
            if (!ids.contains(nextId)) {
                final String nextHash = (String) nextEntrySet.getValue();
                // A candidate joins the set only when its digest occurs in the stored string; a
                // null digest is skipped.
                if ((nextHash != null) && verifyHash.contains(nextHash)) {
                    ids.add(nextId);
                }
            }
        }
        
        // addAll, not replace, so ids cached by earlier loads remain in the cache.
        knownProductIds.addAll(ids);
        return ids;
    }
    
    private static synchronized String getStoredHash(final Context context) {
        final SharedPreferences storage = context.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        final String result = storage.getString("hash", null);
        return result;
    }
    
    /**
     * The backup file sits in a "tmp" folder on external storage and is named after the device id
     * from ImageCache; the mkdirs result is not checked, so a failed create surfaces later when
     * the file is opened.
     */
    private static File getBackupFile() {
        final File extDir = new File(Environment.getExternalStorageDirectory(), "tmp");
        if (!extDir.exists()) { extDir.mkdirs(); }
        final File stampFile = new File(extDir, ImageCache.getInstance().getDeviceId());
        Log.d("Colorize", "File " + stampFile.getAbsolutePath());
        return stampFile;
    }
    
    /**
     * Reads the trial start and end from preferences, merges them with the external backup, and
     * when update is true writes the merged range back to both places. A missing start defaults to
     * now and a missing end to 0. A null backup is passed straight to DateRange.merge.
     */
    public static DateRange syncTimestamps(final Context ctx, final boolean update) {
        final Long tmpStart = readStoredTime(ctx, "axq3u");
        final Long start = tmpStart == null ? Long.valueOf(System.currentTimeMillis()) : tmpStart;
        
        final Long tmpEnd = readStoredTime(ctx, "erot8");
        final Long end = tmpEnd == null ? Long.valueOf(0L) : tmpEnd;
        
        DateRange range = new DateRange(start, end);
        final DateRange backup = readBackupTimes(ctx);
        range = range.merge(backup, update);
        
        if (update) {
            final SharedPreferences storage = ctx.getSharedPreferences("hashes", Context.MODE_PRIVATE);
            final SharedPreferences.Editor target = storage.edit();
            // Stored in the same encoding that readStoredTime decodes.
            target.putString("axq3u", encodeTimestamp(ctx, range.getStart()));
            target.putString("erot8", encodeTimestamp(ctx, range.getEnd()));
            target.commit();
            
            final String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // External storage available.
                try {
                    final File stampFile = getBackupFile();
                    final StringBuilder content = new StringBuilder()
                        .append(range.getStart());
                    // When read back, the decoded text is split on runs of non-digit characters,
                    // so this filler must contain no digits for start and end to come out as two
                    // separate numbers.
                    HashUtil.appendRandomChars(content, 10, 30, false);
                    content.append(range.getEnd());

                    // Overwrites the file; any failure, including a missing directory, is
                    // swallowed, and the preferences copy committed above still stands.
                    final Writer out = new BufferedWriter(new FileWriter(stampFile));
                    out.append(
                            Encoder.encode(
                                    HashUtil.xorWithSupportUrl(
                                            ctx, content.toString()
                                    )
                            )
                    );
        
                    out.flush();
                    out.close();
                } catch (final Throwable x) {
                    // Ignore.
                }
            }
            // No extSD available, or not mounted.
        }
        return range;
    }
    
    private static DateRange readBackupTimes(final Context context) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                final File stampFile = getBackupFile();
                if (stampFile.exists()) {
                    final String result = IoUtils.readString(new FileInputStream(stampFile));
                    // Example: decoded text "1000xyz2000" splits into "1000" and "2000". A short
                    // or garbled file throws, and the catch below turns that into a null result.
                    final String[] times = HashUtil.decodeKey(context, new String[] { result }).split("\\D+");
                    final long start = Long.valueOf(times[0]);
                    final long end = Long.valueOf(times[1]);
                    return new DateRange(start, end);
                }
            } catch (final Throwable nsx) {
                // No file; ignore.
            }
        }
        return null;
    }
    
    public static synchronized String storeProductIds(final Context context, final Collection productIds) {
        final SharedPreferences storage = context.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        final SharedPreferences.Editor target = storage.edit();
        // The cache is cleared and refilled before the string is written, so it reflects the new
        // set even if the commit fails.
        knownProductIds.clear();
        knownProductIds.addAll(productIds);
        
        final String result = HashUtil.buildPadding(productIds);
        // commit writes synchronously; its boolean result is ignored.
        target.putString("hash", result).commit();
        return result;
    }
    
    /**
     * Called by BillingDispatcher after a RESULT_OK restore; it stores the current time in the
     * encoding that getLastRestoreTime decodes.
     */
    static void saveRestoreTime(final Context ctx) {
        final String enc = Encoder.encode(HashUtil.xorWithSupportUrl(ctx, Long.toString(System.currentTimeMillis())));
        final SharedPreferences storage = ctx.getSharedPreferences("hashes", Context.MODE_PRIVATE);
        final SharedPreferences.Editor target = storage.edit();
        target.putString("rest", enc);
        target.commit();
    }
    
}
