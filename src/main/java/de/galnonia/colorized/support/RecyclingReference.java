/*
 * Soft bitmap reference whose explicit clear() recycles the bitmap; when the garbage collector
 * clears it, clear() is bypassed, so no recycling happens then.
 */
package de.galnonia.colorized.support;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

final class RecyclingReference extends SoftReference {

	public RecyclingReference(Bitmap referent) {
		super(referent);
	}

	@Override
	public final void clear() {
		Bitmap bitmap = (Bitmap) get();
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.clear();
	}
}
