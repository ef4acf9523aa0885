package com.fenvovel.comm.android;

import com.fenvovel.comm.AbstractBinaryReceiver;
import com.fenvovel.framework.data.BitOps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP POST communication. The request is posted to the gateway and the response is read
 * through the stream transfer callback, as a frame or as a stream of chunks.
 *
 */
public final class HttpPostComm extends AbstractBinaryReceiver {
    
    /**
     * The raw http receiver.
     */
    public HttpPostComm() {
        super();
    }
    
    /**
     * Establish the communication.
     */
    @Override
    public final void connect() {
        // do nothing for stream connection
    }
    
    /**
     * Read up to the given length of chunk data, in pieces of at most 32K, so that the
     * buffer only grows with the data actually received.
     * @return the bytes read; shorter than length if the stream ended early
     */
    private static byte[] readChunk(final InputStream in, final int length) {
        // The piece buffer is at most 32K. For a length of 100000 the reads are 32768, 32768,
        // 32768 and 1696. The output grows only by bytes actually received.
        final int pieceSize = Math.min(length, 32 * 1024);
        final ByteArrayOutputStream out = new ByteArrayOutputStream(pieceSize);
        final byte[] piece = new byte[pieceSize];
        int remaining = length;
        while (remaining > 0) {
            final int want = Math.min(remaining, piece.length);
            final int n = readFully(in, piece, 0, want);
            if (n > 0) {
                out.write(piece, 0, n);
            }
            // A short read means the stream ended. The shorter array is returned, and the caller
            // compares its length.
            if (n < want) {
                break;
            }
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    /**
     * Read the chunked response stream and hand each chunk to the handler.
     * @return true when the terminating chunk was read; false if cancelled
     */
    private boolean readStreamingChunks(final InputStream in) {
        // The byte order of the length and code fields comes from the session's BitOps.
        final BitOps bo = this.session.dataFactory.getBitOps();
        final byte[] header = new byte[4];
        int nRet = -1;
        int length = 0;
        int code = 0;
        for (;;) {
            // read chunk length
            nRet = readFully(in, header, 0, 4);
            if (nRet != header.length) {
                throw new RuntimeException("read http streaming :: chunk length error [nRet = " + nRet + "]");
            }
            // Each chunk starts with a 4-byte length covering the 4-byte code plus the payload. A
            // length of 104 means a code and 100 payload bytes. A length of zero or less ends the
            // stream.
            length = bo.readInt(header, 0);
            // end of chunk
            if (length <= 0) {
                break;
            }
            // read chunk response code
            nRet = readFully(in, header, 0, 4);
            if (nRet != header.length) {
                throw new RuntimeException("read http streaming :: chunk response code error [nRet = " + nRet + "]");
            }
            // Removes the code's own 4 bytes from the length to leave the payload size.
            length -= 4;
            if (length < 0) {
                throw new RuntimeException("read http streaming :: chunk length error [length = " + length + "]");
            }
            // read chunk response
            code = bo.readInt(header, 0);
            // plain (983276845) or compressed (983276846) chunk
            if (code != 983276845 && code != 983276846) {
                throw new RuntimeException("chunk response code is wrong :: " + code);
            }
            final byte[] temp = readChunk(in, length);
            nRet = temp.length;
            if (nRet != length) {
                throw new RuntimeException("read http streaming chunk data failed [nRet = " + nRet + "]");
            }
            final byte[] result = code == 983276846 ? this.decompress(temp) : temp;
            // Cancellation is checked after a chunk is read and before it is handed on, so a chunk
            // read after cancel is dropped.
            if (this.cancelled) {
                return false;
            }
            // pass the chunk on to the handler
            this.config.setPayload(result);
            this.handler.enqueue(this.config, true);
        }
        return true;
    }
    
    /**
     * Post the request and read the response.
     * @return 0 on success, 1 if cancelled or the connection failed, 4 if the response
     *         could not be read, 12 on an authentication error
     */
    @Override
    public final byte readResponse(final boolean retry) throws IOException, InterruptedException {
        HttpURLConnection con = null;
        // Starts at 1, so a cancel seen at any checkpoint before a response is read returns 1.
        byte nRet = 1;
        try {
            if (!this.cancelled) {
                String url = this.request.toUrl();
                Object requestBytes = null;
                if (this.callback != null) {
                    // serialize the request through the transfer callback
                    this.output = new ByteArrayOutputStream();
                    // With a callback, the request is serialized into memory and replaces buffer,
                    // which is then posted as the body.
                    this.callback.send(this.config, this.output);
                    // extract the byte array
                    requestBytes = ((ByteArrayOutputStream)this.output).toByteArray();
                    this.buffer = (byte[])requestBytes;
                }
                if (!this.cancelled) {
                    // replace any space character with %20
                    url = url.replaceAll(" ", "%20");
                    final URL sbmurl = new URL(url);
                    if(sbmurl.getProtocol().equals("https")) {
                        con = (HttpsURLConnection) sbmurl.openConnection();
                    }else {
                        con = (HttpURLConnection) sbmurl.openConnection();
                    }
                    // set connection setting
                    con.setConnectTimeout(30 * 1000);
                    con.setReadTimeout(20 * 1000);
                    // publish open progress
                    this.reportProgress((byte) 1, 100);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    // request header setting
                    final String phonenumber = System.getProperty("com.fenvovel.app.android.debug.ptn");
                    if (phonenumber != null) {
                        con.setRequestProperty("msisdn",    phonenumber);
                    }
                    con.setRequestProperty("isTnApp",    "true");
                    final String subid = System.getProperty("com.fenvovel.app.android.bell.subid");
                    if (subid != null) {
                        // subscriber id header
                        con.setRequestProperty("x-up-subno", subid);
                    }
                    if (!this.cancelled) {
                        // send the request body
                        this.output = con.getOutputStream();
                        this.output.write(this.buffer, 0, this.buffer.length);
                        // publish sent progress
                        this.reportProgress((byte) 2, 100);
                        if (!this.cancelled) {
                            int respCode = con.getResponseCode();
                            // A content length of -1 means unknown. Without a callback, -1 selects
                            // chunk streaming and any other value selects a single frame of that
                            // length.
                            int avail = con.getContentLength();
                            // check server error
                            if (respCode == 407 || respCode == 401) {
                                nRet = 12;
                                return nRet;
                            } else if (respCode != 200) {
                                nRet = 1;
                                return nRet;
                            }
                            this.input = con.getInputStream();
                            // reset the response type
                            this.config.setType((byte) 0);
                            // read the response
                            final boolean received = this.callback != null ? this.callback.receive(this.config, this.input, avail, retry) : 
                                avail >= 0 ? this.readFrame(this.input, avail) : this.readStreamingChunks(this.input);
                            // 0 on success, 4 on failure
                            nRet = received ? (byte) 0 : (byte) 4;
                            // publish completed progress
                            this.reportProgress((byte) 4, 100);
                        }
                    }
                }
            }
            return nRet;
        } catch (final Exception ex) {
            throw ex;
        } finally {
            // close the conn
            try {
                // Streams and the connection are released here on every path, so close() has
                // nothing left to do.
                if (this.input != null) {
                    this.input.close();
                    this.input = null;
                }
            } catch (final Exception e) {
            }
            try {
                if (this.output != null) {
                    this.output.close();
                    this.output = null;
                }
            } catch (final Exception ie) {
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (final Exception e) {
                }
            }
        }
    }
    
    /**
     * Terminate the connection.
     */
    @Override
    public final void close() {
        
    }
    
}
