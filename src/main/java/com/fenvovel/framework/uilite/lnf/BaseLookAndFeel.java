/*
 * No-op LookAndFeel base: every callback does nothing and onEvent returns false for each event, so
 * subclasses override only what they need.
 */
package com.fenvovel.framework.uilite.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;

public abstract class BaseLookAndFeel implements LookAndFeel {

	@Override
	public void onAttach() {

	}

	@Override
	public void onShow(Graphics graphics, Component component) {
		// Passes component.isEnabled() as the focusOn flag of applyStyle.
		applyStyle(graphics, component.isEnabled(), component);
	}

	public void applyStyle(Graphics graphics, boolean focusOn,
			Component component) {

	}

	@Override
	public void onHide(Component component) {

	}

	@Override
	public boolean onEvent(InputEvent event, Component component) {
		return false;
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void onUpdate(Component component) {

	}

}
