package com.fenvovel.flow;

import java.util.Vector;

public abstract class FlowState extends FlowStateBase {
	public Vector listeners = new Vector();

	/**
	 * Set by a caller that wants the module kept when its submodules are torn down
	 * (BrowserModule cancels itself on teardown only while this is false).
	 */
	public boolean keepAlive;

	FlowNode owner;

	public final void scheduleState(int code) {
		if (null != owner) {
			owner.scheduleCode(code);
		}
	}

	void addListener(CommandHandler handler) {
		listeners.addElement(handler);
	}

	void notifyListeners(int code) {
		// An inactive state drops codes. BaseFlow listeners are posted through the TaskPoster when
		// one is set, and others are called on this thread.
		if (active) {
			for (int i = 0; i < listeners.size(); i++) {
				CommandHandler handler = (CommandHandler) listeners.elementAt(i);
				if (handler instanceof BaseFlow && FlowNode.listener != null) {
					// For BaseFlows, use the TaskPoster to dispatch
					FlowNode.listener.post(new ListenerNotifier(this, handler, code));
				} else {
					handler.handleCommand(code);
				}
			}
		}
	}

	/**
	 * Empties attributes and listeners, so a later pushRequest registers them again.
	 */
	void shutdown() {
		super.deactivate();
		clear();
		listeners.removeAllElements();
		onEntered();
	}

	void activate(boolean isStateTransition) {
		onActivate(isStateTransition);
		active = true;
		// A forward activation re-enters the current state, making previousState equal to
		// currentState, and schedules 100001.
		if (isStateTransition) {
			setState(currentState);
			scheduleState(100001);
		}
	}

	@Override
	void deactivate() {
		super.deactivate();
		onDeactivate();
	}

	void setState(int newState) {
		previousState = currentState;
		currentState = newState;
	}

	public void onEntered() {
	}

	protected abstract void onCode(int code);

	protected void onActivate(boolean isStateTransition) {
	}

	protected void onDeactivate() {
	}
}
