package com.fenvovel.framework.uilite;

public interface Focusable extends Container {
	/**
	 * Container that reports whether focus is held inside it.
	 */
	boolean isFocusTrapped();
}
