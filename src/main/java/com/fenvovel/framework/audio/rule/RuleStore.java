package com.fenvovel.framework.audio.rule;

import com.fenvovel.framework.data.ObjectStore;

/**
 * Implement hold hashtable to hold the audio resource during rule executing.
 * 
 * 
 */
public class RuleStore {
	public ObjectStore storage;
	
	/** 
	 * Constructs RuleStore instance.
	 * 
	 * @param storage	data cache mechanism for hold audio context
	 */
	public RuleStore(ObjectStore storage) {
		this.storage = storage;
	}
	
	/** 
	 * Get logical value from storage
	 * 
	 * @param key	the key to store into data cache
	 * @return		return the corresponding logical data value
	 */
	public Object getValue(String key) {
		return this.storage.get(key);
	}
	
	/** 
	 * Put logical value to storage.
	 * 
	 * @param key	the key to store into data cache
	 * @param value	the logical data value
	 */
	public void setValue(String key, Object value) {
		// Null keys or values are dropped silently, and a failing put is swallowed, so getValue
		// may return null right after a set.
		if(key != null && value != null) {
			try {
				this.storage.put(key, value);
			} catch(Exception e) {
			}
		}
	}
}
