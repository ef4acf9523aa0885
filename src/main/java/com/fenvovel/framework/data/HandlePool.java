/*
 * Hands out 16-bit handles, each owning a tag byte and a pair of ints, which getCoordinate reads
 * as a point. allocate first pops the free stack, then scans upward from nextFree, and finally
 * grows the pool and retries. release marks a slot free and pushes it on the stack. Handles are
 * shorts read as unsigned, with -1 meaning no handle, so capacity stops at 0xFFFE. Only allocate
 * and release take the lock; slot reads and writes do not.
 */
package com.fenvovel.framework.data;

/**
 * Pool of short handles for stack-based allocation tracking.
 * Manages allocation and release of handle indexes with flag tagging.
 */
public class HandlePool {

    /** Thread safety lock **/
    public Object lock = new Object();

    /** Array of free slot indexes **/
    public int[] freeList;

    /** Current top of the free stack **/
    public int freeTop;

    /** Per-slot tag bytes; -1 marks a free slot **/
    public byte[] flags;

    /** Total capacity of the pool **/
    public int capacity;

    /** Number of elements currently in use **/
    public int usedCount;

    /**
     * Two ints per handle, stored at twice its unsigned index, grown along with capacity.
     */
    public int[] slots;
    public int peakCount;
    /**
     * Where allocate's scan starts when the free stack is empty; grow sets it to the old capacity
     * so the scan begins at the new slots.
     */
    public int nextFree;
    /**
     * Counts allocate calls that found no slot even after grow.
     */
    public int failCount;

    public short[] copyRange(
            final short[] source,
            final int srcOff,
            final short[] dest,
            final int dstOff,
            final int count) {
        for (int i = 0; i < count; i++) {
            // Copies both ints of the slot for source[i] into the slot for dest[i], one pair per
            // index up to count.
            copySlot(source[i], dest[i]);
        }
        return dest;
    }

    public short[] copyAll(final short[] source, final short[] dest) {
        return copyRange(source, 0, dest, 0, source.length);
    }

    public short[] allocateInto(
            final byte flag,
            final short[] result,
            final int offset,
            final int n) {
        for (int i = 0; i < n; i++) {
            result[offset + i] = allocate(flag);
        }
        return result;
    }

    public void setSlot(final int hi, final int lo, final short tag) {
        if (tag == -1)
            return;
        // handles are unsigned 16-bit indexes, each owning two int slots
        final int base = (tag < 0 ? 0x10000 + tag : tag) << 1;
        slots[base] = hi;
        slots[base + 1] = lo;
    }

    /**
     * Called under the lock by allocate; takes a free index and raises usedCount and, when needed,
     * peakCount.
     */
    public short occupy(final int index, final byte flag) {
        flags[index] = flag;
        usedCount++;
        if (usedCount > peakCount) {
            peakCount = usedCount;
        }
        return (short) index;
    }

    public int getSlot(final short tag, final byte part) {
        // -1 is the no-handle value, so reading it yields Integer.MIN_VALUE instead of a slot.
        if (tag == -1)
            return Integer.MIN_VALUE;
        // Example: tag -2 is index 0xFFFE, so part 1 reads slots[0x1FFFD].
        final int idx = ((tag < 0 ? 0x10000 + tag : tag) << 1) + part;
        return slots[idx];
    }

    /**
     * Axis 0 is x and axis 1 is y of the point held under the tag (getSlot).
     */
    public int getCoordinate(final short tag, final byte axis) {
        return getSlot(tag, axis);
    }

    public void copySlot(final short from, final short to) {
        if (from == -1 || to == -1)
            return;
        final int src = (from < 0 ? from + 0x10000 : from) << 1;
        final int dst = (to < 0 ? 0x10000 + to : to) << 1;
        for (int i = 0; i < 2; i++) {
            slots[dst + i] = slots[src + i];
        }
    }

    public short[] allocateMany(final byte flag, final int n) {
        return allocateInto(flag, new short[n], 0, n);
    }

    public short allocate(final byte flag) {
        synchronized (lock) {
            // A recycled index is reused before any untouched slot is scanned.
            if (freeTop >= 0) {
                final int idx = freeList[freeTop--];
                if (flags[idx] == -1) {
                    return occupy(idx, flag);
                }
                return -1;
            }
            for (int i = nextFree; i < capacity; i++) {
                if (flags[i] == -1) {
                    nextFree = i + 1;
                    return occupy(i, flag);
                }
            }
            // grow returns true only when capacity rose and sets nextFree to the old capacity, so
            // the recursive call, still holding the reentrant lock, scans the new free slots.
            if (grow()) {
                return allocate(flag);
            }
            failCount++;
            return -1;
        }
    }

    public void releaseAll(final short[] tags, final byte flag) {
        for (int i = 0; i < tags.length; i++) {
            release(tags[i], flag);
        }
    }

    public void release(final short tag, final byte flag) {
        if (tag == -1 || tag >= flags.length)
            return;
        final int idx = tag < 0 ? 0x10000 + tag : tag;
        synchronized (lock) {
            // A handle that is already free is left alone, so releasing it twice pushes it on the
            // stack only once.
            if (flags[idx] != -1) {
                flags[idx] = -1;
                if (++freeTop >= freeList.length) {
                    // Math.max keeps a zero-length list growable: a pool of capacity 1 starts with
                    // a free list of length 0, and its first release makes it length 1.
                    final int[] grown = new int[Math.max(1, freeList.length << 1)];
                    System.arraycopy(freeList, 0, grown, 0, freeList.length);
                    freeList = grown;
                }
                freeList[freeTop] = idx;
                usedCount--;
            }
        }
    }

    public HandlePool(final short cap) {
        capacity = cap;
        nextFree = 0;
        flags = new byte[capacity];
        // The free stack starts at half capacity, and release doubles it as needed.
        freeList = new int[cap / 2];
        freeTop = -1;
        slots = new int[cap << 1];

        for (int i = 0; i < capacity; i++) {
            flags[i] = -1;
        }
    }

    public boolean grow() {
        // capacity doubles, capped at 0xFFFE handles
        if (capacity << 1 > 0xFFFE) {
            // Example: capacity 40000 would double to 80000, so it becomes 0xFFFE; the next call
            // finds it already at 0xFFFE and returns false.
            if (capacity == 0xFFFE) {
                return false;
            }
            capacity = 0xFFFE;
        } else {
            capacity <<= 1;
        }

        final int[] newSlots = new int[capacity << 1];
        System.arraycopy(slots, 0, newSlots, 0, slots.length);
        slots = newSlots;

        final byte[] newFlags = new byte[capacity];
        System.arraycopy(flags, 0, newFlags, 0, flags.length);
        final int oldLen = flags.length;
        flags = newFlags;

        for (int i = oldLen; i < flags.length; i++) {
            flags[i] = -1;
        }
        nextFree = oldLen;

        return true;
    }
}
