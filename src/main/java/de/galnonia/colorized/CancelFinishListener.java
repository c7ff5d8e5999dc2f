package de.galnonia.colorized;

import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog is cancelled.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener
{

	private final StartupActivity activity;

	public void onCancel(final DialogInterface dialog) {
		// Cancelling the dialog finishes the whole activity.
		activity.finish();
	}

	CancelFinishListener(final StartupActivity startupActivity) {
		activity = startupActivity;
	}
}
