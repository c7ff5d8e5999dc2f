/*
 * Holds bitmaps under keys through RecyclingReference soft references in a synchronized map, so
 * memory pressure may drop them.
 */
package de.galnonia.colorized.support;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class BitmapCache {

	private final Map entries = Collections.synchronizedMap(new HashMap());

	public final void clear() {
		this.entries.clear();
	}

	public final Bitmap get(Object key) {
		Bitmap result = null;
		RecyclingReference ref = (RecyclingReference) this.entries.get(key);
		if (ref != null) {
			result = (Bitmap) ref.get();
		}
		// Null means no entry or a reclaimed bitmap; the stale key is removed in both cases.
		if (result == null) {
			this.entries.remove(key);
		}
		return result;
	}

	public final void put(Object key, Bitmap bitmap) {
		this.entries.put(key, new RecyclingReference(bitmap));
	}
}
