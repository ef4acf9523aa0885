/*
 * Runs one navigation session as a pool task: run blocks in runNavigation and, unless stop was
 * called, reports the final status through the listener captured at creation.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.thread.Task;

public final class NavTask implements Task {
	private boolean stopped;
	private boolean running;
	private NavEngine navEngine;
	private ModuleCallback listener;

	protected NavTask(NavEngine navEngine, ModuleCallback listener) {
		this.stopped = false;
		this.running = false;

		this.navEngine = navEngine;
		this.listener = listener;
	}

	@Override
	public final void stop() {
		stopped = true;
		// Halting the engine makes runNavigation return, and the stopped flag makes run skip its
		// report.
		navEngine.start();
	}

	@Override
	public final boolean isRunning() {
		return this.running;
	}

	@Override
	public final void run(int times) {
		running = true;
		int status = navEngine.runNavigation();
		if (!stopped) {
			listener.onBatchResult(navEngine.pendingStatus, status, null);
		}
		running = false;
	}

	@Override
	public final boolean isStopped() {
		return stopped;
	}
}
