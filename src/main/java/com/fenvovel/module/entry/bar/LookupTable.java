/*
 * Wraps one public hashtable that callers fill and read directly.
 */
package com.fenvovel.module.entry.bar;

import java.util.Hashtable;

public final class LookupTable
{
	public Hashtable entries = new Hashtable();
	
	public LookupTable() {
	}
}
