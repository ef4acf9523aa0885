package com.fenvovel.framework.ui;

/**
 * A command of a screen's menu or soft keys: the UiComponent that Toolkit.createCommand builds.
 */
public interface Command extends UiComponent {
	default int getId() {
		return getCommandId();
	}

	default String getName() {
		return getLabel();
	}
}
