/*
 * Mutable holder of public settings: items starts null, maxEntries starts at zero, and only
 * classes in this package can construct it.
 */
package com.fenvovel.browsercore.framework;

import java.util.Vector;

/**
 * Cache policy.
 */
public final class CachePolicy {

	public int maxEntries;

	public String prefix = "";

	public Vector items;

	public boolean enabled = true;

	public int priority = 2;
	CachePolicy() {

	}
}
