package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;

/**
 * A popup that offers a labelled list of items to check or pick; ChoiceDialog is the
 * implementation that UiFactory.createPopupWidget returns.
 */
public interface MenuItemBox {

	Focusable getMenuModel();

	void setSelectedIndex(int index);

	void setItem(UiComponent item);

	void setLabelledItem(String label, UiComponent item);

	void setChecked(boolean checked);

	void addChild(Component child);

	void setHint(String hint);

	void setLabel(String label);

	/**
	 * The screens take the built menu as build, create or getView.
	 */
	default Focusable build() {
		return getMenuModel();
	}

	default Focusable create() {
		return getMenuModel();
	}

	default Focusable getView() {
		return getMenuModel();
	}

	default Focusable toFocusable() {
		return getMenuModel();
	}

	default Focusable toView() {
		return getMenuModel();
	}

	default void addItem(String label, UiComponent item) {
		setLabelledItem(label, item);
	}
}
