package com.fenvovel.ui.uilite;

public final class ThemeColors {
	/**
	 * All values are ARGB. The gradient colors use alpha 0x50 and the borders 0xa0, so the borders
	 * are more opaque. The fields are mutable statics shared by every reader.
	 */
	public static int backgroundColor = 0xffeaeaea;
	public static int textColor = 0xffffffff;
	public static int shadowColor = 0xff000000;
	public static int[] gradientColors = new int[] { 0x500032ff, 0x50008000,
			0x50ff00ff };
	public static int[] borderColors = new int[] { 0xa00032ff, 0xa0008000,
			0xa0ff00ff };
	public static int highlightColor = 0xff36578a;
	public static int selectedTextColor = 0xffffffff;
	public static int disabledColor = 0xff000000;
	public static int pressedColor = 0xff000000;
	public static int focusColor = 0xffffffff;
	public static int dividerColor = 0xff000000;

	/**
	 * Text of buttons and list items, normal and focused: black on the normal background and
	 * white on the focused one, as the entry menu's buttons (dividerColor, focusColor).
	 */
	public static int buttonTextColor = 0xff000000;
	public static int buttonTextFocusedColor = 0xffffffff;
	public static int BUTTON_TEXT = 0xff000000;
	public static int BUTTON_TEXT_FOCUSED = 0xffffffff;
	public static int ITEM_NORMAL = 0xff000000;
	public static int ITEM_FOCUSED = 0xffffffff;
	/**
	 * Plain text on the light panels (image 10901), black as the route summary's (pressedColor).
	 */
	public static int TEXT = 0xff000000;
}
