/*
 * Collects log messages in memory in a single shared instance and sends them in one batch. Both
 * log methods append to a Vector capped at 1000 entries; flush builds a request through the
 * application's server-proxy factory, hands the Vector to sendLog and then empties it. The
 * ServerListener callbacks are empty, so nothing here reacts to the result of a send.
 */
package com.fenvovel.log;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.trace.TraceLogger;

import java.util.Vector;

public final class DsrLogger implements ServerListener, TraceLogger {
    public static DsrLogger getInstance() {
        return instance;
    }

    private DsrLogger() {
        pending = new Vector();
    }

    /**
     * Once maxEntries is reached, further messages are dropped until flush empties the list.
     */
    private void append(final String log) {
        if (pending.size() < maxEntries) {
            pending.addElement(log);
        }
    }

    @Override
    public final boolean isActive() {
        return BaseApplication.getInstance().setEnabled(false);
    }

    @Override
    public final void onStatus(final ServerRequest request, final byte status, final byte state) {
    }

    @Override
    public final void onResponse(final ServerRequest request, final int responseId) {
    }

    @Override
    public final void onProgress(final ServerRequest request, final int bytesTransferred, final int totalBytes) {
    }

    public final void log(final String message) {
        append(message);
    }

    @Override
    public final void log(final String message, final byte level) {
        append(message);
    }

    @Override
    public final void onError(final ServerRequest request, final int errorCode) {
    }

    public final void flush() {
        for (int i = 0; i < pending.size(); ++i) {
        }
        final BaseApplication app = BaseApplication.getInstance();
        app.getServerProxyFactory().createFavoriteRequest(
            BaseApplication.getServiceLocator().createHostByAction("Logging_This_is_a_fake_type_only_for_DSR_log"), app.getCommManager(),
            app.getDataFactory(), this).sendLog(pending);
        // The same Vector object is kept and emptied right after sendLog returns.
        pending.removeAllElements();
    }

    private Vector pending;

    private static DsrLogger instance;
    /**
     * Upper limit on buffered messages, 1000.
     */
    private static int maxEntries;

    static {
        instance = new DsrLogger();
        maxEntries = 1000;
    }
}
