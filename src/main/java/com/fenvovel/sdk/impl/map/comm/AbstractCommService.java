package com.fenvovel.sdk.impl.map.comm;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.thread.ThreadFactory;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.comm.CommBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.comm.CommListener;
import com.fenvovel.sdk.framework.comm.SegmentListener;
import com.fenvovel.sdk.framework.map.MapHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract base class for communication services.
 *
 */
public abstract class AbstractCommService implements com.fenvovel.sdk.framework.comm.CommListener {
    private CommLoop[] workers;
    private Object lock = new Object();
    private SegmentListener commHandler;
    private MapHandler statusListener;
    private int commFlags;
    private MapEngine mapConfig;
    protected TraceLogger trace;
    private int threadCount;
    private ThreadManager executor;
    private int timeoutMs;
    protected DataFactory dataSource;
    private boolean connected;
    private ObjectStore cache;

    /**
     * Constructor.
     *
     * @param i       Number of worker threads.
     * @param dsi     Data factory used to create the attribute store.
     * @param tfr     Factory of the worker thread manager.
     * @param flags   Not used.
     * @param tmeout  Timeout in milliseconds.
     */
    public AbstractCommService(int i, DataFactory dsi, ThreadFactory tfr,boolean flags, int tmeout) {
        dataSource = dsi;
        threadCount = i;
        connected = false;
        timeoutMs = tmeout;
        // Values given to setValue are kept in this store and read back by getAttribute.
        cache = dataSource.createStore(10, false);
        executor = tfr.createManager(threadCount, false, null, (byte) 1);
        executor.start();
    }

    /**
     * Returns the number of worker threads.
     *
     * @return number of worker threads
     */
    @Override
    public final int getStatus() {
        return threadCount;
    }

    /**
     * Creates the worker loops on first use and wakes them all up.
     *
     * @param src                Buffer handed to the workers.
     * @param indexProvider      Index provider handed to the workers.
     * @return always 0
     */
    @Override
    public final int resolveStatus(CommBuffer src,  CommIndexProvider indexProvider) {
        // Loops are built once under lock, one per thread, and stay until connect() drops them.
        CommLoop[] loops;
        synchronized (lock) {
            if (workers==null) {
                workers = new CommLoop[threadCount];
                for (int i=0; i<threadCount; i++) {
                    // The map engine, listeners and flags are passed as they stand now. Later
                    // attachMap, notifyEvent or setListener calls do not change the arguments
                    // these loops received.
                    workers[i] = new CommLoop(this, src, indexProvider,  mapConfig, connected, commHandler,
                            (com.fenvovel.sdk.framework.map.MapEngine) statusListener, commFlags);
                    executor.addJob(workers[i]);
                }
            }
            loops = workers;
        }
        // Every call wakes all loops, not only the call that created them. A threadCount of 0
        // creates and wakes none.
        for (int i=0; i<threadCount; i++) {
            loops[i].wakeUp();
        }
        return 0;
    }

    /**
     * Reads a chunk of the given length from the stream through a CommLoop.
     *
     * @param r           Stream to read from.
     * @param chunkLength Length of the chunk.
     * @param loop        CommLoop object.
     * @return the result of the loop's read.
     * @throws IOException          On I/O failure.
     * @throws InterruptedException When interrupted.
     */
    protected static boolean readChunk(InputStream r, int chunkLength, CommLoop loop) throws IOException, InterruptedException {
        return loop.readMessage(r, chunkLength);
    }

    /**
     * Reads from the stream through a CommLoop.
     *
     * @param r    Stream to read from.
     * @param loop CommLoop object.
     * @return the result of the loop's read.
     * @throws IOException          On I/O failure.
     * @throws InterruptedException When interrupted.
     */
    protected static boolean readStream(InputStream r, CommLoop loop) throws IOException, InterruptedException {
        return loop.readMessages(r);
    }

    protected abstract InputStream openInputStream(Object x) throws IOException;

    public final Object getAttribute(Integer attId) {
        return cache.get(attId);
    }

    @Override
    public final void attachMap(MapEngine config) {
        mapConfig = config;
    }

    @Override
    public final void notifyEvent(SegmentListener listener, int flags) {
        commHandler = listener;
        commFlags = flags;
    }

    @Override
    public final void setListener(MapHandler listener) {
        statusListener = listener;
    }

    @Override
    public final void setValue(Integer attId, Object value) {
        // The value is stored before its type is checked, so a value that fails the cast is still
        // kept. The failure is swallowed, and trace keeps its old value.
        try {
            cache.put(attId, value);
            // The ids are compared by intValue, so any Integer with the same value matches.
            if (attId.intValue()==CommListener.STATE_CLOSED.intValue()) {
                trace = (TraceLogger) value;
            } else if (attId.intValue()==CommListener.STATE_UNKNOWN.intValue()) {
                // the value is only checked to be an Integer
                ((Integer) value).intValue();
            }
        } catch (Throwable t) {
            // invalid values are ignored
        }
    }

    protected abstract void transfer(Object x, OutputStream target, InputStream source);

    protected abstract OutputStream openOutputStream(Object x) throws IOException;

    @Override
    public final void connect() {
        // The loops are dropped under lock, so the next resolveStatus builds a fresh set and adds
        // it to the executor.
        executor.stopAll();
        synchronized (lock) {
            workers = null;
        }
    }

    protected abstract int writeTo(Object x) throws IOException;

    @Override
    public final void disconnect() {
        // The loops stay in workers, so the next resolveStatus only wakes them and does not add
        // them to the executor again.
        executor.start();
    }

    protected abstract int available(Object x);

    protected abstract Object receive() throws IOException;

    public final int getTimeout() {
        return timeoutMs;
    }

    protected abstract void closeStream(Object x) throws IOException;
}
