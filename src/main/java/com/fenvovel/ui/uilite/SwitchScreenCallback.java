package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.ui.uilite.inner.KeyHandlingPanel;

/**
 * Callback that shows a new screen's panel and wakes the waiting stack.
 */
final class SwitchScreenCallback implements Callback {

	private KeyHandlingPanel previousPanel;

	private KeyHandlingPanel newPanel;

	private Model newScreen;

	private ScreenStack stack;

	/**
	 * 
	 * @param stack
	 * @param previousPanel
	 * @param newScreen
	 * @param panel
	 */
	SwitchScreenCallback(final ScreenStack stack,
			final KeyHandlingPanel previousPanel,
			final Model newScreen, final KeyHandlingPanel panel) {
		super();
		this.stack = stack;
		this.previousPanel = previousPanel;
		this.newScreen = newScreen;
		this.newPanel = panel;
	}

	@Override
	public final void execute() {
		synchronized (stack.lock) {
			if (previousPanel != null) {
				stack.hideKeyboard(previousPanel);
			}
			stack.applyScreen(newScreen, newPanel, false);
			// The flag is set before notify, so a setLast that has not started waiting yet sees it
			// and skips the 100 ms wait.
			stack.transitionDone = true;
			stack.lock.notify();
		}
	}
}
