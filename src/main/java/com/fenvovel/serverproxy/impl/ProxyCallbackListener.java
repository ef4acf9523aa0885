/*
 * Lets a NavigationProxy decide what follows a server reply. A response under network priority 14
 * or 10 sends the proxy's held profile request once. Any other outcome asks the proxy to schedule
 * a retry.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.serverproxy.ServerProxyRegistry;

final class ProxyCallbackListener implements ServerListener {
    private NavigationProxy proxy;

    ProxyCallbackListener(NavigationProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void onStatus(ServerRequest req, byte statusCode, byte percentage) { }

    @Override
    public final void onResponse(ServerRequest req, int statusCode) {
    	int networkType = ServerProxyRegistry.getInstance().getAddress().getPriority();
    	boolean wifiAccount = (networkType == 14) || (networkType == 10);
        if (!wifiAccount) {
        	proxy.scheduleRetry();
        }
        else if (proxy.pendingRequest != null){
            // sendRequest rewrites the held request before it is sent with a 90000 timeout.
            // pendingRequest is then cleared so that a later response does not send it again.
            proxy.pendingRequest.sendRequest();
            proxy.sendRequestWithModule(proxy.pendingRequest.type, proxy.pendingRequest.request.toByteArray(), proxy,
            								false, proxy.pendingRequest.name,
            								proxy.pendingRequest.module, 90000);
            proxy.pendingRequest = null;
        }
    }

    /**
     * A progress report schedules a retry just as an error does.
     */
    @Override
    public final void onProgress(ServerRequest req, int recvBytes, int totalBytes) {
    	proxy.scheduleRetry();
    }

    @Override
    public final void onError(ServerRequest req, int errorCode) {
    	proxy.scheduleRetry();
    }
}
