package com.fenvovel.sdk.impl.map;

/**
 * a flagged task determines if the task enabled or not.
 * 
 */
public final class FlaggedTask extends CacheEntry {

	/*
	 * enable flag
	 */
	public boolean enabled = true;

	/** get the status */
	@Override
	public final boolean isDirty() {
		// public and true by default; callers toggle it directly.
		return enabled;
	}

	@Override
	public final int getLength() {
		return 201;
	}
}
