/*
 * Adapts AbstractCommService to HttpURLConnection. receive builds a POST connection from four
 * address attributes, and the stream getters, writeTo and available expose that connection's
 * streams, response code and content length to the worker loop. transfer and closeStream release
 * the connection after each exchange. Every hook casts the object returned by receive, so it must
 * be an HttpURLConnection.
 */
package com.fenvovel.sdk.impl.map.comm;

import com.fenvovel.data.android.TxNodeFactory;
import com.fenvovel.sdk.framework.comm.CommListener;
import com.fenvovel.thread.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpCommChannel extends AbstractCommService {
    /**
     * Create a new HTTP map comm.
     */
    public HttpCommChannel(int threads, int timeout) {
        super(threads, TxNodeFactory.getInstance(), ThreadManager.getInstance(), false, timeout);
    }

    @Override
    protected final InputStream openInputStream(Object conn) throws IOException {
        return ((HttpURLConnection) conn).getInputStream();
    }

    /**
     * Closes the streams and disconnects the connection, if any.
     */
    @Override
    protected final void transfer(Object conn, OutputStream output, InputStream input) {
        // Each close is attempted separately and its failure ignored, so one failing stream does
        // not keep the other stream or the connection open.
        try {
            if (input != null) {
                input.close();
            }
        } catch (Throwable t) {
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Throwable t) {
        }
        // A null conn, which the worker passes while tracking, leaves the connection
        // undisconnected.
        if (conn != null) {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            if (httpConn != null) {
                try {
                    httpConn.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final OutputStream openOutputStream(Object conn) throws IOException {
        return ((HttpURLConnection) conn).getOutputStream();
    }

    @Override
    protected final int writeTo(Object conn) throws IOException {
        return ((HttpURLConnection) conn).getResponseCode();
    }

    @Override
    protected final int available(Object conn) {
        // getContentLength returns -1 when the length is unknown, which makes the worker read the
        // stream to its end.
        return ((HttpURLConnection) conn).getContentLength();
    }

    /**
     * Opens a POST connection to the configured server.
     */
    @Override
    protected final Object receive() throws IOException {
        String domain = getAttribute(CommListener.STATE_IDLE).toString();
        Object port = getAttribute(CommListener.STATE_CONNECTING);
        int tmp = 0;
        // The port may be an Integer or a String; Integer.parseInt throws NumberFormatException
        // for non-numeric text.
        if (port instanceof Integer) {
            tmp = ((Integer) port).intValue();
        } else {
            tmp = Integer.parseInt((String) port);
        }

        port = tmp;
        String appName = getAttribute(CommListener.STATE_CONNECTED).toString();
        String servlet = getAttribute(CommListener.STATE_ERROR).toString();
        String url = "http://" + domain + ":" + port + "/" + appName + "/" + servlet + ";?flag=1";

        HttpURLConnection conn = null;
        // Spaces are replaced with %20 before the URL is built; no other characters are escaped.
        url = url.replaceAll(" ", "%20");
        URL u = new URL(url);

        conn = (HttpURLConnection) u.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");

        conn.setDoInput(true);
        conn.setDoOutput(true);

        // These two headers are sent only when their system properties are set, while isTnApp is
        // sent on every request.
        String debug = System.getProperty("com.fenvovel.app.android.debug.ptn");
        if (debug != null) {
            conn.setRequestProperty("msisdn", debug);
        }
        conn.setRequestProperty("isTnApp", "true");

        String subscriberId = System.getProperty("com.fenvovel.app.android.bell.subid");
        if (subscriberId != null) {
            conn.setRequestProperty("x-up-subno", subscriberId);
        }

        return conn;
    }

    /**
     * Drains and closes the error stream of the connection.
     */
    @Override
    protected final void closeStream(Object conn) throws IOException {
        if (conn != null) {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // getErrorStream returns null when there is no error response; otherwise the stream is
            // read to its end and closed.
            InputStream input = httpConn.getErrorStream();
            if (input != null) {
                byte[] buffer = new byte[1024];
                while (input.read(buffer) > 0) {
                }
                input.close();
            }
        }
    }

}
