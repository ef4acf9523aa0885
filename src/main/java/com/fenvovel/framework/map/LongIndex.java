/*
 * Read access to positioned long values, as raw or boxed values, plus a membership test by key.
 */
package com.fenvovel.framework.map;

public abstract interface LongIndex {
	public abstract int getCount();
	public abstract int getLength();
	public abstract long getLongAt(int pos);
	public abstract Long getBoxedAt(int pos);
	public abstract boolean containsKey(long key);
}
