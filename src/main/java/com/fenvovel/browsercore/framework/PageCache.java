package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.exception.CacheException;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.stat.CounterStat;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.framework.stat.TimedStat;
import com.fenvovel.framework.ui.ScriptHandle;
import com.fenvovel.framework.util.DelimitedTokenizer;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 The PageCache class stores and retrieves pages in a ByteMap. Entries are organized in groups, each group being a
 JSON object that maps an entry name to its meta-data (store id, timestamp and optional attribute map). Store ids
 are handed out from a bitmask of 16 * 32 slots. A limited number of decoded pages is also kept in memory and
 evicted on an LRU basis.
 */
public class PageCache {
	/**
	 * Store ids are 1-based: word i, bit j maps to id i * 32 + j + 1, so word 2, bit 5 is id 70.
	 * Id 512 is the last one.
	 */
	private DataCacheImpl context;

    // maximum number of entries to keep in memory in fast object form
    int maxPages;

    // maximum number of entries
    private int maxEntries;

    // we can hold up to 16 * 32 = 512 entries
    private int[] slotBits;

    // the storage map used to write entries
    private ByteMap store;

    // cached entries which has been read from the store
    private Hashtable pageMap;

    //LRU list for pageMap
    private Vector lruOrder;

    // keep track of how many times we've written through without flushing
    private int pendingWrites;

    // store the key for the index
    private Integer indexKey;

    // keep track of how many total entries there are by tracking real entries and not null holes
    private int entryCount;

    // table of group ids and the JSON objects holding the meta-data of their entries
    private Hashtable groups;

    public PageCache() { }

    public PageCache(DataCacheImpl cache, int maxPages, int maxEntries, ByteMap store, Integer[] groupIds) {
        context = cache;
        indexKey = new Integer(501);
        init(maxPages, maxEntries, store, groupIds);
    }

    /**
     This method converts a stat object to a DataBuffer. Encoding is done as a sequence of longs as keys
     followed by values, which are always strings.

     @param mode If true, the name of the stat is encoded as well.
     */
    public static DataBuffer encodeStat(Stat stat, DataFactory factory, boolean mode) {
        // Keys and values alternate: each writeLong key is followed by exactly one writeString
        // value. Values are always text, so numbers are written through toString.
        DataBuffer buffer;

        buffer = factory.getBuffer();
        // encode the type always
        buffer.writeLong(10001L);
        buffer.writeString(Integer.toString(stat.getType()));

        if (mode) {
            buffer.writeLong(10002L);
            buffer.writeString(stat.getName());
        }

        // encode the start time
        buffer.writeLong(10003L);
        buffer.writeString(Long.toString(stat.getStartTime()));

        // A size of 1 must be a CounterStat, and sizes 2 and 4 must be TimedStats, or the casts
        // throw ClassCastException. Any other size adds no extra key.
        switch (stat.getSize()) {
            case 1:
                // encode the current count
                buffer.writeLong(10011L);
                buffer.writeString(Integer.toString(((CounterStat) stat).getCount()));
                break;

            case 2:
            case 4:
                // encode the time window
                buffer.writeLong(10012L);
                buffer.writeString(Long.toString(((TimedStat) stat).getWindow()));
                break;
        }

        // the rest of the data in the stat as key and value pairs
        Enumeration e = stat.getKeys();
        if (e != null) {
            while (e.hasMoreElements()) {
                Long key = (Long) e.nextElement();
                buffer.writeLong(key.longValue());
                buffer.writeString(stat.getValue(key.longValue()));
            }
        }

        return buffer;
    }

    /**
     This method will decode a buffer encoded with encodeStat and return the decoded stat.
     @param buffer The buffer containing the encoded stat.
     */
    public static Stat decodeStat(DataBuffer buffer, StatList list) {
        Stat stat;
        int size;
        int limit;

        // The whole buffer must be consumed (position equals limit), with at least 3 tokens.
        // Otherwise null is returned and nothing is read.
        size = buffer.longCount();
        limit = buffer.getStringCount();

        // want at least 3 tokens
        if (size != limit || size < 3) {
            return null;
        }

        // Token 0 is the type, token 1 the name, token 2 the start time and token 3 the count or
        // window. Extra pairs start at token 3, or at 4 when a count or window is present.
        stat = list.getStat(Integer.parseInt(buffer.readString(0)));

        // the stat type may no longer exist; the caller has to handle a null result
        if (stat != null) {
            int ptr;
            int type = stat.getSize();

            stat.setName(buffer.readString(1));

            // do not set start time for timed stats here, it is derived from the window below
            if (!(stat instanceof TimedStat)) {
                stat.setStartTime(Long.parseLong(buffer.readString(2)));
            }

            ptr = 3;

            switch (type) {
                case 1:
                    ((CounterStat) stat).setCount(Integer.parseInt(buffer.readString(3)));
                    ptr = 4;
                    break;

                case 2:
                case 4:
                    long st = Long.parseLong(buffer.readString(2));
                    stat.setStartTime(st - Long.parseLong(buffer.readString(3)));
                    stat.setStartTime(st);
                    ptr = 4;
                    break;

                default:
                    break;
            }

            // now read back every remaining name=value pair from the remaining encoded form
            while (ptr < size) {
                stat.setValue(buffer.readLong(ptr), buffer.readString(ptr));
                ptr++;
            }
        }

        return stat;
    }

    /**
     This method is called during construction.

     @param maxMemory The maximum number of pages to keep in memory. Older pages are kicked out as needed, which
     does not remove them from the cache.
     @param maxEntries The maximum number of entries in the cache.
     @param store The ByteMap used to store all data from this cache.
     @param groupIds The ids of the groups to load or create.
     */
    private void init(int maxMemory, int maxEntries, ByteMap store, Integer[] groupIds) {
        int i;

        // The store must be assigned before loadIndex, which reads the slot index from this.store.
        this.maxPages = maxMemory;
        this.maxEntries = maxEntries;
        this.store = store;

        groups = new Hashtable();

        //initiate the indexes
        loadIndex();

        // entryCount is the sum of the sizes of the loaded groups. A group whose bytes do not
        // parse is replaced by an empty group and adds nothing to the count.
        for (i = 0; i < groupIds.length; i++) {
            // if the group exists, load it from the store
            byte[] rs = store.get(groupIds[i]);
            if (rs != null) {
                try {
                    String text = new String(rs, "UTF-8");
                    JSONObject json = new JSONObject(text);
                    groups.put(groupIds[i], json);
                    entryCount += json.length();
                } catch (Exception ex) {
                    createEntry(groupIds[i]);
                }
            } else {
                // create a new empty group
                createEntry(groupIds[i]);
            }
        }

        if (slotBits == null) {
            rebuildSlots();
        }

        //init the hash table and the LRU list for the page map
        pageMap = new Hashtable();
        lruOrder = new Vector(maxMemory);
    }

    /**
     This method is used to remove multiple entries in one shot, calling removeEntry for each of them.
     @param group The group in question.
     @param v The list of keys to remove.
     */
    private void removeAll(Integer group, Vector v) {
        int i;
        int n;

        // The list is fully built before any removal, so the group is not changed while its keys
        // are enumerated.
        for (i = 0, n = v.size(); i < n; i++) {
            removeEntry(group, (String) v.elementAt(i));
        }
    }

    public static int[] parseIntList(String range) {
        Vector list;
        int[] values = null;

        // A null or empty input returns null, not an empty array. Tokens that are not integers are
        // dropped, so "1;x;3" gives {1, 3}.
        if (range != null && range.length() > 0) {
            DelimitedTokenizer tokenizer = new DelimitedTokenizer(range, ";");

            list = new Vector();
            while (tokenizer.hasNext()) {
                try {
                    list.addElement(Integer.valueOf(tokenizer.nextToken()));
                } catch (NumberFormatException e) {
                }
            }

            values = new int[list.size()];
            for (int j = 0; j < list.size(); j++) {
                values[j] = ((Integer) list.elementAt(j)).intValue();
            }
        }

        return values;
    }

    //convert an array stats to stat buffer array
    public static DataBuffer[] encodeStats(Stat[] stats, DataFactory factory) {
        DataBuffer[] objects;

        // Never returns null: a null or empty input gives a zero-length array. Names are not
        // encoded (mode false).
        if (stats != null && stats.length != 0) {
            objects = new DataBuffer[stats.length];
            for (int i = 0; i < stats.length; i++) {
                objects[i] = PageCache.encodeStat(stats[i], factory, false);
            }
        } else {
            objects = new DataBuffer[0];
        }

        return objects;
    }

    /**
     This method will remove the cached item from memory if it is currently there, but not from the cache itself.
     */
    private void evict(String name) {
        // This only touches memory. The store, the slot bits and the group meta-data are left
        // alone.
        if (pageMap.containsKey(name)) {
            pageMap.remove(name);
            lruOrder.removeElement(name);
        }
    }

    /**
     The purpose of this method is to retrieve a given number of items that are the oldest in the group or at
     least no newer
     @param group indicates which group of cached items to consider
     @param count is the number of items to place in the list.
     */
    private String[] oldestKeys(Integer group, int count) {
        JSONObject dataGroup;
        String[] keys = null;

        // A group with no more entries than count, or an unknown group, gives an empty array. So
        // nothing is removed until the group exceeds count.
        if (count <= 0) {
            keys = new String[0];
        } else {
            Object groupValue = groups.get(group);
            if (groupValue != null) {
                dataGroup = (JSONObject) groupValue;
                if (dataGroup.length() <= count) {
                    keys = new String[0];
                } else {
                    int i;
                    long item;
                    long[] timeList;
                    String key;
                    Enumeration e;

                    keys = new String[count];
                    timeList = new long[count];
                    e = dataGroup.keys();
                    i = 0;
                    // The first count keys fill the list. Each later key replaces the first kept
                    // key that is newer than it, so the result favours older entries without being
                    // strictly sorted. An unreadable date counts as now, which makes that entry
                    // least likely to be picked.
                    while (e.hasMoreElements()) {
                        key = (String) e.nextElement();
                        if (i < count) {
                            keys[i] = key;
                            try {
                                // first n records automatically go in list
                                JSONObject props = dataGroup.getJSONObject(key);
                                timeList[i] = props.getLong("date");
                            } catch (JSONException je) {
                                timeList[i] = System.currentTimeMillis();
                            }
                            i++;
                        } else {
                            try {
                                JSONObject props = dataGroup.getJSONObject(key);
                                item = props.getLong("date");
                            } catch (JSONException je) {
                                item = System.currentTimeMillis();
                            }

                            // pick the oldest
                            for (int j = 0; j < count; j++) {
                                if (item < timeList[j]) {
                                    timeList[j] = item;
                                    keys[j] = key;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                keys = new String[0];
            }
        }
        return keys;
    }

    private void loadIndex() {
        JSONArray array;
        // initiate the list of chunks in use
        byte[] rs = store.get(indexKey);
        if (rs != null) {
            try {
                String json = new String(rs, "UTF-8");
                array = new JSONArray(json);
                slotBits = new int[16];
                for (int i = 0; i < slotBits.length; i++) {
                    slotBits[i] = array.getInt(i);
                }
            } catch (UnsupportedEncodingException ex) {
                slotBits = null;
            } catch (JSONException ex) {
                slotBits = null;
            }
        } else {
            slotBits = new int[16];
        }
    }

    private void rebuildSlots() {
        slotBits = new int[16];
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            JSONObject dataGroup = (JSONObject) e.nextElement();
            Enumeration keys = dataGroup.keys();
            while (keys.hasMoreElements()) {
                JSONObject sc = dataGroup.optJSONObject((String) keys.nextElement());
                if (sc != null) {
                    int id = sc.optInt("id", 0) - 1;
                    if (id >= 0 && id < slotBits.length * 32) {
                        slotBits[id >> 5] |= 1 << (id & 31);
                    }
                }
            }
        }
    }

    private void createEntry(Integer key) {
        try {
            groups.put(key, new JSONObject());
        } catch (Exception ex) {
        }
    }

    private void saveIfNeeded() {
        // Writes are batched: the store is flushed only after 30 changes, and only while
        // BrowserCore.enabled is set. Until then the index and groups exist only in memory.
        if (BrowserCore.enabled && pendingWrites >= 30) {
            save();
        }
    }

    private void releaseSlot(Integer key) {
        if (key != null) {
            int p0 = key.intValue();
            // Inverse of the id formula in storePage. A remainder of 0 means bit 31 of the
            // previous word: id 32 is word 0, bit 31, and id 33 is word 1, bit 0.
            int p1 = p0 / 32;    // index of the word in the bitmask
            int p2 = p0 % 32;    // the position in the int the value is
            if (p2 == 0) {
                p2 = 32;
                p1 -= 1;
            }
            int j = ~(1 << (p2 - 1));
            slotBits[p1] = slotBits[p1] & j;
            // entryCount drops for every non-null id, whether or not its bit was set.
            entryCount -= 1;
        }
    }

    /**
     * An unknown group counts as 0 entries.
     */
    public final int countOf(Integer group) {
        int count;
        Object groupValue = groups.get(group);
        if (groupValue != null) {
            count = ((JSONObject) groupValue).length();
        } else {
            count = 0;
        }
        return count;
    }

    /**
     This method returns the page stored under the given key in the given group. Pages not yet in memory are
     loaded from the store and kept in memory on an LRU basis.

     @return the page, or null if the group has no such entry or its data is missing from the store.
     */
    public final ScriptHandle getPage(Integer group, String key) {
        DataBuffer buffer;
        ScriptHandle result = null;
        String memKey = group + ":" + key;

        // get the item from the list
        if (pageMap.containsKey(memKey)) {
            //rebuild the LRU
            result = (ScriptHandle) pageMap.get(memKey);
            lruOrder.removeElement(memKey);
            lruOrder.addElement(memKey);
        } else {
            JSONObject dataGroup = (JSONObject) groups.get(group);

            // look up the entry in the group
            JSONObject sc = (JSONObject) dataGroup.opt(key);
            // An unknown key returns null without touching memory or the LRU list.
            if (sc == null) {
                return null;
            } else {
                // we found the record in the cache
                Integer store_id = (Integer) sc.opt("id");
                try {
                    // The date is refreshed on every read from the store. oldestKeys therefore
                    // treats recently read pages as newer.
                    sc.put("date", System.currentTimeMillis());
                } catch (JSONException e1) {
                }

                // Need to convert record entry to index, get from store
                byte[] byteArray = store.get(store_id);
                if (byteArray != null) {
                    // decode and retrieve it
                    buffer = DataCacheImpl.getConfig(context).wrap(byteArray, 0);

                    result = new ScriptHandle(context);
                    result.read(buffer);
                    // With maxPages of 0 or less, pages are decoded on every call and never kept
                    // in memory.
                    if (maxPages > 0) {
                        String key2;

                        // When memory is full, the head of lruOrder (least recently used) is
                        // dropped from pageMap before the new page is added. The sizes of the two
                        // collections stay equal.
                        if (lruOrder.size() == maxPages) {
                            key2 = (String) lruOrder.elementAt(0);
                            lruOrder.removeElementAt(0);

                            Enumeration keys = pageMap.keys();
                            Object removalKey = null;
                            while (keys.hasMoreElements()) {
                                Object candidate = keys.nextElement();
                                if (candidate.equals(key2)) {
                                    removalKey = candidate;
                                    break;
                                }
                            }
                            if (removalKey != null) {
                                pageMap.remove(removalKey);
                            }

                        }
                        pageMap.put(memKey, result);
                        lruOrder.addElement(memKey);
                    }
                }

            }
        }

        return result;
    }

    /**
     This method removes the given number of oldest entries from the group.
     */
    public final void removeOldest(Integer group, int maxEntries) {
        String[] string;

        string = oldestKeys(group, maxEntries);
        for (int i = 0; i < string.length; i++) {
            removeEntry(group, string[i]);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // the methods below perform general management of the collection as a whole and the individual groups
    // in the collection.
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     This method is used to store or replace the record with the current data of the page passed in.
     If there is no record with the same key, a new one will be added to the group.
     @param group the group which is storing the item
     @param key the name of the item to store.
     @param data the page to store, together with its attribute map
     @throws CacheException if a new entry is needed but the cache is full
     */
    public final void storePage(Integer group, String key, ScriptHandle data) throws CacheException {
        Integer store_id;
        // mark the group dirty
        pendingWrites += 1;

        // clear the item from the fast cache if it's there
        String name = key;
        // The in-memory copy is dropped first, so a later getPage reloads the newly written bytes.
        evict(group + ":" + name);

        // look up the entry in the group
        JSONObject sc;
        JSONObject dataGroup = (JSONObject) groups.get(group);

        if (dataGroup.has(name)) {
            // we found the name in the dictionary
            try {
                // get the id
                sc = dataGroup.getJSONObject(name);
                store_id = (Integer) sc.opt("id");
                //update the timestamp
                sc.put("date", System.currentTimeMillis());
                //update the attributes
                sc.remove("attributemap");
                // The old attribute map is always removed. It is put back only when the page
                // carries a non-empty one.
                if (data.json != null && data.json.length() > 0)
                    sc.put("attributemap", data.json);

                // write the record to storage
                DataBuffer buffer = data.write();
                byte[] byteArray = buffer.toByteArray();
                store.put(store_id, byteArray);
                saveIfNeeded();
                return;
            } catch (JSONException ex) {
                // fall through and store it as a new entry
            }
        }

        // Only new entries are limited by maxEntries; replacing an existing entry never throws.
        if (entryCount >= maxEntries) {
            throw new CacheException((byte) 0);
        }

        // now write the buffer to record storage
        boolean save = false;
        // Words equal to -1 have all 32 bits set and are skipped. The first clear bit in the first
        // word that has one, other than the id used by indexKey, becomes the new slot. If every slot is taken, nothing is stored and no
        // exception is thrown.
        for (int i = 0; i < slotBits.length; i++) {
            if (slotBits[i] != -1) {
                int v = slotBits[i];
                for (int j = 0; j < 32; j++) {
                    int value = 1 << j;
                    if ((value & v) == 0 && (i << 5) + j + 1 != indexKey.intValue()) {
                        // the slot was empty, reserve and save the value
                        Integer store_id2 = (i << 5) + j + 1;
                        try {
                            sc = new JSONObject();
                            sc.put("id", store_id2.intValue());
                            sc.put("date", System.currentTimeMillis());
                            if (data.json != null && data.json.length() > 0) {
                                sc.put("attributemap", data.json);
                            }
                            dataGroup.put(name, sc);

                        } catch (JSONException ex) {
                        }
                        // The bit is set and entryCount increased even if building the meta-data
                        // threw, so the slot stays reserved.
                        int nValue = value | v;
                        slotBits[i] = nValue;

                        // add it to the database
                        entryCount += 1;
                        DataBuffer buffer = data.write();
                        byte[] byteArray = buffer.toByteArray();
                        // store the byte array
                        store.put(store_id2, byteArray);
                        save = true;
                        break;
                    }
                }
                if (save) break;
            }
        }
        saveIfNeeded();
    }

    //remove entries by attribute
    public final void removeByAttribute(String attr, String value) {
        Vector v;
        Enumeration e;
        JSONObject dataGroup;
        Object group;

        e = groups.keys();
        while (e.hasMoreElements()) {
            v = new Vector();
            group = e.nextElement();

            dataGroup = (JSONObject) groups.get(group);
            Enumeration keys = dataGroup.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                JSONObject sc = (JSONObject) dataGroup.opt(key);
                // Entries without an attribute map are skipped. Attribute values are compared as
                // strings, by equals.
                JSONObject attr3 = (JSONObject) sc.opt("attributemap");
                if (attr3 != null) {
                    String attrData = (String) attr3.opt(attr);
                    if (attrData != null && attrData.equals(value)) {
                        v.addElement(key);
                    }
                }
            }

            if (v.size() > 0) {
                removeAll((Integer) group, v);
            }
        }
    }

    /**
     This method writes the slot index and all groups to the backing store and flushes it, if anything was
     changed since the last save.
     */
    public final void save() {
        Enumeration keys;
        Object listName;

        // Nothing is written when there are no pending changes since the last save.
        if (pendingWrites == 0) {
            return;
        }
        Integer listId;
        JSONObject list;
        // flush all dirty groups
        try {
            // The index is written as a JSON array of the 16 words under indexKey. Each group is
            // then written as its JSON text under its own group id.
            JSONArray array = new JSONArray();
            for (int i = 0; i < slotBits.length; i++) {
                array.put(slotBits[i]);
            }
            String json = array.toString();
            byte[] rs = json.getBytes("UTF-8");

            // update the actual change
            store.put(indexKey, rs);

            //update for each group
            keys = groups.keys();
            while (keys.hasMoreElements()) {
                listName = keys.nextElement();
                list = (JSONObject) groups.get(listName);
                listId = (Integer) listName;

                json = list.toString();
                rs = json.getBytes("UTF-8");

                store.put(listId, rs);
                Thread.sleep(100);
            }
        } catch (Exception ex) {
        }

        store.flush();
        // The counter is reset even if writing the index or a group threw, because the exception
        // is swallowed above.
        pendingWrites = 0;
    }

    /**
     The clearGroup() method is used to remove all items from a given group. It also drops all pages held in
     memory.
     */
    public final void clearGroup(Integer group) {
        JSONObject dataGroup;

        // Memory is cleared for every group, not only this one.
        pageMap.clear();
        lruOrder.removeAllElements();

        dataGroup = (JSONObject) groups.get(group);
        Enumeration keys = dataGroup.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            JSONObject sc = (JSONObject) dataGroup.remove(key);
            Integer i = (Integer) sc.opt("id");
            releaseSlot(i);
        }

        // Counts as one pending write, however many entries were released.
        pendingWrites += 1;
        saveIfNeeded();
    }

    /**
     This method removes the record from memory and from the group and frees its slot. This method does not
     return any results, even if the item was not found in the cache.
     @param key The name of the record to remove. It must be the same string provided when the record was added
     to the group.
     */
    public final void removeEntry(Integer group, String key) {
        JSONObject sc;
        JSONObject dataGroup;
        String name;

        name = key;
        evict(group + ":" + name);

        dataGroup = (JSONObject) groups.get(group);
        // A missing key releases no slot and adds no pending write, but saveIfNeeded still runs.
        if (dataGroup.has(name)) {
            sc = (JSONObject) dataGroup.remove(name);
            Integer i = (Integer) sc.opt("id");
            releaseSlot(i);
            pendingWrites += 1;
        }
        saveIfNeeded();
    }

}
