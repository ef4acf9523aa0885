/*
 * Drives a tree of flows in which each node has a TransitionTable mapping return codes to states,
 * a FlowState holding attributes and listeners, and a BaseFlow handler. A code arrives through
 * requestTransition, handleCommand, onSelect or a ScheduledEvent run on the dispatcher thread.
 * applyState resolves the code against the table and informs the state, then either notifies
 * listeners with 100001 or, on reaching state 5, finishes the node and advances its parents. Codes
 * a node cannot match climb to ancestors in handleRequest. The static busy and cancelling flags
 * coordinate the calling thread with the worker, and initialize must run before scheduleCode.
 */
package com.fenvovel.flow;

import com.fenvovel.framework.util.BlockingObjectQueue;

import java.util.Vector;

public abstract class FlowNode implements CommandHandler, SelectionListener {
	protected FlowState flowState;
	protected FlowNode parent;
	private BaseFlow handler;
	
	private TransitionTable sequence;
	private PendingCall pending;
	private boolean stopped = false;
	
	public FlowNode(FlowNode parent) {
		if (null == parent) {
			// Reset the UI manager model when the top level flow has been
			// created.
			if (null != BaseFlow.uiManager)
				BaseFlow.uiManager.reset();
		}
		this.parent = parent;
	}
	public final FlowNode getParent() {
		return parent;
	}
	public final boolean requestStart() {
		// 200001 serves as the code for both start and default requests and is matched in
		// handleRequest like any other code.
		return this.requestTransition(200001, null);
	}
	public final boolean requestDefault(AttributeMap callback) {
		return requestTransition(200001, callback);
	}
	public final void pushRequest(int returnCode, AttributeMap attribs) {
		flowState.putAll(attribs);
		stopped = false;
		// Listeners are added back only when shutdown has emptied the list, so a resumed node and
		// its handler are registered once.
		Vector v = flowState.listeners;
		if(v.size() == 0) {
			v.addElement(this);
			v.addElement(handler);
		}
		// Activating without a state transition schedules no 100001 before applyState runs.
		setActive(false);
		applyState(returnCode);		
	}
	
	protected final void suspendChain() {
		FlowNode f = this;
		while(f != null) {
			f.suspend();
			f = f.parent;
		}
	}
	public final void cancel() {
		advance();
		setActive(true);
	}
	public final void suspend() {
		stopped = true;
		if(handler != null) {
			handler.refresh();
		}
		if(flowState != null) {
			flowState.shutdown();
		}
	}
	public final void scheduleCode(int returnCode) {
		// First check to see if we are still active before sending an event
		if(null != flowState && flowState.active) {
			// The event runs later on the EventDispatcher thread and notifies this state's
			// listeners with the code.
			ScheduledEvent event = new ScheduledEvent(returnCode, flowState);
			eventQueue.put(event);
		}
	}
	@Override
	public final boolean onSelect(int returnCode) {
		try {
			boolean ret = false;
			if (false == stopped && true == flowState.active) {
				int count = 0;
				// Waits up to ten 50 ms sleeps, about half a second, for a command in progress to
				// clear busy, then proceeds anyway.
				while (busy) {
					if (count < 10) {
						try {
							count++;
							Thread.sleep(50);
						} catch (InterruptedException ex) {
						}
					} else {
						break;
					}
				}
				// While cancelling is set, ScheduledEvent runs wait; applyState clears the flag
				// when it finishes.
				cancelling = true;
				ret = applyState(returnCode);
			}
			return ret;
		} catch (Throwable ex) {
			ex.printStackTrace();
			cancelling = false;
			return false;
		}
	}

	public final boolean requestTransition(int code, AttributeMap callback) {
		if(null != parent) {
			parent.deactivate();
		}
		// Sequence, state and handler are each created on the first request and reused afterwards.
		if (null == sequence) {
			sequence = createSequence();
		}
		if (null == flowState) {
			flowState = createState();
		}
		if (null == handler) {
			handler = createHandler();
		}
		if (null != handler) {
			handler.addListener(this);
			handler.setContext(flowState);
		}
		if (null != flowState) {
			flowState.currentState = sequence.currentState();
			flowState.addListener(this);
			flowState.owner = this;
			if (null != handler) {
				flowState.addListener(handler);
			}
			stopped = false;
			return handleRequest(code, callback);
		}
		return false;
	}
	@Override
	public final boolean handleCommand(int returnCode) {
		try {
			// Check to see if we are still active before calling handle command
			if (false == stopped && true == flowState.active) {
				// 100001 is the notification applyState sends after resolving a code; it needs no
				// further action here.
				if (100001 == returnCode) {
					return true;
				} else if (100002 == returnCode) {
					// Suspend all parent flows
					busy = true;
					if (parent != null) {
						FlowNode f = parent;
						while (f != null) {
							f.suspend();
							f = f.parent;
						}
					}
					busy = false;
					return true;
				} else {
					// busy stays true until applyState clears it, which is what onSelect waits on.
					busy = true;
					return applyState(returnCode);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			busy = false;
		}
		return false;
	}
	
	// Solution for going forward and backward
	private boolean handleRequest(int returnCode, AttributeMap callback) {
		boolean ret = false;
		FlowNode f = this;
		while(f != null) {
			boolean match = false;
			TransitionTable s = f.sequence;
			// A node matches when the code is in column 1 of its transitions or its returns; for
			// example, a code only the grandparent knows suspends this node and the parent before
			// the grandparent applies it.
			for(int i=0; i < s.transitions.length; i++) {
				if(s.transitions[i][1] == returnCode) {
					match = true;
					break;
				}
			}
			if(match == false) {
				for(int i=0; i < s.returns.length; i++) {
					if(s.returns[i][1] == returnCode) {
						match = true;
						break;
					}
				}
			}
			if(match == true) {
				f.flowState.putAll(callback);
				f.setActive(false);
				ret = f.applyState(returnCode);
				break;
			} else {
				// Suspend flows that are below our return point
				f.suspend();
			}
			f = f.parent;
		}
		return ret;
	}
	private void finishTransition() {
		deactivate();
		if (null != handler) {
			handler.refresh();
		}
		if (null == pending) {
			// 5 is the end state; the loop climbs while each advanced parent also lands in 5, then
			// reactivates the first parent that does not.
			int result = 5;
			FlowNode node = this;
			// Suspend upwards while each parent advances into end state 5
			while (node != null && result == 5) {
				node.suspend();
				node = node.parent;
				if (node != null) {
					result = node.advance();
				}
			}
			if (node != null) {
				node.setActive(true);
			}
		} else {
			// Pending lives with the child
			if (null != parent) {
				// A pending call replaces the climb: the parent resolves the stored code, then
				// this node is suspended.
				parent.handleRequest(pending.code, pending.callback);
			}
			suspend();
			pending = null;
		}
	}
	private boolean applyState(int code) {
		int result, oldState, newState;
		// Reading the old state, resolving and reading the new state under the table lock keeps
		// all three values from one step.
		synchronized (sequence) {
			oldState = sequence.currentState();
			result = sequence.resolve(code);
			newState = sequence.currentState();
			flowState.setState(newState);
		}
		try {
			// A result of -1 from resolve means there is nothing to pass to onCode.
			if (result != -1) {
				if (null != flowState) {
					flowState.onCode(result);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			cancel();
			busy = false;
			cancelling = false;
			return false;
		}
		// State 5 ends this flow
		if (newState == 5) {
			if (oldState != newState) {
				try {
					onTransition(oldState, newState);
				} catch (Exception ex) {
					ex.printStackTrace();
					cancel();
					busy = false;
					cancelling = false;
					return false;
				}
			}
			finishTransition();
			busy = false;
			cancelling = false;
			return true;
		} else {
			flowState.notifyListeners(100001);
			if (oldState != newState) {
				try {
					onTransition(oldState, newState);
				} catch (Exception ex) {
					ex.printStackTrace();
					cancel();
					busy = false;
					cancelling = false;
					return false;
				}
			}
			if (null != pending) {
				try {
					finishTransition();
				} catch (Exception ex) {
					ex.printStackTrace();
					busy = false;
					cancelling = false;
					return false;
				}
			}
			busy = false;
			cancelling = false;
			return true;
		}
	}
	/**
	 * Pops flagged entries from the table and returns the state that is now current, which
	 * finishTransition compares with 5.
	 */
	protected final int advance() {
		sequence.popFlagged();
		flowState.currentState = sequence.currentState();
		return flowState.currentState;
	}
	private void setActive(boolean forward) {
		if (flowState != null) {
			flowState.activate(forward);
		}
	}
	private void deactivate() {
		if (flowState != null) {
			flowState.deactivate();
		}
	}
	protected final void setPending(int returnCode, AttributeMap  callback) {
		pending = new PendingCall(this, returnCode, callback);
	}

	protected abstract TransitionTable createSequence();
	protected abstract FlowState createState();
	protected abstract void onTransition(int currentState, int nextState);
	protected abstract BaseFlow createHandler();
	// Worker thread for doing non UI operations
	static BlockingObjectQueue eventQueue;
	private static EventDispatcher worker;
	static TaskPoster listener;
	/**
	 * Sets running, then starts a new queue and dispatcher thread; call it before any code is
	 * scheduled.
	 */
	public static void initialize(TaskPoster p) {
		listener = p;
		EventDispatcher.running = true;
		eventQueue = new BlockingObjectQueue();
		worker = new EventDispatcher(eventQueue);
		worker.start();
	}
	/**
	 * Static, so the flags are shared by every node.
	 */
	static boolean busy = false;
	static boolean cancelling = false;
}
