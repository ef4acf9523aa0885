/*
 * Cache of objects keyed by long id, with flush, trim, clear, enabling, and size and capacity
 * queries.
 */
package com.fenvovel.sdk.framework.map;

import java.util.Vector;

public interface ObjectCache {
	Object get(long id);

	void put(long id, Object object);

	void flush();

	void trim();

	void clear();

	void setEnabled(boolean enabled);

	int size();

	int capacity();

	Vector values();
}
