package com.fenvovel.flow;

import com.fenvovel.framework.util.BlockingObjectQueue;

/**
 * The flow events that wait for the shared worker (FlowNode.scheduleCode puts them, EventDispatcher
 * runs them), as BaseApplication.getEventQueue hands them to the app's pause and shutdown.
 */
public final class EventQueue {

	/** Lets the worker run the events that wait, for at most 500 ms, before the app is put away. */
	public void flush() {
		BlockingObjectQueue queue = FlowNode.eventQueue;
		for (int i = 0; queue != null && !queue.isEmpty() && i < 10; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Drops the events that wait. */
	public void clear() {
		if (FlowNode.eventQueue != null) {
			FlowNode.eventQueue.clear();
		}
	}

	/** Ends the worker after the event it runs; FlowNode.initialize starts a new one. */
	public void reset() {
		EventDispatcher.running = false;
	}
}
