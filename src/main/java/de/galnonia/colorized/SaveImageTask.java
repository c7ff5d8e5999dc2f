package de.galnonia.colorized;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import de.galnonia.colorized.support.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Task to write out bitmaps in the background.
 */
final class SaveImageTask extends AsyncTask<BitmapSaveParams, Integer, Void> {

	/**
	 * Also read by MediaScanner to open its connection. When it is null, saveImages writes
	 * nothing.
	 */
	final ColorizedApplication application;

	@Override
	protected Void doInBackground(final BitmapSaveParams... params) {
		// Runs on a worker thread. Values passed to publishProgress arrive in onProgressUpdate on
		// the UI thread.
		return saveImages(params);
	}

	@Override
	protected void onProgressUpdate(final Integer... resourceIds) {

		// Each value is a string resource id. Null ids and blank texts are skipped, so no empty
		// toast appears.
		if (resourceIds != null) {
			for (final Integer resourceId : resourceIds) {
				if (resourceId != null) {
					try {
						final String message = application.getString(resourceId);
						if (!Util.isBlank(message)) {
							Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
						}
					} catch (final Exception e) {
						// An id that cannot be resolved does not stop the remaining ids from being
						// shown.
					}
				}
			}
		}
	}

	/**
	 * Creates a new instance of the task starting in the context of the given application.
	 */
	public SaveImageTask(final ColorizedApplication applicationContext) {
		this.application = applicationContext;
	}

	/**
	 * Writes each given bitmap either to the public pictures folder or to private storage.
	 */
	private Void saveImages(final BitmapSaveParams... params) {

		// Entries that are null or have no bitmap are skipped without any message.
		if (application != null && params != null) {

			// Suffix for generated names, so that two bitmaps saved in the same second end in _0
			// and _1.
			int sequence = 0;

			for (final BitmapSaveParams bitmapSaveParams : params) {

				FileOutputStream fos = null;

				if (bitmapSaveParams != null && bitmapSaveParams.getBitmap() != null) {

					String fileName = null;
					if (bitmapSaveParams.getFilePath() == null) {
						final DateFormat dateFormat = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss");
						fileName = "Image_" + dateFormat.format(new Date()) + "_" + sequence;
					} else {
						fileName = bitmapSaveParams.getFilePath();
					}

					// Counts every entry that has a bitmap, including those with their own path,
					// so suffixes can skip numbers.
					sequence++;

					try {

						File file = null;

						// Only the external branch appends ".png". The private branch uses the
						// name exactly as given.
						if (bitmapSaveParams.isValid()) {	// write in external memory

							final File picturesDir = findPicturesDir();

							if (picturesDir != null) {
								file = new File(picturesDir, fileName + ".png");
							}
							if (file != null) {

								fos = new FileOutputStream(file);
							}
						} else {	// write to private memory

							// openFileOutput rejects names that contain a path separator.
							fos = application.openFileOutput(fileName, Context.MODE_PRIVATE);
						}

						// Stays null when no pictures directory was found; the bitmap is then
						// skipped without a toast.
						if (fos != null) {
							bitmapSaveParams.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.close();

							// Only external files are registered with the gallery and reported as
							// success. Private writes stay silent.
							if (file != null) {

								// add the new file to the gallery folder
								MediaStore.Images.Media.insertImage(application.getContentResolver(),
										file.getAbsolutePath(), file.getName(), file.getName());

								// force an update of the media index
								new MediaScanner(SaveImageTask.this, file.toString());

								publishProgress(R.string.saving_succeeded);
							}
						}
					} catch (final IOException e) {

						// Shown as a toast on the UI thread through onProgressUpdate.
						publishProgress(R.string.saving_failed);
					}
				}
			} // for

			// The Void result is always null.
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Finds or creates the public "Colorized" pictures directory.
	 * 
	 * @return the directory, or null if it is not available
	 */
	private File findPicturesDir() {

		// Tries the public pictures API first, then a case-insensitive "Pictures" folder at the
		// storage root, then creates one. A "Colorized" subfolder is always appended.
		File picturesDir = null;

		// Reflection keeps this class loadable on API levels below 8, where
		// getExternalStoragePublicDirectory does not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {	// getExternalStoragePublicDirectory is called via reflection

			try {
				Method getExternalStoragePublicDirectoryMethod = null;
				getExternalStoragePublicDirectoryMethod = Environment.class.getMethod(
						"getExternalStoragePublicDirectory", String.class);
				if (getExternalStoragePublicDirectoryMethod != null) {
					final Field dirPicturesField = Environment.class.getField("DIRECTORY_PICTURES");
					final String dirPicturesValue = (String) dirPicturesField.get(null);
					picturesDir = (File) getExternalStoragePublicDirectoryMethod.invoke(null, dirPicturesValue);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// Also reached when reflection throws or returns null. It only applies while external
		// storage is mounted.
		if (picturesDir == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			final File storagePublicDirectory = Environment.getExternalStorageDirectory();

			// look for an existing Pictures folder, ignoring case
			final File[] files = storagePublicDirectory.listFiles(
					new PicturesDirFilter(this));
			// Exactly one match is required. Zero matches, or several case variants such as
			// "Pictures" and "pictures", fall through to the fixed name.
			if (files != null && files.length == 1 && files[0].isDirectory()) {

				picturesDir = files[0];
			} else {

				// otherwise create the folder with the fixed name
				picturesDir = new File(storagePublicDirectory, "Pictures");
				// Gives null both when the name already exists here and when mkdirs fails.
				if (picturesDir.exists() || !picturesDir.mkdirs()) {
					picturesDir = null;
				}
			}
		}

		if (picturesDir != null) {
			picturesDir = new File(picturesDir, "Colorized");
			// mkdirs returns false for an existing folder, so existence is checked instead of its
			// result.
			picturesDir.mkdirs();
			if (!picturesDir.exists()) {
				picturesDir = null;
			}
		}
		return picturesDir;
	}
}
