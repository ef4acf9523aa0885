package com.fenvovel.framework.uilite;

public interface Focusable extends Container {
	/**
	 * Container that reports whether focus is held inside it.
	 */
	boolean isFocusTrapped();

	/**
	 * Shown from the moment a show is requested (see isFocusTrapped).
	 */
	default boolean isShown() {
		return isFocusTrapped();
	}

	/**
	 * The owner handles the events of the shown screen (the painter is the event filter).
	 */
	default void setOwner(com.fenvovel.framework.ui.EventFilter owner) {
		setPainter(owner);
	}

	default void setFilter(com.fenvovel.framework.ui.EventFilter filter) {
		setPainter(filter);
	}

	default Component getFocusedComponent() {
		return getFocused();
	}

	default void setContent(Component child) {
		setBorderStyle(child);
	}

	default void addComponent(Component child) {
		setBorderStyle(child);
	}
	/**
	 * The selection is the focused child: getPadding is its index, moveChild focuses one.
	 */
	default int getSelection() {
		return getPadding();
	}
	default void select(int index) {
		moveChild(index);
	}
}
