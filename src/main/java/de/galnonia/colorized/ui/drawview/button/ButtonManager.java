/*
 * Coordinates all registered color buttons as one group. A click selects a button and marks it as
 * the only active one. A long click reports the button's color to the ColorListener and keeps that
 * button until applyColor gives it a new color. A recent list decides which slot is reused when
 * the chosen button is not in it.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ButtonManager implements View.OnClickListener, View.OnLongClickListener
{
	private static final ButtonManager instance = new ButtonManager();

    public static ButtonManager getInstance()
    {
        return instance;
    }

	private final Collection buttons = new HashSet();
	/**
	 * Recently used buttons, with the oldest at index 0 and the newest at the end.
	 */
	private final List recent = new ArrayList();

	/**
	 * The button that was long clicked last; applyColor needs it to be set and clears it
	 * afterwards.
	 */
	private ColorButton pending;
	
	private ColorListener listener = null;

	private ButtonManager()
	{
	}

	/**
	 * Erasers are activated directly and never enter the recent list. A button that is already in
	 * the list moves to its end. Otherwise the oldest recent button swaps color and kind with the
	 * clicked one, and that recent button is the one activated and moved to the end.
	 */
	private void select(final ColorButton b)
	{
		ColorButton active;
		if (b.getKind() == ButtonKind.ERASER)
		{
			active = b;
		}
		else
		{
			if (this.recent.remove(b))
			{
				active = b;
			}
			else
			{
				active = (ColorButton) recent.remove(0);
				final int color = active.getColor();
				final ButtonKind kind = active.getKind();

				active.setColor(b.getColor());
				active.setKind(b.getKind());
				
				b.setColor(color);
				b.setKind(kind);
			}

			this.recent.add(active);
		}
		
		active.activate();

		for (final Iterator i = buttons.iterator(); i.hasNext();)
		{
			final ColorButton v = (ColorButton) i.next();
			v.setActive(v == active);
		}
	}

	final synchronized void register(final Collection buttons, final boolean recentAvailable)
	{
		if (  (buttons == null)
		   || buttons.isEmpty()
		   )
		{
			return;
		}
		for (final Iterator i = buttons.iterator(); i.hasNext();)
		{
			final ColorButton b = (ColorButton) i.next();
			if (b != null)
			{
				b.setOnClickListener(this);
				b.setOnLongClickListener(this);
				this.buttons.add(b);
			}
		}
		
		// The list is reversed so the last registered button sits at index 0 and is the first slot
		// reused.
		if (recentAvailable)
		{
			recent.clear();
			recent.addAll(buttons);
			Collections.reverse(recent);
		}
	}

	@Override
	public final void onClick(final View v)
	{
		if (v instanceof ColorButton)
		{
			this.select((ColorButton) v);
		}
	}

	@Override
	public final boolean onLongClick(final View v)
	{
		final boolean openDialog = (v instanceof ColorButton);
		if (openDialog)
		{
			this.pending = (ColorButton) v;
			
			synchronized (this)
			{
				if (this.listener != null)
				{
					this.listener.onColorChosen(this.pending.getColor());
				}
			}
		}
		return openDialog;
	}

	public final synchronized void setListener(final ColorListener listener)
	{
		this.listener = listener;
	}

    public final void applyColor(final int color)
    {
		this.pending.setColor(color);
		this.select(this.pending);
		this.pending = null;
    }

    public final void updateRecent(final boolean caleidoscopic, final ColorButton reservedButton)
    {
        if(caleidoscopic)
        {
			this.recent.remove(reservedButton);
        }
        else
        {
			if (!this.recent.contains(reservedButton))
            {
				this.recent.add(reservedButton);
            }
        }
    }
}
