/*
 * Runs 100 steps that each sleep 12 ms, at least 1.2 s in all, adding 100 × 20 = 2000 to the
 * pending progress.
 */
package de.galnonia.colorized;

import de.galnonia.colorized.trial.StepThread;

/**
 * Simple runner for the progress bar thread class.
 */
final class SplashProgressThread extends StepThread
{

	final StartupActivity activity;

	@Override
	protected void doStep() {

		// An interrupted sleep just ends this step early, and run still counts it as done.
		try {
			Thread.sleep(12);
		} catch (final InterruptedException e) {

		}
	}

	@Override
	protected int getStepLimit() {
		return 100;
	}

	SplashProgressThread(final StartupActivity startupActivity, final StartupActivity activity) {
		super(activity, 20);
		this.activity = startupActivity;

	}
}
