package de.galnonia.colorized.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.ColorizedApplication;
import de.galnonia.colorized.support.IoUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Static helper methods to load and refresh caches.
 */
public final class CacheHelper
{

	/**
	 * Reloads the cached foreground and background Bitmaps.
	 */
	public static void refreshCaches(final Context applicationContext) {

		// The application object must be a ColorizedApplication or this cast throws.
		final ColorizedApplication application = (ColorizedApplication) applicationContext.getApplicationContext();

		// try to get all that data out of the way
		System.gc();

		// Foreground first: a missing background file then also discards the foreground loaded
		// here.
		loadForeground(application);
		loadBackground(application);
	}

	public static void loadBackground(final ColorizedApplication application) {
		final ImageCache imageCache = application.getStorage();
		// The old bitmap is recycled before decoding, so old and new are never held together.
		imageCache.recycleBackground();
		final Bitmap bckBm = decodeCacheFile(application, AppConstants.BCK_BITMAP_FILENAME);
		if (bckBm != null) {
			imageCache.setBackgroundBitmap(bckBm);
		} else {

			// loading failed: reset foreground and background
			imageCache.setForegroundName(null);
			// Without a background, neither name nor foreground bitmap is kept.
			imageCache.recycleForeground();
			imageCache.recycleBackground();
		}
	}

	static void loadForeground(final ColorizedApplication application) {
		final ImageCache imageCache = application.getStorage();

		imageCache.recycleForeground();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
		final String foregroundImageName = prefs.getString("foreground", null);
		// Stored even when no bitmap follows; null when the preference is missing.
		imageCache.setForegroundName(foregroundImageName);

		// Only the name "-" loads a bitmap, from file "lin". Other names leave the foreground
		// bitmap null.
		if ("-".equals(foregroundImageName)) {

			final Bitmap linMap = decodeCacheFile(application, AppConstants.LIN_BITMAP_FILENAME);
			if (linMap != null) {

				imageCache.setForegroundBitmap(linMap);
			}
		}
	}

	/**
	 * @return the decoded bitmap from the given private file, or null
	 */
	private static Bitmap decodeCacheFile(final ColorizedApplication application, final String fileName) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = application.openFileInput(fileName);
			// Yields null for undecodable data, just as for a missing file.
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (final IOException e) {
			// no cache file, return null
		} finally {

			// fis is null when opening failed.
			IoUtils.closeQuietly(fis);
		}
		return bitmap;
	}

	/**
	 * @return the package info of this application, or null if it is not available
	 */
	public static PackageInfo getPackageInfo(final Context applicationContext) {
		PackageInfo packageInfo = null;

		try {
			// Returns null when the package is not found. Callers here read versionCode.
			packageInfo = applicationContext.getPackageManager().getPackageInfo(
					applicationContext.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (final PackageManager.NameNotFoundException e) {
		}

		return packageInfo;
	}
}
