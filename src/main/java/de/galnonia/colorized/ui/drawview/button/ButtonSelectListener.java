/*
 * Receives the color and the button whenever a color button is activated.
 */
package de.galnonia.colorized.ui.drawview.button;

public interface ButtonSelectListener
{
	void onButtonSelected(int color, ColorButton button);
}
