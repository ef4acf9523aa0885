/*
 * Sends the startup request and loads the account data it returns. send wraps the last-update
 * timestamp in a request, and buildRequest writes the client identity, the revision values and
 * optional extra buffers. parseResponse dispatches each returned item by its first long to the
 * favorites store, then flushes that store once after all items are loaded.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.StartupProxy;

/**
 * The class is used to handle Startup protocol.
 * 
 */
public final class StartupServerProxy extends AbstractProxy implements StartupProxy {
	
	public StartupServerProxy(ConnectionInfo connectionInfo, CommManager commManager, 
			 								  DataFactory dataFactory, ServerListener serverListener) {
		super(connectionInfo, commManager, dataFactory, serverListener);
	}
	
	/**
	 * Parses the response data getting from server, with protocol name 'Startup', and stores
	 * the returned entries into memory.
	 */
	@Override
	protected final int parseResponse(DataBuffer responseData, int httpStatus) {
		if ("Startup".equals(responseData.readString(0))) {
			// Needs status 0 and at least two children; a reply with a single child is ignored
			// entirely and nothing is flushed.
			if (status == 0 && responseData.getChildCount() > 1) {
				int size = responseData.getChildCount();
				for (int i = 0; i < size; i++) {
					DataBuffer item = responseData.getChild(i);
					// Children without any long are skipped, as are types other than 109, 110,
					// 111, 112, 114 and 115.
					if(item.longCount() > 0){
						int dataType = (int) item.readLong(0);
						
						if (dataType == 109) {
							ServerProxyRegistry.getInstance().getFavorites().loadBasicInfo(item);
						}
						else if (dataType == 110) {
							ServerProxyRegistry.getInstance().getFavorites().loadVerification(item);
						}
						else if (dataType == 111) {
							// Points are the long in slot 1 of a type-111 slice.
							int type = (int) item.readLong(1);
							ServerProxyRegistry.getInstance().getFavorites().points = type;
						}
						else if (dataType == 112) {
							ServerProxyRegistry.getInstance().getFavorites().loadProfile(item);
						}
						else if(dataType == 114){
							ServerProxyRegistry.getInstance().getFavorites().loadAvatar(item);
						}
						else if (dataType == 115) {
							ServerProxyRegistry.getInstance().getFavorites().loadUserName(item);
						}
					}
				}
	             // flush runs once after every item has been loaded, not once per item.
	             ServerProxyRegistry.getInstance().getFavorites().flush();
			}
		}
		return status;
	}
	
	@Override
	public final void send(long timestamp) {
		ServerRequest request = new ServerRequest("Startup", this);
		request.params = new Vector();
		// Boxed as a Long because buildRequest unboxes element 0 as a Long.
		request.params.addElement(new Long(timestamp));

		sendRequest(1, createRequestData(request).toByteArray(), this, false,
				request.name);
	}
	
	@Override
	protected final void buildRequest(DataBuffer header, DataBuffer body, ServerRequest request) {
		String action = request.name;
		if ("Startup".equals(action)) {
			if (request.params != null && request.params.size() > 0) {
				// Unboxing throws NullPointerException if element 0 is null and ClassCastException
				// if it is not a Long.
				long lastUpdate = (Long)request.params.elementAt(0);
				// Body layout: five strings (locale, location name, device id, session token,
				// account id), then the longs 0, lastUpdate, revision and update time, then the
				// extra header and footer when present. No default is put in place of a null
				// string here.
				body.writeString(ServerProxyRegistry.getInstance().getRoute().locale);
	        	body.writeString(ServerProxyRegistry.getInstance().getLocation().name);
	            body.writeString(ServerProxyRegistry.getInstance().getAudio().getDeviceId());
	            body.writeString(ServerProxyRegistry.getInstance().getAudio().getSessionToken());
	            String userId = ServerProxyRegistry.getInstance().getAudio().getAccountId();
	            body.writeString(userId);
	            body.writeLong(0L);
				body.writeLong(lastUpdate);
				long currentUpdate = ServerProxyRegistry.getInstance().getAudio().getRevision();
				body.writeLong(currentUpdate);
				long currentTime = ServerProxyRegistry.getInstance().getAudio().getUpdateTime();
				body.writeLong(currentTime);
				
				DataBuffer optionData = ServerProxyRegistry.getInstance().getAudio().getExtraHeader();
	            if (optionData != null) {
	                body.appendChild(optionData);
	            }
	            DataBuffer profileData = ServerProxyRegistry.getInstance().getAudio().getExtraFooter();
	            if (profileData != null) {
	                body.appendChild(profileData);
	            }
			}
			else {
				throw new IllegalArgumentException("request params is null or size is wrong.");
			}
		}
	}
	
}
