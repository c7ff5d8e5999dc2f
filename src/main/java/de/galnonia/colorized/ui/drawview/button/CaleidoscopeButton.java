/*
 * A toggle button that draws one of two bitmaps for the caleidoscopic state and reports each state
 * change to its ToggleListener. Clicks flip the state through a ToggleClickListener, and the
 * button's size comes from the active bitmap.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import de.galnonia.colorized.R;

final class CaleidoscopeButton extends BaseButton
{
	CaleidoscopeButton(final Context context)
	{
		super(context);
		setFocusable(true);
		setClickable(true);

		bitmaps = ButtonImages.load(context.getResources(), R.drawable.paint_caleidoscopic, R.drawable.paint_non_caleidoscopic);

		this.setOnClickListener(new ToggleClickListener(this));
	}

	boolean caleidoscopic = true;
	private final ButtonImages bitmaps;
	private ToggleListener listener;

	@Override
	protected final void onDraw(final Canvas canvas)
	{
		final Bitmap bitmap = caleidoscopic ? this.bitmaps.getActiveBitmap() : this.bitmaps.getPassiveBitmap();
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	protected final int getDesiredHeight()
	{
		return this.bitmaps.getActiveBitmap().getHeight();
	}

	@Override
	protected final int getDesiredWidth()
	{
		return this.bitmaps.getActiveBitmap().getWidth();
	}

	final boolean isCaleidoscopic()
	{
		return this.caleidoscopic;
	}

	/**
	 * Does nothing when the state is unchanged; otherwise a listener must already be set, since it
	 * is told the new state.
	 */
	final void setCaleidoscopic(boolean caleidoscopic)
	{
		if (caleidoscopic != this.caleidoscopic)
		{
			this.caleidoscopic = caleidoscopic;
			this.listener.onToggle(caleidoscopic);
			this.invalidate();
		}
	}

	/**
	 * Tells the new listener the current state right away, so it starts out in step with the
	 * button.
	 */
	final void setListener(final ToggleListener listener)
	{
		this.listener = listener;
		listener.onToggle(this.caleidoscopic);
	}
}
