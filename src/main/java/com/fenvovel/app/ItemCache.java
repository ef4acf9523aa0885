/*
 * Lazily builds an array of object stores sized to the subclass's ids, then creates each store on
 * its first request from the context's data store, with its id and purgeable flag; both steps use
 * double-checked locking on the application lock. release clears and drops every created store, so
 * the next getItem builds them again.
 */
package com.fenvovel.app;

import com.fenvovel.framework.data.ObjectStore;

/**
 * Lazily creates and caches data stores by index.
 * Subclasses supply the store ids.
 *
 */
public abstract class ItemCache {
	protected static ItemCache instance;
	private volatile ObjectStore[] items;
	/**
	 * Holds ten entries, so an index above 9 throws here even if getIds is longer.
	 */
	private static final boolean purgableFlags[] = { true, true, true, true, true, true,
		true, true, true, true };
	
	public static ItemCache getInstance() {
		return instance;
	}
	
	public static void setInstance(ItemCache instance) {
		ItemCache.instance = instance;
	}
	
	public final ObjectStore getItem(int index) {
		// Reads the volatile field once, so the rest of the call works on a single array.
		ObjectStore[] localItems = items;
		if (localItems == null) {
			synchronized(BaseApplication.sLock) {
				localItems = items;
				if (localItems == null)
					items = localItems = new ObjectStore[getIds().length];
			}
		}
		
		ObjectStore item = localItems[index];
		if (item == null) {
			synchronized(BaseApplication.sLock) {
				item = localItems[index];
				if (item == null) {
					item = AppContext.getInstance().getDataStore().createStore(getIds()[index], purgableFlags[index]);
					localItems[index] = item;
				}
			}
		}
		return item;
	}
	
	protected abstract int[] getIds();
			
	public final void release() {
		if(items != null) {
			for(int i=0; i<items.length; i++) {
				if(items[i] != null) {
					items[i].clear();
					items[i] = null;
				}
			}
			items = null;
		}
	}
}
