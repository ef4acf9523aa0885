/*
 * Container shown as one tab: its title becomes the tab's tag and label, and a positive iconId
 * adds an icon, both read by TabHostLayout.addTabEntry.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;

import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Widget;
import com.fenvovel.framework.uilite.android.ComponentContainer;

public class TabItem extends ComponentContainer implements Widget {

	/**
	 * -1 means no icon, because addTabEntry only loads an image for values above 0.
	 */
	protected int iconId = -1;
	
	private String title = null;

	public TabItem(int levelOfDetails, int imageId, String title, Context context, Toolkit resourceLoader) {
		super(levelOfDetails, context, resourceLoader);
		this.iconId = imageId;
		this.title = title;
	}

	public final String getIconName() {
		return this.title;
	}

	/** Releases the tab's references and its children. */
	public void clear() {
		revalidate();
	}
}
