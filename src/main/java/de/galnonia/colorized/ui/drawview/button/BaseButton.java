/*
 * Gives custom button views one measuring rule. Each subclass reports a desired size, and
 * onMeasure fits that size to the parent's measure specs, so the view takes its bitmap size unless
 * the parent caps or fixes it.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.content.Context;
import android.view.View;

abstract class BaseButton extends View
{
	BaseButton(final Context context)
	{
		super(context);
	}

	/**
	 * An EXACTLY spec wins, AT_MOST caps the desired size, and UNSPECIFIED or an unknown mode
	 * takes the desired size as is; e.g. AT_MOST 100 with a desired 120 gives 100.
	 */
	private static int resolveDimension(final int measureSpec, final int desiredSize)
	{
		final int size = MeasureSpec.getSize(measureSpec);
		
		int result;
		switch (MeasureSpec.getMode(measureSpec))
		{
			case MeasureSpec.UNSPECIFIED:
				result = desiredSize;
				break;
				
			case MeasureSpec.AT_MOST:
				result = Math.min(desiredSize, size);
				break;
				
			case MeasureSpec.EXACTLY:
				result = size;
				break;
				
			default:
				result = desiredSize;
				break;
		}
		return result;
	}
	
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int desiredWidth = this.getDesiredWidth();
		final int desiredHeight = this.getDesiredHeight();

		final int width = resolveDimension(widthMeasureSpec, desiredWidth);
		final int height = resolveDimension(heightMeasureSpec, desiredHeight);
		
		this.setMeasuredDimension(width, height);
	}

	protected abstract int getDesiredHeight();
	protected abstract int getDesiredWidth();
}
