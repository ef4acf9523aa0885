package com.fenvovel.framework.module;

import com.fenvovel.framework.data.DataBuffer;

/**
 * Holds strings keyed by a (section, key) byte pair and DataBuffer sections keyed by int id.
 * NavigationTuner writes string entries (3,22), (3,23) and (2,0).
 */
public interface ConfigStore
{
    String getString(final byte section, final byte key);
    
    void putString(final byte section, final byte key, final String value);

    void putSection(final int id, final DataBuffer data);
    
    DataBuffer getSectionById(final int id);
    
    DataBuffer getSection(final byte type);

    /** The section of the given type (the map codec's name for getSection). */
    default DataBuffer allocate(final byte type) {
        return getSection(type);
    }
    
    int[] getIndexes();
    
    void flush();
}
