/*
 * Gets text renderers from the current screen. create, getFont and createFont each pass the
 * toolkit and modifier to ScreenHolder.getScreen().getLayoutColor and return what it gives.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;

public final class ElementFactory {
	public static int defaultStyle;

	public static TextRenderer create(Toolkit a_ElementFactory,
			int a_modifier) {
		return ScreenHolder.getScreen().getLayoutColor(a_ElementFactory,
				a_modifier);
	}

	/**
	 * The screens' names for create.
	 */
	public static TextRenderer getFont(Toolkit toolkit, int modifier) {
		return create(toolkit, modifier);
	}

	public static TextRenderer createFont(Toolkit toolkit, int modifier) {
		return create(toolkit, modifier);
	}
}
