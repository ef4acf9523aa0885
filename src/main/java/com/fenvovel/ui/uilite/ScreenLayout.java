package com.fenvovel.ui.uilite;

/**
 * Sizes of the feedback page: its content panel (a 40 px header bar, the text box and the button row) and
 * the text box inside it. The width is the one the page's own layout comments work with.
 */
public final class ScreenLayout {
	public static final int CONTENT_WIDTH = 320;
	public static final int CONTENT_HEIGHT = 260;
	public static final int INPUT_HEIGHT = 150;

	private ScreenLayout() {
	}
}
