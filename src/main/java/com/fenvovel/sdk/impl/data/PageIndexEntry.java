/*
 * Describes one page: its id, bytes used, capacity, dirty flag, timestamp, and a map from each
 * Long key to an {offset, length} slot. toHandle writes these into a DataBuffer tree, with five
 * header longs followed by one child per key holding the key, offset and length. restore reads
 * that same layout back, so the two methods must change together.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;

import java.util.Enumeration;

final class PageIndexEntry
{
    protected int pageId;
    protected int usedBytes;
    protected int pageSize;
    protected boolean dirty;
    protected long timestamp;
    protected ObjectStore entryMap;

    protected PageIndexEntry(final int aindex, final DataFactory factory, final int asize)
    {
        this.usedBytes = 0;
        this.dirty = false;
        this.pageId = aindex;
        this.usedBytes = 0;
        this.entryMap = factory.createStore(128, false);
        this.pageSize = asize;
        this.timestamp = 0L;
    }

    protected PageIndexEntry(final DataFactory dataFactory)
    {
        // Starts with id 0 and page size 0; PageStore fills it in through restore.
        this(0, dataFactory, 0);
    }

    protected final DataBuffer toHandle(final DataFactory hd)
    {
        final DataBuffer buffer = hd.getBuffer();
        buffer.writeLong(this.pageId);
        buffer.writeLong(this.usedBytes);
        buffer.writeLong(this.dirty ? 1 : 0);
        buffer.writeLong(this.pageSize);
        buffer.writeLong(this.timestamp);
        final Enumeration keys = this.entryMap.keys();
        while (keys.hasMoreElements())
        {
            final Long key = (Long) keys.nextElement();
            final int[] map = (int[]) this.entryMap.get(key);
            final DataBuffer dbEntry = hd.getBuffer();
            dbEntry.writeLong(key);
            dbEntry.writeLong(map[0]);
            dbEntry.writeLong(map[1]);
            buffer.appendChild(dbEntry);
        }
        return buffer;
    }

    protected final void restore(final DataBuffer buffer)
    {
        try
        {
            // Header fields are read by position 0 to 4, in the order toHandle wrote them, and
            // children add slots to entryMap without clearing it first. A failure part way through
            // keeps whatever was read so far and is swallowed.
            this.pageId = (int) buffer.readLong(0);
            this.usedBytes = (int) buffer.readLong(1);
            this.dirty = (buffer.readLong(2) == 1L);
            this.pageSize = (int) buffer.readLong(3);
            this.timestamp = buffer.readLong(4);
            for (int index = 0; index < buffer.getChildCount(); ++index)
            {
                final DataBuffer dbSlot = buffer.getChild(index);
                final Long curKey = new Long(dbSlot.readLong(0));
                final int[] slot =
                {
                    (int) dbSlot.readLong(1), (int) dbSlot.readLong(2)
                };
                this.entryMap.put(curKey, slot);
            }
        }
        catch (Throwable error)
        {
        }
    }
}
