/*
 * Holds a page script: plain string entries, a table, named bytecode fragments and a list of
 * names. load cuts the fragments out of one bytecode blob and then drops the blob, so only the
 * copy held by each fragment remains. clear empties every collection and sets every field to null.
 */
package com.fenvovel.browsercore.script;

import com.fenvovel.browsercore.script.fscript.ScriptNode2;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;
import java.util.Vector;

public class ScriptData {
    public Vector entries;
    public Hashtable table;
    public Hashtable fragments;
    public byte[] bytecode;
    public Vector names;

    /**
     * Each collection is emptied before it is dropped, so any other holder of the same Vector or
     * Hashtable also sees it empty.
     */
    public void clear() {
        if (this.entries != null) {
            this.entries.removeAllElements();
        }
        this.entries = null;
        if (this.table != null) {
            this.table.clear();
        }
        this.table = null;
        if (this.fragments != null) {
            this.fragments.clear();
        }
        this.fragments = null;
        if (this.names != null) {
            this.names.removeAllElements();
        }
        this.names = null;
        this.bytecode = null;
    }

    /**
     * Appends strings from index 1 onwards as entries; string 0 is read but not added, and a null
     * buffer changes nothing.
     */
    public void addAll(DataBuffer dataBuffer) {
        if (dataBuffer != null) {
            dataBuffer.readString(0);
            for (int i = 1; i < dataBuffer.getStringCount(); i++) {
                addEntry(dataBuffer.readString(i));
            }
        }
    }

    public void addEntry(String entry) {
        if (this.entries == null) {
            this.entries = new Vector();
        }
        this.entries.addElement(entry);
    }

    /**
     * Replaces the names and the fragments. Each child gives a fragment name in string 0,
     * parameters in strings 1 onwards, and start and end offsets in longs 0 and 1.
     */
    public void load(DataBuffer dataBuffer) {
        if (dataBuffer != null) {
            this.bytecode = dataBuffer.getBinary();
            this.names = new Vector();
            for (int i = 0; i < dataBuffer.getStringCount(); i++) {
                this.names.addElement(dataBuffer.readString(i));
            }
            this.fragments = new Hashtable();
            int childIndex = 0;
            while (childIndex < dataBuffer.getChildCount()) {
                ScriptNode2 fragment = new ScriptNode2();
                DataBuffer slice = dataBuffer.getChild(childIndex);
                String name = slice.readString(0);
                int limit = slice.getStringCount();
                if (fragment.parameters == null && limit > 0) {
                    fragment.parameters = new Vector();
                }
                for (int i3 = 1; i3 < limit; i3++) {
                    fragment.parameters.addElement(slice.readString(i3));
                }
                // Stored offsets are doubled to get byte positions in the bytecode
                fragment.start = ((int) slice.readLong(0)) << 1;
                fragment.end = ((int) slice.readLong(1)) << 1;
                // Skips a fragment when there is no bytecode or its doubled range falls outside
                // it; offsets 3 and 7, for example, copy bytes 6 to 13 into an 8-byte array. A
                // repeated name replaces the earlier fragment.
                if (this.bytecode == null || fragment.start < 0 || fragment.end < fragment.start
                        || fragment.end > this.bytecode.length) {
                    childIndex++;
                    continue;
                }
                fragment.code = new byte[(fragment.end - fragment.start)];
                System.arraycopy(this.bytecode, fragment.start, fragment.code, 0, fragment.code.length);
                this.fragments.put(name, fragment);
                childIndex++;
            }
            this.bytecode = null;
        }
    }
}
