/*
 * Callbacks a look receives for a component: attach and detach, show with a Graphics, hide,
 * update, and input events that return a boolean.
 */
package com.fenvovel.framework.uilite.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;

public interface LookAndFeel {

	void onAttach();

	void onShow(Graphics graphics, Component component);

	void onHide(Component component);

	boolean onEvent(InputEvent event, Component component);

	void onDetach();

	void onUpdate(Component component);
}
