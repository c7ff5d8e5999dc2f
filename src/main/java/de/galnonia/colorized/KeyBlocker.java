/*
 * Consumes a dialog key event by returning true unless it is home or back, which pass on
 * unconsumed.
 */
package de.galnonia.colorized;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every key except home and back.
 */
final class KeyBlocker implements DialogInterface.OnKeyListener
{

	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return
				keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK;
	}
}
