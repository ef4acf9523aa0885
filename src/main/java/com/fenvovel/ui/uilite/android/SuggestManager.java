/*
 * A single instance links one suggestion request object, created with the "AutoSuggestList" host,
 * to whichever DataLoadListener last asked for suggestions. requestSuggestions cancels the running
 * request, starts a new one and records the listener. A response passes the request's result
 * buffer to that listener. An error or a progress callback reports a failed load and then drops
 * the listener, while a successful response keeps it.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.ui.uilite.DataLoadListener;
import com.fenvovel.ui.uilite.KeyValueListener;

public final class SuggestManager implements ServerListener {
    /**
     * Created when the class loads, so BaseApplication must be ready before SuggestManager is
     * first used.
     */
    private static SuggestManager instance = new SuggestManager();
    private KeyValueListener service = null;
    private DataLoadListener listener = null;

    private SuggestManager() {
        service = BaseApplication.getInstance().getServerProxyFactory().createWidgetRequest(
            BaseApplication.getInstance().getServiceLocator().createHostByAction("AutoSuggestList"),
            BaseApplication.getInstance().getCommManager(),
            BaseApplication.getInstance().getHandsetLocator(),
            this);
    }

    public static SuggestManager getInstance() {
        return instance;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void onStatus(ServerRequest request, byte cmd, byte status) {
    }

    @Override
    public final void onResponse(ServerRequest request, int status) {
        // Only a request that is a KeyValueListener supplies a buffer. The listener is kept, so a
        // later response also reaches it.
        if (request != null && (request instanceof KeyValueListener)) {
            DataBuffer result = ((KeyValueListener) request).getResultBuffer();
            if (null != listener)
                listener.onDataLoaded(result, true);
        }
    }

    @Override
    public final void onProgress(ServerRequest request, int current, int total) {
        // A progress callback is reported as a failed load, and the listener is then dropped.
        if (null != listener)
            listener.onDataLoaded(null, false);
        listener = null;
    }

    public final void clearListener(DataLoadListener listener) {
        // Clears the current listener whichever listener is passed.
        this.listener = null;
    }

    public final void setListener(DataLoadListener listener) {
        this.listener = listener;
    }

    public final void requestSuggestions(String key, String source, DataLoadListener listener) {
        if (null != service) {
            // The earlier request is cancelled before the new one starts; the listener is recorded
            // after the send call returns.
            service.cancel();
            service.onPairReceived(key, source);
            this.listener = listener;
        }
    }

    @Override
    public final void onError(ServerRequest request, int status) {
        if (null != listener)
            listener.onDataLoaded(null, false);
        listener = null;
    }

    public final void cancel() {
        // Cancelling leaves the listener in place.
        if (null != service)
            service.cancel();
    }
}
