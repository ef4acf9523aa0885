package com.fenvovel.flow;

/**
 * The flows' shared transition lock (FlowNode.busy): while it is set, a flow's select waits up to
 * 500 ms before it runs. A flow that does its own work on entering sets it, and clears it once it
 * is active.
 */
public final class FlowLock {

	private FlowLock() {
	}

	public static void setLocked(boolean locked) {
		FlowNode.busy = locked;
	}
}
