/*
 * Receives a button's current color after a long click on it.
 */
package de.galnonia.colorized.ui.drawview.button;

public interface ColorListener
{
	void onColorChosen(int color);
}
