package com.fenvovel.framework.data;

import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.trace.TraceLogger;

import java.io.InputStream;

/**
 * Factory interface for creating and managing data-layer objects such as
 * buffers,
 * stores, and byte handlers.
 */
public interface DataFactory {

    /**
     * Creates a new object store.
     */
    ObjectStore createStore(final int size, final boolean flag);

    /**
     * Opens a byte source for reading.
     */
    ByteSource openReader(final InputStream in);

    /**
     * Returns a ByteMap built from a DatabaseProvider and a name. Three booleans sit among the
     * parameters, with an int between the second and third, so argument order must match this
     * declaration exactly.
     */
    ByteMap createSession(
            final CapabilityQuery capQuery,
            final DatabaseProvider dbProvider,
            final String name,
            final boolean firstOption,
            final boolean secondOption,
            final int mode,
            final boolean thirdOption,
            final TraceLogger logger);

    /**
     * Returns a data buffer.
     */
    DataBuffer getBuffer();

    /**
     * Returns the bit operations helper used by this factory.
     */
    BitOps getBitOps();

    /**
     * Wraps raw bytes in a buffer starting at the given offset.
     */
    DataBuffer wrap(final byte[] data, final int offset);

    /**
     * Creates an object store that uses the given serializer.
     */
    ObjectStore createSerializedStore(final int size, final boolean flag,
            final Serializer serializer);

    /**
     * Returns the object sorter.
     */
    Sorter getSorter();

    /**
     * Allocates a new handle pool with the given capacity.
     */
    HandlePool createHandlePool(final short size);

    /**
     * Releases all managed resources.
     */
    void release();

    // The names below are the ones the callers use for the methods above.

    default DataBuffer createBuffer() {
        return getBuffer();
    }

    default DataBuffer parse(final byte[] data, final int offset) {
        return wrap(data, offset);
    }

    default DataBuffer parseBuffer(final byte[] data, final int offset) {
        return wrap(data, offset);
    }

    default DataBuffer createRecord() {
        return getBuffer();
    }

    // FenvoVel's name for the new buffer it hands to BrowserCore.matchesPage (BaseFlow passes createRecord()).
    default DataBuffer getStatus() {
        return getBuffer();
    }

    default DataBuffer newBuffer() {
        return getBuffer();
    }

    default DataBuffer decodeBuffer(final byte[] data, final int offset) {
        return wrap(data, offset);
    }
}
