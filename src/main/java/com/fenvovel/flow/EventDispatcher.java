/*
 * Runs on its own thread, taking queued ScheduledEvent objects one at a time and running each
 * until the static running flag is false; an error from one event is printed and the loop goes on.
 */
package com.fenvovel.flow;

import com.fenvovel.framework.util.BlockingObjectQueue;

final class EventDispatcher extends Thread {
	static boolean running = true;

	EventDispatcher(BlockingObjectQueue queue) {
		this.queue = queue;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				Object value = queue.take();
				if (null != value) {
					ScheduledEvent event = (ScheduledEvent) value;
					event.run();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private BlockingObjectQueue queue;
}
