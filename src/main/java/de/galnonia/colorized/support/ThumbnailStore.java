/*
 * Stores thumbnail PNGs as thumb<key>.png in the app's private thumbnails directory. Positions
 * index the name-sorted listing, which is rebuilt on each nameAt or openAt call, so positions
 * shift when files come or go. The size fields are process-wide and stay -1 until setSize gets
 * valid values.
 */
package de.galnonia.colorized.support;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ThumbnailStore {

	private static final String separator = System.getProperty("file.separator", "/");
	private static int width = -1;
	private static int height = -1;

	/**
	 * Takes a full file name, not a key as exists and openForWrite do; a missing file is ignored.
	 */
	public static void delete(Context ctx, String name) {
		File f = fileFor(ctx, name);
		if ((f != null) && (f.exists())) {
			f.delete();
		}
	}

	public static boolean exists(Context ctx, String name) {
		File f = fileForKey(ctx, name);
		return (f != null) && (f.exists());
	}

	public static int count(Context ctx) {
		return listFiles(ctx).length;
	}

	public static String nameAt(Context ctx, int pos) {
		List names = listSorted(ctx);
		if ((pos < 0) || (pos >= names.size())) {
			return null;
		}
		return keyFromName((String) names.get(pos));
	}

	private static List listSorted(Context ctx) {
		List names = new ArrayList();
		names.addAll(Arrays.asList(listFiles(ctx)));
		// Plain string order: thumb10.png sorts before thumb2.png.
		Collections.sort(names);
		return names;
	}

	public static String[] listFiles(Context ctx) {
		String[] fileNames = null;
		// getDir creates the directory when absent; a null listing becomes an empty array.
		File dir = ctx.getDir("thumbnails", Context.MODE_PRIVATE);
		if ((dir.exists()) && (dir.isDirectory())) {
			fileNames = dir.list();
		}
		return fileNames == null ? new String[0] : fileNames;
	}

	public static int getHeight() {
		return height;
	}

	private static File fileFor(Context ctx, String name) {
		File dir = ctx.getDir("thumbnails", Context.MODE_PRIVATE);
		return new File(dir, name);
	}

	private static File fileForKey(Context ctx, String key) {
		String name = "thumb" + key + ".png";
		return fileFor(ctx, name);
	}

	public static int getWidth() {
		return width;
	}

	/**
	 * Strips any path, then the thumb prefix and the .png suffix, so dir/thumb42.png gives 42;
	 * other names give null, as does a path whose only separator is at index 0.
	 */
	public static String keyFromName(String assetName) {
		String id = null;
		if ((assetName != null) && (!assetName.endsWith(separator))) {
			int lastSepIdx = assetName.lastIndexOf(separator);
			String idStr;
			if (lastSepIdx > 0) {
				idStr = assetName.substring(lastSepIdx + 1);
			} else {
				idStr = assetName;
			}
			if ((idStr != null) && (idStr.startsWith("thumb"))
					&& (idStr.endsWith(".png"))) {
				idStr = idStr.substring(5, idStr.length() - 4);
				id = idStr;
			}
		}
		return id;
	}

	public static InputStream openAt(Context ctx, int pos) {
		List names = listSorted(ctx);
		InputStream is = null;
		if ((pos >= 0) && (pos < names.size())) {
			File dir = ctx.getDir("thumbnails", Context.MODE_PRIVATE);
			File input = new File(dir, (String) names.get(pos));
			// The caller owns and must close the returned stream; a file gone since the listing
			// gives null.
			try {
				is = new FileInputStream(input);
			} catch (FileNotFoundException fnfex) {
				is = null;
			}
		}
		return is;
	}

	/**
	 * Creates or truncates the file; bytes reach it only once the buffered stream is flushed or
	 * closed.
	 */
	public static OutputStream openForWrite(Context ctx, String key)
			throws FileNotFoundException {
		File f = fileForKey(ctx, key);
		return new BufferedOutputStream(new FileOutputStream(f));
	}

	/**
	 * A non-positive value in either argument leaves both dimensions unchanged.
	 */
	public static void setSize(int width, int height) {
		if ((width > 0) && (height > 0)) {
			ThumbnailStore.width = width;
			ThumbnailStore.height = height;
		}
	}
}
