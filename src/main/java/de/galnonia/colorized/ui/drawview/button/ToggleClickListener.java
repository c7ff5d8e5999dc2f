/*
 * Flips its caleidoscope button's state on each click, which in turn notifies that button's
 * ToggleListener.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener
{
	final CaleidoscopeButton owner;

	ToggleClickListener(final CaleidoscopeButton owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view)
	{
		owner.setCaleidoscopic(!owner.caleidoscopic);
	}
}
