/*
 * Holds one page of a paged key-value cache in memory. Decoded values live in an ObjectStore,
 * while the page's PageIndexEntry records an offset and a length into the page's byte image for
 * each Long key. Loading decodes each recorded slice of an image, saving encodes each value back
 * at its offset, and putEntry appends a value at the entry's usedBytes mark. One lock object
 * guards all three operations, and a failed load makes the owning PageStore evict the page.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.sdk.framework.data.DataCodec;
import com.fenvovel.sdk.framework.data.DataTag;

import java.util.Enumeration;

final class DataPage implements DataTag
{
    private DataCodec serializer;
    private PageStore store;
    protected PageIndexEntry index;
    protected boolean loaded;
    protected boolean dirty;
    private Object lock;
    ObjectStore storage;

    protected DataPage(final PageStore askipList)
    {
        // This constructor leaves index, serializer and storage unset and marks the page loaded.
        // PageStore.getValue hands such a placeholder back as it is, rather than looking a value
        // up in it.
        this.loaded = false;
        this.dirty = false;
        this.lock = new Object();
        this.loaded = true;
        this.store = askipList;
    }

    protected DataPage(final PageStore askipList, final PageIndexEntry entry, final byte[] currentPage, final DataCodec aser, final DataFactory serializer1)
    {
        this.loaded = false;
        this.dirty = false;
        this.lock = new Object();
        this.loaded = false;
        this.store = askipList;
        this.index = entry;
        this.serializer = aser;
        // Sized for 128 entries, the same limit putEntry enforces and the size of the index
        // entry's slot map.
        this.storage = serializer1.createStore(128, false);
        this.loadFromBytes(currentPage);
    }

    private void loadFromBytes(final byte[] b)
    {
        try
        {
            synchronized (this.lock)
            {
                int index = 0;
                final Enumeration keys = this.index.entryMap.keys();
                while (keys.hasMoreElements())
                {
                    final Long key = (Long) keys.nextElement();
                    if (key == null)
                    {
                        throw new NullPointerException("@" + index);
                    }
                    ++index;
                    final int[] bInfo = (int[]) this.index.entryMap.get(key);
                    // bInfo holds {offset, length}: a slot of {40, 12} copies bytes 40 to 51 of
                    // the image and decodes them. A null decode result is skipped rather than
                    // stored.
                    final byte[] value = new byte[bInfo[1]];
                    System.arraycopy(b, bInfo[0], value, 0, value.length);
                    final Object decoded = this.serializer.decode(value);
                    if (decoded != null)
                    {
                        this.storage.put(key, decoded);
                    }
                }
            }
        }
        catch (Throwable error)
        {
            // Any failure, such as a null key or a slice past the end of the image, empties the
            // storage and makes the store evict the page. Eviction also clears the page's index
            // entry if the store holds it.
            this.storage.clear();
            this.store.evictPage(new Integer(this.index.pageId));
        }
    }

    /**
     * Writes each value at its recorded offset. An exception stops the loop and gives false,
     * b being then only partly filled.
     */
    protected final boolean saveToBytes(final byte[] b)
    {
        try
        {
            synchronized (this.lock)
            {
                final Enumeration keys = this.index.entryMap.keys();
                while (keys.hasMoreElements())
                {
                    final Long key = (Long) keys.nextElement();
                    final int[] bInfo = (int[]) this.index.entryMap.get(key);
                    final Object value = this.storage.get(key);
                    final byte[] tmpB = this.serializer.encode(value);
                    System.arraycopy(tmpB, 0, b, bInfo[0], tmpB.length);
                }
            }
        }
        catch (Throwable error)
        {
            return false;
        }
        return true;
    }

    protected final boolean putEntry(final Long key, final Object data)
    {
        boolean retValue = false;
        try
        {
            synchronized (this.lock)
            {
                // The value is refused, and the index entry flagged dirty, when the page already
                // has 128 entries or when the encoding would push usedBytes past pageSize.
                // PageStore.put then moves on to a new current page.
                if (this.storage.size() >= 128)
                {
                    this.index.dirty = true;
                    retValue = false;
                }
                else
                {
                    final byte[] bData = this.serializer.encode(data);
                    if (bData.length + this.index.usedBytes > this.index.pageSize)
                    {
                        this.index.dirty = true;
                        retValue = false;
                    }
                    else
                    {
                        this.storage.put(key, data);
                        if (key == null)
                        {
                            throw new NullPointerException();
                        }
                        // The value is placed at the current usedBytes mark, then the mark
                        // advances: with usedBytes 100 and a 20-byte encoding, the slot is {100,
                        // 20} and usedBytes becomes 120.
                        this.index.entryMap.put(key, new int[]
                        {
                            this.index.usedBytes, bData.length
                        });
                        final PageIndexEntry index = this.index;
                        index.usedBytes += bData.length;
                        this.dirty = true;
                        retValue = true;
                    }
                }
            }
        }
        catch (Throwable error)
        {
        }
        return retValue;
    }
}
