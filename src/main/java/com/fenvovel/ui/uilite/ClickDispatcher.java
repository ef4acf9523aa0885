/*
 * Turns a click into an InputEvent of type 55 whose payload is this dispatcher's index. The event
 * goes to the current screen's controller when that controller is Focusable, and then to the
 * screen's root.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.Focusable;

final class ClickDispatcher implements Callback {
	private BaseActivity owner;
	private int index;

	ClickDispatcher(BaseActivity a_owner, int a_index) {
		owner = a_owner;
		index = a_index;
	}

	@Override
	public final void execute() {
		InputEvent evt = new InputEvent(55, 0, 0,
				owner.currentScreen);
		evt.setPayload(new Integer(index));

		if (owner.currentScreen.getController() instanceof Focusable) {
			owner.currentScreen.getController().handleEvent(evt);
		}
		// The root gets the event even when the controller has already handled it, because the
		// controller's result is ignored.
		owner.currentScreen.getRoot().handleEvent(evt);
	}

}
