package de.galnonia.colorized;

import android.content.DialogInterface;

/**
 * Finishes the activity when the button is clicked.
 */
final class ExitClickListener implements DialogInterface.OnClickListener
{

	private final StartupActivity activity;

	public void onClick(final DialogInterface dialog, final int which) {

		// Ignores which button was pressed. Any click finishes the activity.
		activity.finish();
	}

	ExitClickListener(final StartupActivity startupActivity) {
		activity = startupActivity;
	}
}
