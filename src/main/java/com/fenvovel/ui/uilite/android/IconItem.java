/*
 * A tab item that also holds an optional icon. The icon is kept beside the tab state and is
 * cleared along with it. setOpaque writes the inherited visibility flag.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.IconProvider;
import com.fenvovel.ui.uilite.TabItem;

public final class IconItem extends TabItem implements IconProvider {
	private Display2 icon;

	public IconItem(int reader, int tabIndex, String title,

	Context context, Toolkit toolkit)

	{
		super(reader, tabIndex, title, context, toolkit);
	}

	@Override
	public Display2 getIcon() {
		return icon;
	}

	@Override
	public void clear() {
		super.clear();
		// Clearing also drops the icon, so getIcon returns null until setIcon is called again.
		icon = null;
	}

	@Override
	public void setIcon(Display2 image) {
		this.icon = image;
	}



	@Override
	public void setOpaque(boolean selected) {
		// The selection flag becomes the item's visibility flag.
		super.visible = selected;
	}

}
