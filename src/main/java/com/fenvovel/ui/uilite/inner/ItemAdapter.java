/*
 * List adapter over a Vector of uilite components that hands each component's own view to the
 * list. Every add and clear notifies observers so the list redraws.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.ui.uilite.ListItemAdapter;

import java.util.Vector;

public final class ItemAdapter extends BaseAdapter implements ListItemAdapter {
	private Vector items = new Vector();

	public ItemAdapter(Context context) {
	}

	public final void clear() {
		this.items.removeAllElements();
		notifyDataSetChanged();
	}

	public final void add(Object item) {
		this.items.addElement(item);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Item ids are the component's flags, so every item must be a Component.
		return ((Component) this.items.get(position)).getFlags();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each row is the item's own secondary view, so items must be
		// AndroidComponents.
		return ((AndroidComponent) this.items.get(position)).getViewWrapper().getSecondaryView();
	}
}
