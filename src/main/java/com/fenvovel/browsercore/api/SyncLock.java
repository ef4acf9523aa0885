/*
 * Shares one static object that code can synchronize on.
 */
package com.fenvovel.browsercore.api;

public interface SyncLock {
	public static Object lock = new Object();

}
