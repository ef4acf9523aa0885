package com.fenvovel.app;

import com.fenvovel.framework.thread.ThreadManager;

/**
 * Lazily creates one manager per type 0..14. The worker-count and stack-order arrays share these indices and
 * must stay the same length.
 */
public final class ThreadRegistry {

	private static int[] workerCounts = { //
	1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	private static boolean[] stackOrder = { //
	false, false, false, false, false, false, false, false, false, false,
			false, false, false, false, false };

	private static ThreadManager[] threads = new ThreadManager[workerCounts.length];

	/**
	 * Double-checked under sLock. The type is passed on as a byte, and a new thread's workers are
	 * started before it is returned.
	 */
	public static ThreadManager getThread(int type) {
		synchronized (BaseApplication.sLock) {
		if (threads == null) {
			threads = new ThreadManager[workerCounts.length];
		}
		if (threads[type] == null) {
			synchronized (BaseApplication.sLock) {
				// double check
				if (threads[type] == null) {

					threads[type] = AppContext.getInstance().getThreadPool()
							.createManager(workerCounts[type],
									stackOrder[type],
									BaseApplication.getInstance().getTrace(),
									(byte) type);
					threads[type].start();
				}
			}
		}
		return threads[type];
		}
	}

	/**
	 * Calls stop on and drops each thread, then nulls the array. getThread rebuilds it on next
	 * use.
	 */
	public static void stopAll() {
		synchronized (BaseApplication.sLock) {
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					threads[i].stop();
					threads[i] = null;
				}
			}
			threads = null;
		}
	}

	public static void pauseAll() {
		synchronized (BaseApplication.sLock) {
			for (int i = 0; threads != null && i < threads.length; i++) {
				if (threads[i] != null) {
					threads[i].stopAll();
				}
			}
		}
	}

	/**
	 * Same as pauseAll but skips index 2.
	 */
	public static void pauseNonCserver() {
		synchronized (BaseApplication.sLock) {
			for (int i = 0; threads != null && i < threads.length; i++) {

				if (2 != i && threads[i] != null) {
					threads[i].stopAll();
				}
			}
		}

	}

}
