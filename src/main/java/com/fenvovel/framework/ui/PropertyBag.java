/*
 * A key-value store whose Hashtable is created on the first put, so a get before any put returns
 * null.
 */
package com.fenvovel.framework.ui;

import java.util.Hashtable;

public final class PropertyBag {

	// holder
	private Hashtable table;

	public final Object get(Object key) {
		if (table == null)
			return null;
		return table.get(key);
	}

	public final void put(Object key, Object value) {
		if (table == null)
			table = new Hashtable();
		table.put(key, value);
	}
}
