package com.fenvovel.framework.comm;

/**
 * Represents the flush target and all of its contents.
 * 
 */
public interface FlushTarget {
	/**
	 * Flush the target.
	 */
	public void flush();
}
