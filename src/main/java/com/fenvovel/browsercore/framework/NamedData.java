package com.fenvovel.browsercore.framework;

import com.fenvovel.framework.data.DataBuffer;

/**
 * Content of cache data.
 */
public final class NamedData {
	/**
	 * Public mutable pair; nothing here checks either field for null.
	 */
	public String key;
	public DataBuffer value;
}
