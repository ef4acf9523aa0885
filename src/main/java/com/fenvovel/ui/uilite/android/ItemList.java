/*
 * A list container of widgets, held in insertion order. It tracks a selected index and shows the
 * selected widget beside an inner ListPanel. Selecting a new index fires event 58 through the
 * inherited handler and then refreshes the shown item. Input events are routed to a widget by
 * using the event type as its index. revalidate releases the lists and the panel, which ends the
 * object's use.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Widget;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.impl.SliderImpl;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

import java.util.Hashtable;
import java.util.Vector;

public final class ItemList extends ComponentContainer implements SliderImpl {
	private Hashtable itemsByKey = new Hashtable();

	private Vector items = new Vector();

	/**
	 * Starts at 0 and changes only through setSelectedIndex.
	 */
	private int selectedIndex = 0;

	private ListPanel listView = null;

	public ItemList(int baseID, LookAndFeel laf,

	Context context, Toolkit toolkit)

	{
		super(baseID, context, toolkit);
		super.context = context;
		setLookAndFeel(laf);
		// The panel gets this list as its owner menu.
		listView = new ListPanel(0,
				null, context, toolkit, this);
		setBorderStyle(listView);
	}

	@Override
	public void detach() {
		super.detach();
		if (items.isEmpty()) {
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the item with the specified index.
	 * 
	 * @param index
	 * @return the item with the specified index, or null if out of range
	 */
	@Override
	public Widget getMenuItem(int index) {
		// Out-of-range indexes, negative ones included, give null rather than an exception.
		return index >= 0 && index < items.size() ? (Widget) items.elementAt(index) : null;
	}

	@Override
	public void addMenuItem(Widget item) {
		items.addElement(item);
	}

	@Override
	public void revalidate() {
		super.revalidate();
		// After this, items, itemsByKey and listView are null, so the item methods must not be
		// called again.
		if (itemsByKey != null) {
			itemsByKey.clear();
			itemsByKey = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}

		if (listView != null) {
			listView.revalidate();
			listView = null;
		}

	}

	@Override
	public boolean dispatchEvent(InputEvent ie) {
		// The event type is used as the item index. For example, type 2 picks the third item, and
		// a type with no matching item leaves the event unfiltered.
		Widget item = getMenuItem(ie.getEventType());
		boolean filtered = false;
		if (item != null) {
			Widget hosts = item;
			if (hosts != null && hosts.getPainter() != null) {
				// The item rides on the event as its extra, so the painter can see which widget it
				// came from.
				ie.setExtra(item);
				filtered = hosts.getPainter().accept(ie);
			}
		}
		return filtered;
	}

	@Override
	public int getSelectedIndex() {

		return selectedIndex;
	}

	@Override
	public void setSelectedIndex(int itemIndex) {
		// An out-of-range index, or the index already selected, does nothing and fires no event.
		if (itemIndex >= 0 && itemIndex < items.size() && selectedIndex != itemIndex) {
			selectedIndex = itemIndex;
			// Event 58 carries this list as its extra so that handlers can read the new selection.
			InputEvent ie = resourceLoader.createEvent(58, -1, -1, null);
			ie.setExtra(this);
			super.handleEvent(ie);
			refresh();
		}
	}

	@Override
	public void refresh() {

		if (!items.isEmpty()) {
			Widget item = getMenuItem(selectedIndex);
			// Only an opaque selected item replaces what is shown.
			if (item.isOpaque()) {
				// Child 1 holds the previously shown widget, and it is removed before the new one
				// is handed over.
				if (countChildren() > 1 && getChild(1) instanceof Widget) {
					removeChild(1);
				}
				setBorderStyle((Component) item);

				((View) listView.getViewWrapper()).requestFocus();

			}
		}
	}

}
