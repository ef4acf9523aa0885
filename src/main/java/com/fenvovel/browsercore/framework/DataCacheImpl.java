package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.exception.CacheException;
import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.browsercore.script.fscript.FScriptEvaluator;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.ui.ScriptHandle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * This class used to cache browser data.
 */
public final class DataCacheImpl implements DataCache {
	/**
	 * Created lazily by getInstance, and created again by it after release.
	 */
	private static DataCache instance;

	// group A caches
	private static final Integer KEY_9022 = new Integer(9022);
	private static final Integer KEY_9023 = new Integer(9023);
	private static final Integer KEY_9024 = new Integer(9024);
	// group D caches
	private static final Integer KEY_903 = new Integer(903);
	private static final Integer KEY_906 = new Integer(906);
	// group E caches
	private static final Integer KEY_904 = new Integer(904);
	private static final Integer KEY_905 = new Integer(905);
	// json key names
	private static String textDictionaryKey = "textDictionary";
	private static String groupIdKey = "groupid";

	// define groups of key
	private static final Integer[] groupAKeys = new Integer[] { KEY_9022,
			KEY_9023, KEY_9024 };
	private static final Integer[] groupDKeys = new Integer[] { KEY_903,
			KEY_906 };
	private static final Integer[] groupEKeys = new Integer[] { KEY_904,
			KEY_905 };

	private ByteMap primaryData;
	private ByteMap secondaryData;
	private ByteMap tertiaryData;
	private DataFactory config;
	private UiContext uiHost;
	private Hashtable requestMap; // handles kept in memory for priority 0

	PageCache primaryGroup;
	private PageCache secondaryGroup;
	private PageCache tertiaryGroup;

	// cache instance
	private DataCacheImpl(ByteMap primaryData, ByteMap secondaryData,
			ByteMap tertiaryData, DataFactory config, UiContext uiHost) {
		this.primaryData = primaryData;
		this.secondaryData = secondaryData;
		this.tertiaryData = tertiaryData;
		this.config = config;
		this.uiHost = uiHost;
		requestMap = new Hashtable();
		// Each group owns one ByteMap and its own key list; every method below pairs a group only
		// with its own keys.
		primaryGroup = new PageCache(this, 0, 195, this.primaryData, groupAKeys);
		secondaryGroup = new PageCache(this, 15, 495, this.secondaryData,
				groupDKeys);
		tertiaryGroup = new PageCache(this, 0, 95, this.tertiaryData, groupEKeys);
	}

	public static DataFactory getConfig(DataCacheImpl cache) {
		return cache.config;
	}

	// the arguments are not passed on to the stored handle
	private void request(PageCache group, Integer key, String response,
			String[] args, DataBuffer data) throws CacheException {
		requestWithCallback(group, key, response, null, data, null);
	}

	private void requestWithCallback(PageCache group, Integer key,
			String response, String[] args, DataBuffer data, JSONObject callback)
			throws CacheException {
		group.storePage(key, response,
				new ScriptHandle(this, response, args, data, callback));
	}

	/**
	 * Get static instance of this class.
	 * 
	 * @return the static instance of this class
	 */
	public static DataCache getInstance(final ByteMap primaryData,
			final ByteMap secondaryData, ByteMap tertiaryData,
			final ByteMap performanceData, final DataFactory config,
			final UiContext uiHost) {
		// Locks on the interface class; later calls return the current instance and ignore all
		// their arguments, until release has emptied it.
		synchronized (DataCache.class) {
			if (instance == null || ((DataCacheImpl) instance).requestMap == null) {
				instance = new DataCacheImpl(primaryData, secondaryData,
						tertiaryData, config, uiHost);
			}
			return instance;
		}
	}

	public static UiContext getUiHost(final DataCacheImpl instance) {
		return instance.uiHost;
	}

	private boolean applyScripts(DataBuffer data) {
		DataBuffer item;
		FScriptEvaluator eval;
		ScriptData udata;
		boolean executed = false;
		for (int i = 0; i < data.getChildCount(); ++i) {
			item = data.getChild(i);
			// Each slice whose leading long is 101 is replaced, at the same index, by its
			// evaluated result.
			if (item.readLong(0) == 101) {
				executed = true;
				eval = new FScriptEvaluator(config);
				udata = new ScriptData();
				udata.addAll(item);
				data.setChild(eval.evaluate(udata, BrowserCore.getInstance()
						.getScriptEngine()), i);
			}
		}
		return executed;
	}

	/**
	 * Put the default data into the cache.
	 * 
	 * @param data
	 *            the data
	 * @return true if data add to cache successful
	 */
	public final boolean putData(DataBuffer data) {
		if (data == null) {
			return false;
		}
		try {
			request(secondaryGroup, KEY_906, textDictionaryKey, null, data);
			return true;
		} catch (CacheException ex) {
			// When the store fails, the oldest KEY_903 item is evicted, not a KEY_906 one, and the
			// store is tried once more.
			secondaryGroup.removeOldest(KEY_903, 1);
			try {
				request(secondaryGroup, KEY_906, textDictionaryKey, null, data);
				return true;
			} catch (CacheException eex) {

			}
		}
		return false;
	}

	/**
	 * Put a raw value.
	 * 
	 * @param key
	 *            cache key
	 * @param data
	 *            the value
	 * @return the previous value
	 */
	public final Object putRaw(String key, Object data) {
		return ((Hashtable) null).put(key, data);
	}

	/**
	 * Remove the cache data.
	 * 
	 * @param key
	 *            user key
	 */
	public final void removeKey(String key) {
		for (int i = 0, len = groupAKeys.length; i < len; ++i) {
			primaryGroup.removeEntry(groupAKeys[i], key);
		}
	}

	/**
	 * Remove stored data with the given key.
	 * 
	 * @param key
	 *            user key
	 */
	public final void removeEntry(String key) {
		tertiaryGroup.removeEntry(KEY_904, key);
	}

	/**
	 * Clear the stored data group.
	 */
	public final void clear() {
		tertiaryGroup.clearGroup(KEY_904);
	}

	/**
	 * reset the max size.
	 */
	public final void setGroupSizes(int size1, int size2, int size3) {
		primaryGroup.maxPages = size1;
		secondaryGroup.maxPages = size2;
		tertiaryGroup.maxPages = size3;
	}

	/**
	 * Put data to cache.
	 * 
	 * @param key
	 *            user ID
	 * @param priority
	 *            the cache's priority
	 * @param entry
	 *            the data
	 * @return true if data add to cache successful
	 */
	public final boolean putWithPriority(String key, int priority,
			DataBuffer entry) {
		if (entry == null) {
			return false;
		}
		String[] cargs = new String[] { "true" }; // scripts marked as already applied
		// A non-empty group name is kept as JSON so removeByGroup can match this entry later.
		String gname = entry.readString(5);
		JSONObject json;
		if (gname != null && gname.length() > 0) {
			json = new JSONObject();
			try {
				json.put(groupIdKey, (Object) gname);
			} catch (JSONException ex) {
				;
			}
		} else {
			json = null;
		}
		// Older copies are dropped from memory and from every group A key first, so the key ends
		// up in one place at most.
		requestMap.remove(key);
		for (int i = 0, len = groupAKeys.length; i < len; ++i) {
			primaryGroup.removeEntry(groupAKeys[i], key);
		}
		int c2, c3, c4;
		if (priority == 0) {
			// Memory holds at most five priority 0 handles; on reaching five, all of them are
			// dropped, not just the oldest.
			if (requestMap.size() == 5) {
				Enumeration it = requestMap.keys();
				while (it.hasMoreElements()) {
					requestMap.remove(it.nextElement());
				}
			}
			ScriptHandle request = new ScriptHandle(this, key, cargs, entry,
					json);
			requestMap.put(key, request);
			return true;
		} else {
			// These counts are taken after this key's own entries were removed.
			c2 = primaryGroup.countOf(KEY_9022);
			c3 = primaryGroup.countOf(KEY_9023);
			c4 = primaryGroup.countOf(KEY_9024);
		}
		switch (priority) {
		case 3:
			try {
				requestWithCallback(primaryGroup, KEY_9022, key, cargs, entry,
						json);
				return true;
			} catch (final CacheException ex) {
			}
			break;
		case 4:
			try {
				requestWithCallback(primaryGroup, KEY_9023, key, cargs, entry,
						json);
				return true;
			} catch (final CacheException ex) {
			}
			break;
		case 5:
			try {
				requestWithCallback(primaryGroup, KEY_9024, key, cargs, entry,
						json);
				return true;
			} catch (final CacheException ex) {
			}
			break;
		// Priorities other than 0, 3, 4 and 5 store nothing, yet return true.
		default:
			return true;
		}
		// insertion failed: evict old entries and retry
		switch (priority) {
		case 3:
			try {
				// Trims KEY_9022 to 29 so the new item makes 30: c2 = 35 removes 6. At exactly 30,
				// 10 are removed.
				if (c2 > 30) {
					primaryGroup.removeOldest(KEY_9022, c2 - 30 + 1);
				} else if (c2 == 30) {
					primaryGroup.removeOldest(KEY_9022, 10);
				} else if (c2 < 30) {
					if (c3 > 40) {
						primaryGroup.removeOldest(KEY_9023, c3 - 40);
					} else if (c4 > 80) {
						primaryGroup.removeOldest(KEY_9024, c4 - 80);
					}
				}
				requestWithCallback(primaryGroup, KEY_9022, key, cargs, entry,
						json);
				return true;
			} catch (final CacheException ex) {

			}
			break;
		case 4:
			try {
				// Another group over its limit is trimmed back to that limit first. For example,
				// c3 = 45 removes 6 from KEY_9023.
				if (c2 > 30) {
					primaryGroup.removeOldest(KEY_9022, c2 - 30);
				} else if (c3 > 40) {
					primaryGroup.removeOldest(KEY_9023, c3 - 40 + 1);
				} else if (c3 == 40) {
					primaryGroup.removeOldest(KEY_9023, 10);
				} else if (c3 < 40) {
					if (c4 > 80) {
						primaryGroup.removeOldest(KEY_9024, c4 - 80);
					}
				}
				requestWithCallback(primaryGroup, KEY_9023, key, cargs, entry,
						json);
				return true;
			} catch (final CacheException ex) {

			}
			break;
		case 5:
			try {
				if (c2 > 30) {
					primaryGroup.removeOldest(KEY_9022, c2 - 30);
				} else if (c3 > 40) {
					primaryGroup.removeOldest(KEY_9023, c3 - 40);
				} else {
					// When neither other group is over its limit, the 8 oldest KEY_9024 items are
					// removed.
					primaryGroup.removeOldest(KEY_9024, 8);
				}
				requestWithCallback(primaryGroup, KEY_9024, key, cargs, entry,
						json);
				return true;
			} catch (final CacheException ex) {

			}
			break;
		default:
			break;
		}
		// Returns false when the retry also failed.
		return false;
	}

	/**
	 * Put data to cache.
	 * 
	 * @param key
	 *            user key
	 * @param entry
	 *            the data
	 * @return boolean value
	 */
	public final boolean putEntry(String key, DataBuffer entry) {
		if (entry == null) {
			return false;
		}

		try {
			request(tertiaryGroup, KEY_904, key, null, entry);
			return true;
		} catch (final CacheException ex) {
			// Stored data is evicted first; transient data is evicted only when no stored item
			// exists.
			if (tertiaryGroup.countOf(KEY_904) > 0) {
				tertiaryGroup.removeOldest(KEY_904, 1);// delete first one when
															// reach max number
			} else if (tertiaryGroup.countOf(KEY_905) > 0) {
				// or delete transient data
				tertiaryGroup.removeOldest(KEY_905, 1);
			}
		}

		try {
			request(tertiaryGroup, KEY_904, key, null, entry);
			return true;
		} catch (final CacheException ex) {

		}
		return false;
	}

	/**
	 * Put data into cache.
	 * 
	 * @param key
	 *            user key
	 * @param data
	 *            the data
	 * @return boolean value
	 */
	public final boolean putItem(String key, DataBuffer data) {
		// Rejects a null key, null data, and data whose byte form is null.
		if (key == null || data == null || data.getBinary() == null) {
			return false;
		}
		try {
			request(secondaryGroup, KEY_903, key, null, data);
			return true;
		} catch (final CacheException ex) {
			// One eviction and one retry; a second failure returns false.
			secondaryGroup.removeOldest(KEY_903, 1);
			try {
				request(secondaryGroup, KEY_903, key, null, data);
				return true;
			} catch (final CacheException eex) {

			}
		}
		return false;
	}

	/**
	 * Clear all cache groups.
	 */
	public final void reset() {
		primaryGroup.clearGroup(KEY_9022);
		primaryGroup.clearGroup(KEY_9023);
		primaryGroup.clearGroup(KEY_9024);
		secondaryGroup.clearGroup(KEY_903);
		secondaryGroup.clearGroup(KEY_906);
		clear();
		clearTransient();
	}

	/**
	 * Get the cached data with the host key.
	 * 
	 * @param key
	 *            user key
	 * @return the cached data, or null
	 */
	public final DataBuffer getStored(String key) {
		ScriptHandle handle = tertiaryGroup.getPage(KEY_904, key);
		if (handle == null || handle.buf == null) {
			return null;
		}

		return handle.buf;
	}

	/**
	 * Get the cached data with the host key.
	 * 
	 * @param key
	 *            user key
	 * @return the result
	 */
	public final Object getValue(String key) {
		if (key == null) {
			return null;
		}
		ScriptHandle handle = secondaryGroup.getPage(KEY_903, key);
		if (handle == null) {
			return null;
		}
		return handle.getInstance();
	}

	/**
	 * Release all caches.
	 */
	public final void release() {
		// The released singleton keeps null fields, and getInstance then creates a new one. Of
		// the readers, only getDefaultData checks for null.
		if (requestMap != null) {
			requestMap.clear();
			requestMap = null;
		}
		if (primaryGroup != null) {
			primaryGroup.save();
			primaryGroup = null;
		}
		if (secondaryGroup != null) {
			secondaryGroup.save();
			secondaryGroup = null;
		}
		if (tertiaryGroup != null) {
			tertiaryGroup.save();
			tertiaryGroup = null;
		}
		primaryData = null;
		secondaryData = null;
		tertiaryData = null;
	}

	/**
	 * Put transient data to cache.
	 * 
	 * @param key
	 *            transient key
	 * @param data
	 *            the data
	 */
	public final void putTransient(String key, DataBuffer data) {
		if (data == null) {
			return;
		}
		try {
			request(tertiaryGroup, KEY_905, key, null, data);
			return;
		} catch (final CacheException ex) {
			// insert failed, clear the old transient cache
			if (tertiaryGroup.countOf(KEY_905) > 0) {
				// Mirrors putEntry with the order reversed: transient first, then stored.
				tertiaryGroup.removeOldest(KEY_905, 1);
			} else if (tertiaryGroup.countOf(KEY_904) > 0) {
				tertiaryGroup.removeOldest(KEY_904, 1);
			}
		}
		try {
			request(tertiaryGroup, KEY_905, key, null, data);
		} catch (CacheException ex) {
			// just ignore
		}
	}

	/**
	 * Get the cached data.
	 * 
	 * @return the data
	 */
	public final DataBuffer getDefaultData() {
		if (secondaryGroup == null) {
			return null;
		}
		final ScriptHandle handle = secondaryGroup.getPage(KEY_906,
				textDictionaryKey);
		if (handle == null || handle.buf == null) {
			return null;
		}
		return handle.buf;
	}

	/**
	 * Save every cache group.
	 */
	public final void clearAll() {
		// This saves every group and removes nothing.
		primaryGroup.save();
		secondaryGroup.save();
		tertiaryGroup.save();
	}

	/**
	 * Get raw cached data.
	 * 
	 * @param key
	 *            the entry key
	 * @return the value
	 */
	public final Object getRaw(String key) {
		return ((Hashtable) null).get(key);
	}

	/**
	 * Remove raw cache data.
	 * 
	 * @param key
	 *            the entry key
	 * @return the removed value
	 */
	public final Object removeRaw(String key) {
		return ((Hashtable) null).remove(key);
	}

	/**
	 * Get data.
	 * 
	 * @param key
	 *            the entry key
	 * @return the result
	 */
	public final DataBuffer getData(String key) {
		ScriptHandle handle = null;
		// A priority 0 handle in memory wins over any group A copy of the same key.
		if (!requestMap.containsKey(key)) { // search group caches
			Integer grp = null;
			for (int i = 0, len = groupAKeys.length; i < len; ++i) {
				handle = primaryGroup.getPage(groupAKeys[i], key);
				if (handle != null) {
					grp = groupAKeys[i];
					break;
				}
			}
			if (handle == null || handle.buf == null) {
				return null;
			} else {
				DataBuffer json = handle.buf;
				// Scripts run once per handle; the flag is stored back so later reads skip them.
				if (!handle.args[0].equals("true")) {
					applyScripts(json);
					handle.args[0] = "true";
					try {
						// A failed store is ignored and the updated data is still returned.
						primaryGroup.storePage(grp, key, handle);
					} catch (CacheException ce) {
						// ignore
					}
				}
				return handle.buf;
			}
		} else {
			handle = (ScriptHandle) requestMap.get(key);
			DataBuffer json = handle.buf;
			if (!handle.args[0].equals("true")) {
				applyScripts(json);
				handle.args[0] = "true";
			}
			return handle.buf;
		}
	}

	/**
	 * remove from group
	 * 
	 * @param key
	 *            the data group tag
	 */
	public final void removeByGroup(String key) {
		Enumeration it = requestMap.keys();
		// Matching keys are collected first so the map is not changed while it is being
		// enumerated.
		Vector coll = new Vector();
		while (it.hasMoreElements()) {
			Object handle = it.nextElement();
			ScriptHandle job = (ScriptHandle) requestMap.get(handle);
			if (job.json != null) {
				final String name = job.json.optString(groupIdKey);
				if (name != null && name.equals(key)) {
					coll.addElement(handle);
				}
			}
		}
		for (int i = 0, len = coll.size(); i < len; ++i) {
			requestMap.remove(coll.elementAt(i));
		}
		// Group A entries are matched through the same groupid attribute.
		primaryGroup.removeByAttribute(groupIdKey, key);
	}

	/**
	 * Get the transient cache data.
	 * 
	 * @param key
	 *            user key
	 * @return the cached data, or null
	 */
	public final DataBuffer getTransient(String key) {
		ScriptHandle handle = tertiaryGroup.getPage(KEY_905, key);
		if (handle == null || handle.buf == null) {
			return null;
		}

		return handle.buf;
	}

	/**
	 * Clear the transient cache.
	 */
	public final void clearTransient() {
		tertiaryGroup.clearGroup(KEY_905);
	}

	/**
	 * Remove transient data with the given key.
	 * 
	 * @param key
	 *            cache key
	 */
	public final void removeTransient(String key) {
		tertiaryGroup.removeEntry(KEY_905, key);
	}

}
