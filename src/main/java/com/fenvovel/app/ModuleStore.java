package com.fenvovel.app;

import java.util.Enumeration;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;

/**
 * The module store (store 4, "module_bin"): DataBuffer sections keyed by int id, such as the
 * preferences (10001), the message rules (46) and the tracking counter (10010). A (section, key)
 * string is string number key of the section whose id is section.
 */
public final class ModuleStore implements ConfigStore {
    private final ByteMap store;
    private final DataFactory dataFactory;

    public ModuleStore(ByteMap store, DataFactory dataFactory) {
        this.store = store;
        this.dataFactory = dataFactory;
    }

    @Override
    public String getString(byte section, byte key) {
        DataBuffer buf = getSectionById(section);
        return buf == null ? null : buf.readString(key);
    }

    @Override
    public void putString(byte section, byte key, String value) {
        synchronized (store) {
            DataBuffer buf = getSectionById(section);
            if (buf == null) {
                buf = dataFactory.getBuffer();
            }
            buf.writeStringAt(value, key);
            putSection(section, buf);
        }
    }

    @Override
    public void putSection(int id, DataBuffer data) {
        byte[] bytes = data == null ? null : data.toByteArray();
        if (bytes == null) {
            store.remove(new Integer(id));
        } else {
            store.put(new Integer(id), bytes);
        }
    }

    @Override
    public DataBuffer getSectionById(int id) {
        byte[] bytes = store.get(new Integer(id));
        return bytes == null ? null : dataFactory.wrap(bytes, 0);
    }

    @Override
    public DataBuffer getSection(byte type) {
        return getSectionById(type);
    }

    @Override
    public int[] getIndexes() {
        synchronized (store) {
            int[] ids = new int[store.size()];
            int n = 0;
            for (Enumeration e = store.keys(); e.hasMoreElements() && n < ids.length;) {
                ids[n++] = ((Integer) e.nextElement()).intValue();
            }
            return ids;
        }
    }

    /**
     * Writes the sections put so far to the device (ResourceManager calls it right after putting
     * the message rules).
     */
    @Override
    public void flush() {
        store.flush();
    }
}
