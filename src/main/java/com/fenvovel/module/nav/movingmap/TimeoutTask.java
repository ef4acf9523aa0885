package com.fenvovel.module.nav.movingmap;

import com.fenvovel.framework.thread.Task;

/**
 * A task that waits for a fixed period of time. Use the stop() method to signal the timeout event.
 * After eight seconds without a stop signal, this task will activate the listener's selectFirstRoute method (the route choice the user did not make in time).
 */
public final class TimeoutTask implements Task {

	/**
	 * The stop signal.
	 */
	private boolean signaled = false;

	/**
	 * The running state.
	 */
	private boolean waiting = false;

	/**
	 * The event listener.
	 */
	private MovingMapModel listener = null;

	/**
	 * Creates a new TimeoutTask with the specified event listener.
	 *
	 * @param listener The event listener.
	 */
	TimeoutTask(MovingMapModel listener) {
		this.listener = listener;
	}

	/**
	 * Stops the timeout task.
	 */
	@Override
	public final void stop() {
		// The flag is set under the same lock that run holds while it waits and checks, so a stop
		// is never lost between the two.
		synchronized (this) {
			this.signaled = true;
			this.notify();
		}
	}

	/**
	 * Returns the running state of this task.
	 *
	 * @return {@code true} if running, {@code false} otherwise.
	 */
	@Override
	public final boolean isRunning() {
		return this.waiting;
	}

	/**
	 * Returns the stop state of this task.
	 *
	 * @return {@code true} if stopped, {@code false} otherwise.
	 */
	@Override
	public final boolean isStopped() {
		return this.signaled;
	}

	/**
	 * Starts this task with a task id. If signal is never set by the task,
	 * listener.selectFirstRoute is called after delay.
	 *
	 * @param taskId The task id.
	 */
	@Override
	public final void run(int taskId) {
		this.waiting = true;

		try {
			synchronized (this) {
				// Waits up to 8000 ms. A stop that arrives before run starts still lets the wait
				// last the full time, but no failure is reported.
				this.wait(8000);

				if (!this.signaled) {
					// The failure callback runs while this task's lock is held.
					this.listener.selectFirstRoute(0);
				}
			}
		} catch (Throwable e) {
		} finally {
			this.waiting = false;
		}
	}
}
