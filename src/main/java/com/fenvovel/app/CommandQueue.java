package com.fenvovel.app;

/**
 * Calls on the app's worker threads (ThreadRegistry, one queue a thread type).
 */
public final class CommandQueue {

	/** Puts the queue of the given thread type in queue order (ThreadManager.useQueueOrder). */
	public void useQueueOrder(int type, boolean enabled) {
		ThreadRegistry.getThread(type).useQueueOrder(enabled);
	}

	/** Starts the workers of the first 15 thread types. */
	public void startAll() {
		synchronized (BaseApplication.sLock) {
			for (int i = 0; i < 15; i++) {
				ThreadRegistry.getThread(i).start();
			}
		}
	}
}
