/*
 * Runs one request/response worker. Each pass of run asks the CommBuffer for the next request
 * bytes, drops from it the keys whose tiles the MapEngine can already supply, then opens a
 * connection through the AbstractCommService, writes the request and reads the reply. Reply bytes
 * go through a TxNodeParser that calls back accept, which hands each parsed DataBuffer to the
 * CommIndexProvider. Between sends the loop waits on the inherited lock for a delay that doubles
 * after each failed pass, and wakeUp can cut that wait short unless a back-off is under way.
 */
package com.fenvovel.sdk.impl.map.comm;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.BufferSink;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.AbstractWaitableTask;
import com.fenvovel.sdk.framework.comm.CommBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.comm.SegmentListener;
import com.fenvovel.sdk.framework.map.MapEngine;
import com.fenvovel.sdk.impl.data.TxNodeParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CommLoop extends AbstractWaitableTask implements BufferSink {
    /**
     * Size of the read buffer and of every read after the first; a body piece that fills exactly
     * this size is parsed in place without a copy.
     */
    private static int bufferSize = 32768;
    /**
     * Upper bound on the first read in readBody and readFully; with both sizes at 32768, every
     * read asks for at most 32768 bytes.
     */
    private static int chunkSize = 32768;
    /**
     * Parsed tree of the current request, rebuilt on each pass; its first child holds one entry
     * per requested key.
     */
    private DataBuffer dataSet;
    private int requestId;
    private AbstractCommService protocol;
    private CommBuffer commSession;
    private CommIndexProvider dataHandler;
    private com.fenvovel.sdk.api.map.MapEngine mapContext;
    /**
     * When true, the request is sent with a 12-byte prefix and the reply carries its own 4-byte
     * length; when false, the connection's status and content length decide how the reply is read.
     */
    private boolean sendHeader;
    private SegmentListener progressListener;
    private int channelId;
    private MapEngine mapSource;
    /**
     * Set by wakeUp and cleared after the pre-send wait, so a wake-up that arrives before the wait
     * begins is not lost.
     */
    private boolean notified = false;
    /**
     * True after a failed pass; while it is set, wakeUp neither interrupts the wait nor lets a
     * pending notification skip it.
     */
    private boolean backingOff = false;
    private boolean pending = false;

    protected CommLoop(AbstractCommService comm, CommBuffer commListener, CommIndexProvider offsetHandler,
            com.fenvovel.sdk.api.map.MapEngine mapContext, boolean sendHeader, SegmentListener progressListener,
            MapEngine mapSource, int channelId) {
        protocol = comm;
        commSession = commListener;
        dataHandler = offsetHandler;
        this.mapContext = mapContext;
        this.sendHeader = sendHeader;
        this.progressListener = progressListener;
        this.channelId = channelId;
        this.mapSource = mapSource;
    }

    /**
     * Reads up to message_body_len bytes in pieces of at most 32768 and feeds each piece to the
     * parser as it arrives, so nodes reach accept before the whole body is in. A short read is
     * copied into an exact-size array because the parser is given the whole array. Each piece
     * reports progress code 3 with the running total and then pauses 300 ms; a 70000-byte body
     * read in full pieces takes 32768, 32768 and 4464 bytes, with three pauses. Returns the bytes
     * consumed, which is less than asked only at end of stream.
     */
    private int readBody(InputStream input, int message_body_len, TxNodeParser parser) throws IOException,
            InterruptedException {
        byte r_buffer[] = new byte[bufferSize];
        int idxMsgBody = 0;
        int readCalls = 0;
        for (int nofRead = chunkSize; idxMsgBody < message_body_len;) {
            if (readCalls > 0) {
                nofRead = bufferSize;
            }
            int bytesRemained = message_body_len - idxMsgBody;
            if (bytesRemained > nofRead) {
                bytesRemained = nofRead;
            }
            int actual_read = input.read(r_buffer, 0, bytesRemained);
            if (actual_read < 0) {
                break;
            }
            byte r_node[] = null;
            if (actual_read == r_buffer.length) {
                r_node = r_buffer;
            } else {
                r_node = new byte[actual_read];
                System.arraycopy(r_buffer, 0, r_node, 0, actual_read);
            }
            parser.parse(r_node, this, null, 0);
            idxMsgBody += actual_read;
            readCalls++;

            if (progressListener != null) {
                progressListener.onSegmentChanged(3, channelId, idxMsgBody, message_body_len, 0);
            }

            Thread.sleep(300);
        }

        return idxMsgBody;
    }

    /**
     * Loops until len bytes are stored at off or the stream ends, capping each read at 32768
     * bytes; it returns the count stored, which callers compare with len to detect a truncated
     * stream.
     */
    private int readFully(InputStream input, byte b[], int off, int len, boolean isRetry) throws IOException {
        int n = 0;
        int offset = chunkSize;
        int readCalls = 0;
        while (n < len) {
            if (readCalls > 0) {
                offset = bufferSize;
            }
            int count = len - n;
            if (count > offset) {
                count = offset;
            }
            int read = input.read(b, off, count);
            if (read < 0) {
                break;
            }
            n += read;
            off += read;
            readCalls++;
        }
        return n;
    }

    /**
     * Parser callback for each node; the true flag separates this path from the lookup in run,
     * which passes false.
     */
    @Override
    public final void accept(int mapZoom, DataBuffer nodeBuffer) {
        dataHandler.getOffsets(nodeBuffer, true);
    }

    /**
     * Reads length-prefixed messages until a non-positive length arrives.
     */
    protected final boolean readMessages(InputStream input) throws IOException, InterruptedException {
        // Each message starts with a 4-byte length that counts the 4-byte type plus the body, so a
        // length of 12 is followed by a type and 8 body bytes. Fewer than 4 bytes at either header
        // read returns false.
        byte[] msgBuffer = new byte[4];
        while (true) {
            int bytesRead = readFully(input, msgBuffer, 0, 4, false);
            if (bytesRead != 4) {
                return false;
            }

            int messageLen = GeoMath.readInt(msgBuffer, 0);
            if (messageLen <= 0) {
                return true;
            }

            bytesRead = readFully(input, msgBuffer, 0, 4, false);
            if (bytesRead != 4) {
                return false;
            }

            int msgType = GeoMath.readInt(msgBuffer, 0);
            // Messages of any other type are discarded by reading their remaining messageLen - 4
            // bytes in buffer-sized steps; a stream that ends mid-skip returns false.
            if (msgType != 983276845 && msgType != 983276846) {
                byte[] skipBuffer = new byte[bufferSize];
                int remaining = messageLen - 4;
                while (remaining > 0) {
                    int skipped = readFully(input, skipBuffer, 0, Math.min(remaining, bufferSize), false);
                    if (skipped <= 0) {
                        return false;
                    }
                    remaining -= skipped;
                }
                continue;
            }

            int msgBodyLen = messageLen - 4;
            // Each accepted message gets a fresh parser, so no parse state carries over from the
            // previous body.
            TxNodeParser nodeParser = new TxNodeParser();
            nodeParser.reset(0);
            int readBytesCount = readBody(input, msgBodyLen, nodeParser);
            // A body cut short by end of stream fails the whole read.
            if (readBytesCount < msgBodyLen) {
                return false;
            }
        }
    }

    /**
     * Reads a single message of the given total length.
     *
     * @param capacity length of the message, -1 is rejected
     */
    protected final boolean readMessage(InputStream input, int capacity) throws IOException, InterruptedException {
        if (capacity == -1) {
            return false;
        }

        // The 4 leading bytes are parsed first, and the rest of capacity goes through readBody
        // with the same parser; for example, capacity 100 reads 4 bytes and then 96.
        byte[] msgBuffer = new byte[4];
        int bytesRead = readFully(input, msgBuffer, 0, 4, false);
        if (bytesRead == -1) {
            return false;
        }

        TxNodeParser nodeParser = new TxNodeParser();
        nodeParser.reset(0);
        nodeParser.parse(msgBuffer, this, null, 0);
        int readBytesCount = readBody(input, capacity - bytesRead, nodeParser);
        return readBytesCount >= capacity - bytesRead;
    }

    /** Sends pending requests and reads the responses until stopped, backing off on failures. */
    @Override
    public final void run(int mapZoom) {
        requestId = mapZoom;
        // A lastTimeRefresh of -1 makes the first deltaTime negative, so the first request is sent
        // without waiting.
        long lastTimeRefresh = -1;
        // Delay between sends: 2000 ms after a success, doubled after each failure up to 32000
        // (2000, 4000, 8000, 16000, 32000).
        long sleepTime = 2000;
        while (!isStopped()) {
            pending = false;

            // A null request means nothing is queued; the loop waits up to 320 ms on the lock and
            // polls again.
            byte[] r_data = commSession.nextRequest(mapZoom);
            if (r_data == null) {
                synchronized (lock) {
                    try {
                        lock.wait(320L);
                    } catch (Exception e) {
                    }
                    continue;
                }
            }

            // The request is trimmed against tiles the engine can already supply only when the
            // engine has a surface.
            if (mapSource != null
                    && (mapSource.getSurface() != null)) {
                MapEngine manager = mapSource;
                int timeout = protocol.getTimeout();

                long[] keys = null;
                dataSet = mapContext.getData().parse(r_data, 0);
                DataBuffer slice = dataSet.getChild(0);
                if ((slice == null) || (slice.getChildCount() == 0)) {
                    keys = null;
                } else {
                    // Each child of the first slice is one requested entry whose key is read with
                    // readLong(1); these keys are passed to loadTile.
                    keys = new long[slice.getChildCount()];
                    for (int i = 0; i < slice.getChildCount(); i++) {
                        keys[i] = slice.getChild(i).readLong(1);
                    }
                }

                DataBuffer nodeBuffer = manager.loadTile(timeout, keys);
                if ((nodeBuffer != null) && (nodeBuffer.getChildCount() > 0)) {

                    // The offsets returned are keys that need no network fetch, and each matching
                    // entry is removed so that only missing tiles are requested. If none are
                    // returned, the parsed request is serialized back unchanged.
                    long[] offsets = dataHandler.getOffsets(nodeBuffer, false);
                    if ((offsets == null) || (offsets.length == 0)) {
                        r_data = dataSet.toByteArray();
                    } else {
                        slice = dataSet.getChild(0);
                        if ((slice == null) || (slice.getChildCount() == 0)) {
                            r_data = null;
                        } else {
                            for (int i = 0; i < offsets.length; i++) {
                                long k = offsets[i];
                                for (int j = 0; j < slice.getChildCount(); j++) {
                                    DataBuffer slice_ = slice.getChild(j);
                                    long k_ = slice_.readLong(1);
                                    if (k_ == k) {
                                        slice.removeChild(j);
                                        break;
                                    }
                                }
                            }

                            // When every entry has been removed, the request becomes null and the
                            // pass ends in the short 320 ms wait instead of sending.
                            if (slice.getChildCount() > 0) {
                                r_data = dataSet.toByteArray();
                            } else {
                                r_data = null;
                            }
                        }
                    }
                }
            }

            if (r_data == null) {
                synchronized (lock) {
                    try {
                        lock.wait(320L);
                    } catch (Exception e) {
                    }
                    continue;
                }
            }

            // Waits out whatever remains of sleepTime since the last send; with sleepTime 8000 and
            // 3000 ms elapsed it waits up to 5000 ms. A notification from wakeUp skips the wait
            // only while the loop is not backing off.
            long deltaTime = sleepTime - (System.currentTimeMillis() - lastTimeRefresh);
            if (deltaTime > 0L) {
                synchronized (lock) {
                    if ((!notified || backingOff) && !running) {
                        try {
                            lock.wait(deltaTime);
                        } catch (Throwable t) {
                        }
                    }
                    notified = false;
                }
            }

            if (running) {
                break;
            }

            // While mapContext.isFollowing() is true, the prepared request is not sent and the
            // loop starts over.
            if (mapContext != null && mapContext.isFollowing()) {
                continue;
            }

            // The send time drives the next deltaTime, so it is taken only on passes that actually
            // send.
            lastTimeRefresh = System.currentTimeMillis();

            Object conn = null;
            OutputStream output = null;
            InputStream input = null;
            long t_req_create = -1;
            long t_req_send = -1;
            long t_resp_receive = -1;
            // These timestamps mark connect, send and receive; each stays -1 if its step is not
            // reached, and the finally block turns them into the logged durations.
            long t_read = System.currentTimeMillis();
            int result = -1;
            try {
                if (progressListener != null) {
                    progressListener.onSegmentChanged(1, channelId, 0, 0, 0);
                }

                conn = protocol.receive();
                t_req_create = System.currentTimeMillis();
                output = protocol.openOutputStream(conn);
                // The prefix is a 4-byte little-endian word that ORs the request length into a
                // fixed constant, followed by the current time as 8 little-endian bytes, and then
                // the request itself.
                if (sendHeader) {
                    // ///////////////Simple header///////////////
                    int rLen = r_data.length;
                    int header = 0x3000000 | rLen;
                    for (int i = 0; i < 4; i++) {
                        output.write(header & 0xff);
                        header >>= 8;
                    }
                    long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < 8; i++) {
                        output.write(((int) currentTime) & 0xff);
                        currentTime >>= 8;
                    }
                    // ///////////////////////////////////////////
                    output.write(r_data);
                    output.flush();
                } else {
                    output.write(r_data);
                    output.flush();
                }
                if (progressListener != null) {
                    progressListener.onSegmentChanged(2, channelId, 0, 0, 0);
                }
                t_req_send = System.currentTimeMillis();
                input = protocol.openInputStream(conn);
                boolean success = false;
                if (sendHeader) {
                    // With the prefixed protocol, the reply starts with a 4-byte length decoded by
                    // the service's BitOps, and exactly that many bytes are read as one chunk.
                    BitOps bits = protocol.dataSource.getBitOps();
                    int rLen = 4; // size of sendHeader
                    byte[] tmp = new byte[rLen];
                    if (readFully(input, tmp, 0, rLen, false) != rLen) {
                        success = false;
                    } else {
                        rLen = bits.readInt(tmp, 0);
                        success = AbstractCommService.readChunk(input, rLen, this);
                    }
                } else {
                    // Otherwise the reply is read only on status 200: a negative value from
                    // available reads the stream to its end, and any other value reads that many
                    // bytes.
                    int status = protocol.writeTo(conn);
                    int n = protocol.available(conn);
                    if (status == 200) {
                        if (n < 0) {
                            success = AbstractCommService.readStream(input, this);
                        } else {
                            success = AbstractCommService.readChunk(input, n, this);
                        }
                    } else {
                        success = false;
                    }
                }
                t_resp_receive = System.currentTimeMillis();
                result = success ? 1 : -1;
            } catch (Exception e) { // IOException may naturally occur!
                e.printStackTrace();
                if (protocol.trace != null) {
                    protocol.trace.log(new StringBuffer().append("comm, exc: ").append(e).toString(),
                            (byte) 5);
                }
                try {
                    protocol.closeStream(conn);
                } catch (Exception e2) {
                    e2.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            } catch (Throwable thr) {
                // VM errors must always cause failure
                thr.printStackTrace();
                if (protocol.trace != null) {
                    protocol.trace.log(new StringBuffer().append("comm, exc: ").append(thr).toString(),
                            (byte) 5);
                }
                try {
                    protocol.closeStream(conn);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            } finally {
                // backingOff is recomputed on every pass: it is cleared on success or stop, and
                // set on failure after code 5 reports the delay just used, before that delay
                // doubles.
                backingOff = false;
                if (!isStopped()) {
                    if (result == 1) {
                        sleepTime = 2000;
                        if (progressListener != null) {
                            progressListener.onSegmentChanged(4, channelId, 0, 0, 0);
                        }
                    } else {
                        backingOff = true;
                        if (progressListener != null) {
                            progressListener.onSegmentChanged(5, channelId, 0, 0, (int) sleepTime);
                        }

                        sleepTime = (sleepTime << 1);
                        if (sleepTime > 32000) {
                            sleepTime = 32000;
                        }
                    }

                } else {
                    if (progressListener != null) {
                        progressListener.onSegmentChanged(4, channelId, 0, 0, 0);
                    }
                }

                System.currentTimeMillis();
                long t1 = System.currentTimeMillis();
                // The connection is handed over for full release only when the loop is stopping or
                // the context is not tracking; otherwise transfer gets null and closes just the
                // streams.
                if (isStopped()
                        || !(mapContext.isTracking())) {
                    protocol.transfer(conn, output, input);
                } else {
                    protocol.transfer(null, output, input);
                }
                long t2 = System.currentTimeMillis();
                if (result != 0) {
                    // Each duration is -1 when its start or end step was never reached; d_read
                    // falls back to the time since the pass began.
                    long d_open = (t_req_create != -1) ? (t_req_create - t_read) : -1;
                    long d_write = (t_req_send != -1) ? (t_req_send - t_req_create) : -1;
                    long d_send = (t_resp_receive != -1) ? (t_resp_receive - t_req_send) : -1;
                    long d_read = (t_resp_receive != -1) ? (t1 - t_resp_receive) : (t1 - t_read);
                    long d_close = t2 - t1;
                    if (protocol.trace != null) {
                        protocol.trace.log(new StringBuffer().append(d_open).append(", ").append(d_write)
                                .append(", ").append(d_send).append(", ").append(d_read).append(", ")
                                .append(d_close).append(", ").append(result).append(", ").append(false)
                                .toString(), (byte) 5);
                    }
                }
            }
        }
    }

    /**
     * Sets notified so the next pre-send wait is skipped, and wakes a thread waiting on the lock
     * at once unless the loop is backing off, in which case the full back-off delay still applies.
     */
    public final void wakeUp() {
        synchronized (lock) {
            notified = true;
            // if not backing off wakeup.
            if (!backingOff) {
                lock.notify();
            }
        }
    }

}
