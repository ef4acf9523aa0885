/*
 * Lazily creates one shared 1024-entry handle pool from the context's primary data store, using
 * double-checked locking on the application lock.
 */
package com.fenvovel.app;

import com.fenvovel.framework.data.HandlePool;

/**
 * Global buffer creation holder.
 * 
 */
public class BufferHolder {
	private static volatile HandlePool buffer = null;
	
	public static HandlePool getBuffer() {
		if (buffer == null) {
			synchronized(BaseApplication.sLock) {
				if (buffer == null) {
					buffer = AppContext.getInstance().getDataStore().createHandlePool((short)1024);
				}
			}
		}
		return buffer;
	}
}
