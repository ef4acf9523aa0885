/*
 * A tooltip toolbar item with no scrolling behaviour: scrollTo does nothing and matches accepts
 * any text. Both constructors pass their arguments straight to TooltipItem. The second constructor
 * also passes a Component.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.TooltipItem;

/**
 * Toolbar with tooltips
 * 
 */
public final class DefaultPanel extends TooltipItem {
	public DefaultPanel(int baseID,

	Context context, Toolkit toolkit,

	MapView handler) {
		super(baseID, context, toolkit, handler);
	}

	public DefaultPanel(int baseID, Context context, Toolkit toolkit,

	MapView handler, Component m) {
		super(baseID, context, toolkit, handler, m);
	}

	@Override
	public void scrollTo(Graphics g, int currentPosition, int total) {
	}

	@Override
	public boolean matches(Graphics g, String text) {
		// Every text counts as a match, whatever the Graphics.
		return true;
	}
}
