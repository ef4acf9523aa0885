package com.fenvovel.comm;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.comm.StreamTransfer;
import com.fenvovel.framework.data.ByteSource;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.trace.TraceLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Basic implementation for a communication object.
 *
 */
public abstract class AbstractComm implements Connection {
    
    /**
     * The flag of whether the operation is cancelled.
     */
    protected volatile boolean cancelled;
    
    /**
     * The destination gateway connection information, including host/port/path/etc.
     */
    protected ConnectionInfo request;
    
    /**
     * The handler notified of the communication progress and responses.
     */
    protected RequestHandler handler;
    
    /**
     * The module notifier passed along with the progress notifications.
     */
    protected ModuleNotifier module;
    
    /**
     * The server proxy client request context configuration
     */
    protected RequestInfo config;
    
    /**
     * The original request message payload with byte array.
     */
    protected byte[] buffer;
    
    /**
     * The output stream for sending stream.
     */
    protected OutputStream output;

    /**
     * The input stream for receiving stream.
     */
    protected InputStream input;
    
    /**
     * The server proxy client transfer.
     */
    protected StreamTransfer callback;
    
    /**
     * Server proxy client trace log writer.
     */
    protected TraceLogger trace;

    /**
     * The server proxy client context object.
     */
    protected CommManager session;
    
    /**
     * The byte array data codec factory object
     */
    private DataFactory codecFactory;
    
    /**
     * Read enough length of data from the input stream, at most 32K per read with a pause between reads.
     */
    protected static int readFully(final InputStream in, final byte[] b, int off, final int expect) {
        // Returns fewer than expect bytes only when the stream ends first, and 0 when expect is 0
        // or less. Each read asks for at most 32K and is followed by a 300 ms pause. For 102400
        // bytes that is reads of 32768, 32768, 32768 and 4096, with 1.2 s of pauses in all.
        try {
            int nRet = 0;
            while (nRet < expect) {
                int len = expect - nRet;
                if (len > 32 * 1024) {
                    len = 32 * 1024;
                }
                int n = in.read(b, off, len);
                if (n < 0) {
                    break;
                }
                // update the reading range. 
                nRet += n;
                off  += n;
                Thread.sleep(300);
            }
            return nRet;
        } catch (final Throwable ex) {
            // Rethrows the original throwable unchecked, so IOException and InterruptedException
            // escape without being declared.
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Cancel the current operation.
     */
    public void cancel() {
        // set cancelled flag to true
        this.cancelled = true;
        // shut down the stream transferring callback
        if (this.callback != null) {
            // The flag is set first, so loops that test cancelled stop even if the callback cancel
            // fails.
            this.callback.cancel();
        }
    }
    
    /**
     * Initialize the communication.
     */
    public void setup(final byte[] buffer, final ConnectionInfo request, final RequestInfo config, 
            final TraceLogger trace, final RequestHandler handler, 
            final CommManager session, final ModuleNotifier module, 
            final long r, final StreamTransfer callback, final DataFactory codecFactory) {
        // reset the cancelled flag for this connection
        this.cancelled = false;
        
        // initialize the fields of inner
        this.buffer  = buffer;
        this.request = request;
        this.config  = config;
        this.trace   = trace;
        this.handler = handler;
        this.session = session;
        this.module  = module;
        this.callback = callback;
        // codec factory for reading the data payload
        this.codecFactory = codecFactory;
    }
    
    /**
     * Decode a compressed payload through the codec factory.
     */
    protected final byte[] decompress(final byte[] buf) {
        InputStream in = null;
        ByteArrayOutputStream ds = null;
        ByteSource ds2 = null;
        try {
            final byte[] temp = new byte[2048];
            ds = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(buf);
            ds2 = this.codecFactory.openReader(in);
            // Stops at the first read that returns 0 or less.
            for (int n = 0; (n = ds2.read(temp)) > 0 ;) {
                ds.write(temp, 0, n);
            }
            return ds.toByteArray();
        } catch (final Throwable ex) {
            // Only the message is kept. The cause and its stack trace are dropped.
            throw sneakyThrow(new Exception(ex.getMessage()));    
        } finally {
            if (ds2 != null) {
                try {ds2.close();} catch (final Throwable e) {}
            }
            if (in  != null) {
                try {in.close();} catch (final Throwable e) {}
            }
            if (ds != null) {
                try {ds.close();} catch (final Exception e) {}
            }
        }
    }
    
    /**
     * Decode exactly the given length of data from the payload through the codec factory.
     */
    protected final byte[] readExact(final byte[] buf, final int length) {
        // the result array new allocated and with the exact specified length
        final byte[] result = new byte[length];
        ByteArrayInputStream ds = null;
        ByteSource ds2 = null;
        try {
            ds = new ByteArrayInputStream(buf);
            ds2 = this.codecFactory.openReader(ds);
            // The result always has the requested length. If the stream ends early, the remaining
            // bytes stay zero.
            for (int n = 0, off = 0; (off < length) && ((n = ds2.read(result, off, length - off)) >= 0); ) {
                off += n;
            }
        } catch (final Throwable ex) {
            throw sneakyThrow(new Exception(ex.getMessage()));    
        } finally {
            if (ds2 != null) {
                try {ds2.close();} catch (final Throwable ex) {}
            }
            try {ds.close();} catch (final Throwable ex) {}
        }
        return result;
    }
    
    /**
     * Establish the connection
     */
    public abstract void connect() throws IOException;
    
    /**
     * Parse gateway response for zero if succeed, otherwise for error code.
     */
    public abstract byte readResponse(boolean retry) throws IOException, InterruptedException;
    
    /**
     * Terminate the connection.
     */
    public synchronized void close() {
        // Each stream is closed on its own and failures are ignored. The fields are nulled in
        // finally, so a second close does nothing.
        try {
            if (this.output != null) {
                this.output.close();
            }
        } catch (final Exception ex) {
            
        } finally {
            this.output = null;
        }
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (final Exception ex) {
            
        } finally {
            this.input = null;
        }
    }
    
    /**
     * Rethrow the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as is. The return type only lets
        // callers write "throw sneakyThrow(ex)".
        throw (T) thrown;
    }
    
}
