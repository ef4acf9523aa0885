/*
 * Requests map tile data from the server and keeps the last result list. fetchRoutes sends a Map
 * request through the shared ByteSource. fetchByIds builds its own Map payload with one [2, id,
 * version] child per tile and sends it directly, so buildRequest is not used here and throws if
 * reached. parseResponse replaces mapTiles on success, and getResults returns it.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.ServerListener;

public final class TileProxy extends AbstractProxy implements RouteListRequest {
	private Vector mapTiles = new Vector();
	private ByteSource requestSender;
	
	public TileProxy(ConnectionInfo connectionInfo, CommManager commManager, DataFactory dataFactory, ByteSource requestSender, ServerListener listener) {
		super(connectionInfo, commManager, dataFactory, listener);
		this.requestSender = requestSender;
	}
	
	@Override
	protected final int parseResponse(DataBuffer out, int status) {
		// On a non-zero status, mapTiles keeps the previous list. On success it is replaced, with
		// an empty list when out is null or is not a Map reply (the name is compared ignoring
		// case).
		if (this.status == 0) {
     		Vector ret = new Vector();
     		DataBuffer curResp = null;
     		if (out != null) {
         		if ("Map".equalsIgnoreCase(out.readString(0))) {
	         		for (int i = 0; i < out.getChildCount(); i++) {
		     			curResp = out.getChild(i);
		     			ret.addElement(curResp);
		     		}
         		}
     		}
     		mapTiles = ret;
		}
		
		return this.status;
	}
	
	@Override
	public final int fetchRoutes(boolean haveUserSettings, int mapVersion) {
		sendRequestToServer("Map", mapVersion, requestSender, this, commConfig, false, null, (byte)0);
		return 0;
	}
	
	@Override
	public final int fetchByIds(long[] tileIds, long[] tileVersions) {
		// Returns -1 for null or mismatched arrays; otherwise it sends and returns 0 without
		// waiting. Ids {5, 9} with versions {1, 3} give children [2, 5, 1] and [2, 9, 3].
		if (tileIds == null || tileVersions == null ||tileIds.length != tileVersions.length)
			return -1;
		
		DataBuffer[] tileIdAndVersion = new DataBuffer[tileIds.length];
		for (int i = 0; i < tileIds.length; i++) {
			long id = tileIds[i];
			long version = tileVersions[i];
			
			DataBuffer buff = dataFactory.getBuffer();
			buff.writeLong(2L);
			buff.writeLong(id);
			buff.writeLong(version);
			tileIdAndVersion[i] = buff;
		}
		
		DataBuffer out = dataFactory.getBuffer();
		out.writeString("Map");
		for (int i = 0; i < tileIdAndVersion.length; i++)
			out.appendChild(tileIdAndVersion[i]);
		
		DataBuffer uIdRegion = dataFactory.getBuffer();
		uIdRegion.appendChild(out);
		// The Map buffer is wrapped as the first child of uIdRegion before appendProfile adds to
		// it.
		this.appendProfile(uIdRegion);
		
		byte[] raw = uIdRegion.toByteArray();
		sendRequest(0, raw, this, false, "Map");
		
		return 0;
	}
	
	@Override
	public final Vector getResults() {
		return mapTiles;
	}
	
	@Override
	protected final void buildRequest(DataBuffer uid, DataBuffer in, ServerRequest request) {
		throw new IllegalArgumentException("doesn't support at TileProxy.");
	}
}
