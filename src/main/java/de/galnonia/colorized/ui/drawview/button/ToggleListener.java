/*
 * Is told the caleidoscope button's state when set as its listener and on each change.
 */
package de.galnonia.colorized.ui.drawview.button;

public interface ToggleListener
{
	void onToggle(boolean state);
}
