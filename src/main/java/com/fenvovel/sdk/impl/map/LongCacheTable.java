package com.fenvovel.sdk.impl.map;

/**
 * The Class LongCacheTable.
 */
public final class LongCacheTable {
	
	/** The keys. */
	long keys[];
	
	/** The values. */
	long values[];

	/** The limit. */
	int limit;

	/** The count. */
	int count;

	/**
	 * Instantiates a new long cache table.
	 */
	public LongCacheTable() {
		// Both arrays start with 128 slots, and limit and count start at zero.
		keys = new long[128];
		values = new long[128];
	}
}
