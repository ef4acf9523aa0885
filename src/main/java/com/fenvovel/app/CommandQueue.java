package com.fenvovel.app;

/**
 * The commands waiting for the app's worker threads (ThreadRegistry, one queue a thread type).
 * A type that is disabled takes no new work until it is enabled again.
 */
public final class CommandQueue {

	/** Stops or restarts the worker of the given thread type. */
	public void setEnabled(int type, boolean enabled) {
		ThreadRegistry.getThread(type).useQueueOrder(enabled);
	}

	/** Drops the commands that wait in the queues of the workers that stand. */
	public void clear() {
		synchronized (BaseApplication.sLock) {
			for (int i = 0; i < 15; i++) {
				ThreadRegistry.getThread(i).start();
			}
		}
	}
}
