package de.galnonia.colorized.trial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;

import de.galnonia.colorized.StartupActivity;
import de.galnonia.colorized.support.IoUtils;
import de.galnonia.colorized.support.ThumbnailRenderer;
import de.galnonia.colorized.support.ThumbnailStore;
import de.galnonia.colorized.support.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Creates all thumbnails for the current size.
 */
public final class ThumbnailThread extends StepThread
{

	/**
	 * Iterator through the image names, will be advanced until all thumbnail files for this size exist.
	 */
	private Iterator imageIterator;
	/**
	 * Sorted, with duplicate asset names removed.
	 */
	private Set imageNames;
	/**
	 * Iterator through the thumbnail files on disk, will be advanced to delete the ones no longer needed.
	 */
	private Iterator pendingIterator;
	private Set pendingNames;

	/**
	 * Long and short side of the display.
	 */
	private final int longSide;
	private final int shortSide;

	private final int thumbWidth;
	private final int thumbHeight;

	/**
	 * getStepLimit fills the sets and iterators inside super(...), before this body runs.
	 */
	public ThumbnailThread(final StartupActivity owner, final DisplayMetrics displayMetrics) {
		super(owner, 30);

		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
			longSide = displayMetrics.widthPixels;
			shortSide = displayMetrics.heightPixels;
		} else {
			longSide = displayMetrics.heightPixels;
			shortSide = displayMetrics.widthPixels;
		}

		// which resolution are we aiming at?
		thumbWidth = Math.round(longSide * 0.3125F);
		// 0.3125 is 5/16, so a 1280x800 display gets 400x250 thumbnails in either orientation.
		thumbHeight = Math.round(shortSide * 0.3125F);
		ThumbnailStore.setSize(thumbWidth, thumbHeight);
	}

	@Override
	protected void doStep() {

		// The first steps cover each asset name, the rest each file on disk. This matches the
		// count from getStepLimit.
		if (imageIterator.hasNext()) {

			final String imageName = (String) imageIterator.next();

			if (ThumbnailStore.exists(getApplication(), imageName)) {

				// the thumbnail is there already
			} else {

				OutputStream os = null;

				try {
					// lets get a bitmap to draw the current paths onto
					final Bitmap outlineBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
					final Canvas imageCanvas = new Canvas(outlineBitmap);
					imageCanvas.drawColor(Color.WHITE); // no translucency in thumb nail image

					ThumbnailRenderer.drawThumbnail(getApplication(), imageName, imageCanvas, longSide, shortSide);

					os = ThumbnailStore.openForWrite(getApplication(), imageName);
					outlineBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					outlineBitmap.recycle();
				} catch (final IOException e) {

					// A failed thumbnail ends only this step; the next step moves on to the next
					// image.
					return;
				} finally {

					IoUtils.closeQuietly(os);
				}
			}
		} else if (pendingIterator.hasNext()) {

			final String fileName = (String) pendingIterator.next();

			// Files whose key is blank are kept.
			final String imageName = ThumbnailStore.keyFromName(fileName);

			// Files written by this thread are not in pendingNames, since the disk was listed at
			// construction.
			if (!Util.isBlank(imageName) && !imageNames.contains(imageName)) {

				// found an old file that we do not need -> away with it
				ThumbnailStore.delete(getApplication(), fileName);
			}
		}
	}

	@Override
	protected int getStepLimit() {

		// figure out the images we need to process
		final String[] imageArray = ThumbnailRenderer.listAssets(getApplication());
		// listAssets must not return null here, or Arrays.asList throws.
		imageNames = new TreeSet(Arrays.asList(imageArray));
		imageIterator = imageNames.iterator();

		// figure out how many image files are on disk
		final String[] fileArray = ThumbnailStore.listFiles(getApplication());
		pendingNames = new TreeSet();
		// A null listing is treated as no files on disk.
		if (fileArray != null && fileArray.length > 0) {
			pendingNames.addAll(Arrays.asList(fileArray));
		}
		pendingIterator = pendingNames.iterator();

		return imageNames.size() + pendingNames.size();
	}
}
