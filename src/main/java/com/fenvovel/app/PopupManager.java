package com.fenvovel.app;

import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.uilite.Model;

/**
 * The popup of the screen on show (ItemList.getCurrentScreen): the screen model keeps it, and its
 * isRunning tells that a popup shows, removeView(null) dismisses it.
 */
public final class PopupManager {

	/** Whether the screen on show has a popup up. */
	public boolean isShowing() {
		Model screen = current();
		return screen != null && screen.isRunning();
	}

	/** Dismisses the popup of the screen on show, if any. */
	public void dismiss() {
		Model screen = current();
		if (screen != null) {
			screen.removeView(null);
		}
	}

	private static Model current() {
		ListView2 screen = BaseApplication.getInstance().getItemList().getCurrentScreen();
		return screen instanceof Model ? (Model) screen : null;
	}
}
