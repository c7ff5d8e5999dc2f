package de.galnonia.colorized;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and passes the confirmation on to the activity.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener
{

	private final StartupActivity activity;

	public void onClick(final DialogInterface dialog, final int which) {
		// Dismisses first, then passes true to finishIfReady whichever button was pressed.
		dialog.dismiss();
		activity.finishIfReady(true);
	}

	ConfirmClickListener(final StartupActivity startupActivity) {
		activity = startupActivity;
	}
}
