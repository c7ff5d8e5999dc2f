/*
 * Bound to the creating thread's looper, it sets the activity's progress bar to each message's
 * arg1 so other threads can report progress.
 */
package de.galnonia.colorized;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for progress messages.
 */
final class ProgressHandler extends Handler
{

	@Override
	public void handleMessage(final Message msg) {
		activity.progressBar.setProgress(msg.arg1);
	}

	final StartupActivity activity;

	ProgressHandler(final StartupActivity startupActivity) {
		super();
		this.activity = startupActivity;
	}
}
