/*
 * Creates preference entries and sets; PreferenceSet calls createEntry on its registry once for
 * each entry it parses.
 */
package com.fenvovel.framework.preference;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;

public interface PreferenceSource {
	
	public PreferenceEntry createEntry();
	
	public PreferenceSet createSet(DataFactory session, ConfigStore module);
	
	public void release();
}
