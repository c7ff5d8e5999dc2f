package de.galnonia.colorized.trial;

import de.galnonia.colorized.ColorizedApplication;
import de.galnonia.colorized.StartupActivity;

/**
 * Common base class for startup background threads that report their progress step by step.
 */
public abstract class StepThread extends Thread
{

	/**
	 * Sum of the progress of all threads constructed since the last reset.
	 */
	private static int totalPending = 0;

	/**
	 * Only ever grows: finished threads do not subtract, and only resetTotalPending clears it.
	 */
	public static synchronized int getTotalPending() {
		return totalPending;
	}

	public static synchronized void resetTotalPending() {
		totalPending = 0;
	}

	/**
	 * How much of the total progress does each of this thread's step take up? Set through sub class
	 * constructor.
	 */
	private final int stepCost;

	/**
	 * Number of the current step that we are working on.
	 */
	private int step = 0;

	/**
	 * Current state of the whole thread.
	 */
	private volatile ThreadState state = ThreadState.PREPARED;

	/**
	 * Activity to report progress to. Will be reset to null when this thread finishes.
	 */
	private StartupActivity owner;

	/**
	 * Cached reference to application.
	 */
	private final ColorizedApplication application;

	/**
	 * Number of steps in total. Number is fixed once the thread is constructed.
	 */
	private final int stepLimit;
	/**
	 * Remaining progress that this thread will add. Set to 0 once the thread has finished.
	 */
	private int remaining;

	/**
	 * The subclass's getStepLimit runs inside this constructor, before the subclass constructor
	 * body. Overrides must not rely on fields that body sets.
	 */
	public StepThread(final StartupActivity startupActivity, final int progressCost) {
		super();
		this.stepCost = progressCost;
		this.owner = startupActivity;
		this.application = (ColorizedApplication) startupActivity.getApplication();
		this.stepLimit = getStepLimit();
		// For example, CachePreloadThread with 3 steps at cost 30 adds 90.
		remaining = stepLimit * stepCost;
		synchronized (StepThread.class) {
			totalPending += remaining;
		}
	}

	protected final ColorizedApplication getApplication() {
		return application;
	}

	/**
	 * @return the number of the current step
	 */
	protected final int getStep() {
		return step;
	}

	/**
	 * @return how much progress is remaining to finish this thread.
	 */
	public final int getRemaining() {
		return remaining;
	}

	/**
	 * @return number of steps in total that this thread needs.
	 */
	protected abstract int getStepLimit();

	/**
	 * Makes this thread end after the current step without notifying the managing activity.
	 */
	public final void requestStop() {
		// Takes effect when run next checks state, after the current doStep. A thread stopped this
		// way never calls checkParts.
		state = ThreadState.STOPPED;
	}

	/**
	 * Sub class core activity goes here, will be called from {@link Thread#run()}.
	 */
	protected abstract void doStep();

	@Override
	public final void run() {

		state = ThreadState.RUNNING;

		// requestStop before run starts is overwritten by RUNNING above.
		while (state == ThreadState.RUNNING) {

			// A throwing step still counts as done, so progress always advances by stepCost.
			try {
				doStep();
			} catch (final Throwable t) {
			}

			// we are done with this step
			step++;
			// The limit check follows doStep, so with a step limit of 0 one step still runs.
			remaining -= stepCost;

			// have we completed all steps?
			if (step >= stepLimit) {

				// If requestStop arrived during the last step, the owner is neither notified nor
				// released.
				if (state != ThreadState.STOPPED) {
					state = ThreadState.STOPPED;
					remaining = 0;
					// Called once, on this worker thread. The owner is cleared afterwards so the
					// activity is not held.
					owner.checkParts();
					owner = null;
				}
			} else {
				// Also called on this worker thread, once per step except the last.
				owner.updateProgress();
			}
		}
	}

	/**
	 * @return true if the thread is stopped, false otherwise.
	 */
	public final boolean isStopped() {
		return state == ThreadState.STOPPED;
	}
}
