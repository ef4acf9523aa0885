/*
 * Holds menu widgets as tabs. addMenuItem styles each widget, makes this its container and appends
 * it to a vector. The TabHostLayout set in the constructor turns TabItem children into tabs when
 * bound, and revalidate revalidates every stored tab before dropping the vector.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;

import java.util.Vector;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Widget;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.inner.TabHostView;

/**
 * Container whose items are shown as tabs.
 */
public final class TabContainer extends ComponentContainer implements
		Menu2 {

	private Vector tabs = null;
	
	/**
	 * index of the tab selected when the container is laid out.
	 */
	protected int currentTab = -1;

	public TabContainer(int levelOfDetails, LookAndFeel look, Context context, Toolkit resourceLoader) {
		super(levelOfDetails, context, resourceLoader);
		this.setLookAndFeel(look);
		this.setLayoutManager(new TabHostLayout(context, this.resourceLoader));
		// The tab host view takes levelOfDetails as its id.
		this.getViewWrapper().getSecondaryView().setId(levelOfDetails);
		this.tabs = new Vector();
	}
	
	@Override
	public final int getSelectedIndex() {
		return this.tabs.size();
	}

	@Override
	public final Widget getMenuItem(int index) {
		// Returns null for an index outside 0 to size - 1 instead of throwing.
		return (index >= 0 && index < this.tabs.size()) ? (Widget)tabs.elementAt(index) : null;
	}

	@Override
	public final void addMenuItem(Widget widget) {
		this.setBorderStyle((Component)widget);
		widget.setContainer(this);
		this.tabs.addElement(widget);
	}

	@Override
	public final void revalidate() {
		super.revalidate();
		if (this.tabs != null) {
			for (int i = 0; i < this.tabs.size(); i++) {
				((ComponentContainer) this.tabs.elementAt(i)).revalidate();
			}
			// Each stored widget is cast to ComponentContainer above; tabs is null afterwards, so
			// a second revalidate skips this block.
			this.tabs.removeAllElements();
			this.tabs = null;
		}
	}

	@Override
	public final int getItemCount() {
		return ((TabHostView)this.getViewWrapper().getSecondaryView()).getCurrentTab();
	}
}
