/*
 * Draws its color, or a rainbow bitmap for RAINBOW_CRAYON, under an overlay chosen by its kind and
 * by whether it is selected. The overlay bitmaps are static: they load on the first construction,
 * all buttons share them, and they set the desired size. Activating a button notifies its
 * ButtonSelectListener and closes its drawer if that drawer is open.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import de.galnonia.colorized.R;
import de.galnonia.colorized.ui.wrappingslidingdrawer.WrappingSlidingDrawer;

import java.util.HashMap;
import java.util.Map;

public final class ColorButton extends BaseButton
{
	private static Map bitmapsByKind;
	private static Bitmap rainbowBitmap;
	
	/**
	 * Its body runs once, because later calls find the map already set. Crayon and rainbow crayon
	 * share the same overlays, and the crayon images give the size every button reports.
	 */
	private static synchronized void loadBitmaps(final Resources resources)
	{
		if (bitmapsByKind == null)
		{
			bitmapsByKind = new HashMap();
			
			final ButtonImages crayon = ButtonImages.load(resources, R.drawable.crayon_active, R.drawable.crayon_passive);
			bitmapHeight = crayon.getActiveBitmap().getHeight();
			bitmapWidth = crayon.getActiveBitmap().getWidth();

			bitmapsByKind.put(ButtonKind.CRAYON, crayon);
			bitmapsByKind.put(ButtonKind.RAINBOW_CRAYON, crayon);
			
			bitmapsByKind.put(ButtonKind.ERASER, ButtonImages.load(resources, R.drawable.eraser_active, R.drawable.eraser_passive));
			bitmapsByKind.put(ButtonKind.FILL, ButtonImages.load(resources, R.drawable.inkblot_active, R.drawable.inkblot_passive));
			
			rainbowBitmap = BitmapFactory.decodeResource(resources, R.drawable.rainbow);
		}
	}
	
	/**
	 * Both stay -1 until the first button is constructed and the bitmaps load.
	 */
	private static int bitmapHeight = -1;
	private static int bitmapWidth = -1;

	private final ButtonSelectListener listener;

	private ButtonKind kind;
	private int color = Color.RED;
	private boolean selected;
	private String label;
	private WrappingSlidingDrawer drawer = null;

	public ColorButton(final Context context, final String label, final ButtonKind kind, final ButtonSelectListener listener)
	{
		super(context);
		loadBitmaps(context.getResources());

		this.listener = listener;
		this.kind = kind;
		this.label = label;

		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);
	}

	/**
	 * Marks this button selected before telling the listener, then closes the drawer if one is set
	 * and open.
	 */
	final void activate()
	{
		this.setActive(true);
		this.listener.onButtonSelected(this.color, this);
		if (  (this.drawer != null)
		   && this.drawer.isOpened()
		   )
		{
			this.drawer.close();
		}
	}

	public final int getColor()
	{
		return this.color;
	}
	
	public static int getBitmapHeight()
	{
		return bitmapHeight;
	}
	
	public static int getBitmapWidth()
	{
		return bitmapWidth;
	}

	public final ButtonKind getKind()
	{
		return this.kind;
	}

	/**
	 * The color or rainbow fills the canvas first, and the kind's overlay is drawn on top of it.
	 */
	@Override
	protected final void onDraw(final Canvas canvas)
	{
		if (this.kind == ButtonKind.RAINBOW_CRAYON)
		{
			canvas.drawBitmap(rainbowBitmap, 0, 0, null);
		}
		else
		{
			canvas.drawColor(this.color);
		}
		final ButtonImages bitmaps = (ButtonImages) bitmapsByKind.get(this.kind);
		final Bitmap bitmap = this.selected ? bitmaps.getActiveBitmap() : bitmaps.getPassiveBitmap();
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	/**
	 * Redraws only when the selected state actually changes.
	 */
	final void setActive(final boolean selected)
	{
		if (this.selected != selected)
		{
			this.selected = selected;
			this.invalidate();
		}
	}

	public final void setColor(final int color)
	{
		this.color = color;
		this.invalidate();
	}

	public final void setDrawer(final WrappingSlidingDrawer drawer)
	{
		this.drawer = drawer;
	}

	/**
	 * Redraws only when the kind actually changes.
	 */
	public final void setKind(final ButtonKind kind)
	{
		if (kind != this.kind)
		{
			this.kind = kind;
			this.invalidate();
		}
	}

	/**
	 * The label is whatever text the creator passed in; the layout uses column/row.
	 */
	@Override
	public final String toString()
	{
		return "DB " + this.label + " " + this.kind;
	}

	@Override
	protected final int getDesiredHeight()
	{
		return bitmapHeight;
	}

	@Override
	protected final int getDesiredWidth()
	{
		return bitmapWidth;		
	}
}
