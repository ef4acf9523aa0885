/*
 * Supplies a single integer count.
 */
package com.fenvovel.browsercore.api;

public interface CountProvider {
	public int getCount();
}
