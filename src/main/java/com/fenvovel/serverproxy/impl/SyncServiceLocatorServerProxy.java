/*
 * Fetches service locator data and applies it. sendRequest sends a request whose body is only the
 * profile id. parseResponse loads each type-102 item into the thread factory's service locator and
 * saves it in the location store. It then points the navigation service API at the URL of the host
 * built for the SyncResource action.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.StatusProxy;

public final class SyncServiceLocatorServerProxy extends AbstractProxy implements StatusProxy {	
    public SyncServiceLocatorServerProxy(final ConnectionInfo connectionInfo,
            final CommManager  commManager,
            final DataFactory  dataFactory,
            final ServerListener serverListener) {
        super(connectionInfo, commManager, dataFactory, serverListener);
    }

    @Override
    protected final int parseResponse(DataBuffer buffer, int statusCode) {
    	// Only status code 1 is handled, and only when the thread factory offers a service locator.
    	if (statusCode == 1) {
	        if(threadFactory != null && threadFactory.getServiceLocator() != null){
	        	int size = buffer.getChildCount();
	        	for (int i = 0; i < size; i++) {
	        		DataBuffer item = buffer.getChild(i);
	        		// Every child must have a long in slot 0; items of other types are skipped.
	        		int requestType = (int) item.readLong(0);
	        		if (requestType == 102) {
						threadFactory.getServiceLocator().loadServiceLocatorInfo(item);
						ServerProxyRegistry.getInstance().getLocation().saveRecord(item);
						BaseApplication.getInstance();
						ConnectionInfo syncResource = BaseApplication.getServiceLocator().createHostByAction("SyncResource");
						// The locator is left unchanged when no host or no URL results.
						if(syncResource != null){
							String navServer = syncResource.toUrl();
			            	if(navServer != null){
			            		BaseApplication.getInstance().getNavServiceApi().setLocator(navServer);
			            	}
		            	}
					}
	        	}
	        }
    	}
        return status;
    }

    @Override
    public final void sendRequest() {
        ServerRequest request = new ServerRequest("SyncServiceLocator", this);
        // The timeout is 60000, against 120000 for the resource sync request.
        this.sendRequestWithTimeout(1, createRequestData(request).toByteArray(), 
        											this, false, request.name, 60000);
    }
    
    @Override
    protected final void buildRequest(final DataBuffer header, final DataBuffer body, final ServerRequest request) {
    	// body: profileId
    	String profileId = ServerProxyRegistry.getInstance().getLocation().name;
    	// Written as it is, with no default for a null profile id.
    	body.writeString(profileId);
    }

    @Override
    public final void setLocator(String name) {
        // Stored in the inherited message field; nothing in this class reads it.
        this.message = name;
    }
}
