/*
 * Kinds of color button; the kind picks the overlay image a button draws.
 */
package de.galnonia.colorized.ui.drawview.button;

public enum ButtonKind
{
	FILL, CRAYON, ERASER, RAINBOW_CRAYON;
}
