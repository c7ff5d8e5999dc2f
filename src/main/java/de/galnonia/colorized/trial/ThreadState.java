package de.galnonia.colorized.trial;

/**
 * run moves PREPARED to RUNNING, then STOPPED after the last step or requestStop.
 */
enum ThreadState {

	/**
	 * The thread has been set up and is ready to run.
	 */
	PREPARED,

	/**
	 * The thread is running.
	 */
	RUNNING,
	/**
	 * The thread has stopped.
	 */
	STOPPED
}
