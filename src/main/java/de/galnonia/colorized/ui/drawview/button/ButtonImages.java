/*
 * Holds the pair of bitmaps for one button look: one is drawn while the button is active and one
 * while it is passive.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class ButtonImages
{
	/**
	 * Decodes both resources together, so callers get a complete pair, and the pair never changes
	 * afterwards.
	 */
	static ButtonImages load(final Resources resources, final int activeResourceId, final int passiveResourceId)
	{
		final Bitmap active = BitmapFactory.decodeResource(resources, activeResourceId);
		final Bitmap passive = BitmapFactory.decodeResource(resources, passiveResourceId);
		return new ButtonImages(active, passive);
	}

	private final Bitmap activeBitmap;
	private final Bitmap passiveBitmap;

	private ButtonImages(final Bitmap activeBitmap, final Bitmap passiveBitmap)
	{
		this.activeBitmap = activeBitmap;
		this.passiveBitmap = passiveBitmap;
	}

	final Bitmap getActiveBitmap()
	{
		return this.activeBitmap;
	}

	final Bitmap getPassiveBitmap()
	{
		return this.passiveBitmap;
	}
}
