package com.fenvovel.framework.comm;

/**
 * Represents the flush registry and all of its contents.
 * 
 */
public interface FlushRegistry {
	/**
	 * Adds the flush target.
	 * 
	 * @param target			flush target
	 */
	public void addFlushTarget(FlushTarget target);
	
	/**
	 * Removes the flush target.
	 * 
	 * @param target			flush target
	 */
	public void removeFlushTarget(FlushTarget target);
}
