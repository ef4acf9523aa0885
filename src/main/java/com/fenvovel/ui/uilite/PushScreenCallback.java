package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.ui.android.Callback;

/**
 * Callback class to handle pushing new screen to stack.
 * 
 */
final class PushScreenCallback implements Callback {

	private ScreenStack stack;

	private ListView2 screen;

	/**
	 * 
	 * @param stack
	 * @param screen
	 */
	PushScreenCallback(final ScreenStack stack,
			final ListView2 screen) {
		super();
		this.stack = stack;
		this.screen = screen;
	}

	@Override
	public final void execute() {
		// Runs holding the stack lock. pushScreen takes the same lock again, which Java monitors
		// allow.
		synchronized (stack.lock) {
			stack.pushScreen(screen);
		}

	}
}
