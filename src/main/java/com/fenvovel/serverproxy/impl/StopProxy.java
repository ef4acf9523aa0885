/*
 * Synchronizes stops, addresses and address items between the local address cache and the server,
 * and also handles the CacheCities and FetchAllStops requests. buildSyncRequest sorts local
 * entries by status and cache entries by flag into three tagged groups (112, 164, 111), each
 * carrying the sync version, and buildRequest appends them as the SyncNewStops body. A
 * SyncNewStops reply is read into the eight member vectors, which are cleared first, then applied
 * to addressCache and synced. FetchAllStops replies go through applyStopChanges instead.
 * syncVersionA and syncVersionB hold the last versions read from replies.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressFactory;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.TripRecorder;
import com.fenvovel.serverproxy.wrapper.StopStore;

public final class StopProxy extends AbstractProxy implements TripRecorder {
	private AddressStore addressCache;
	private AddressFactory addressFactory;
	private PoiSource poiFactory;
	private StopsManager stopFactory;
	
	/**
	 * These eight vectors are working storage for one SyncNewStops reply. parseResponse empties
	 * them before reading, so they only hold the latest reply's entries.
	 */
	private Vector pois = new Vector();
	private Vector poiChanges = new Vector();
	private Vector poiDeletes = new Vector();
	
	private Vector stopsChanged = new Vector();
	private Vector stopsNew = new Vector();
	
	private Vector stopsUpdated = new Vector();
	private Vector stopsDeleted = new Vector();
	private Vector stopsRemoved = new Vector();
	
	/**
	 * Last versions reported by the server: A comes from group 111 or 52, and B from group 112 or
	 * 27.
	 */
	private long syncVersionA;
	private long syncVersionB;
	
	public StopProxy(ConnectionInfo connectionInfo, CommManager commManager, DataFactory dataFactory, AddressStore addressCache
			, AddressFactory addressFactory, PoiSource poiFactory, StopsManager stopFactory, ServerListener listener) {
		super(connectionInfo, commManager, dataFactory, listener);
		this.addressCache = addressCache;
		this.addressFactory = addressFactory;
		this.poiFactory = poiFactory;
		this.stopFactory = stopFactory;
	}
	
	/**
	 * Turns every child of in into an Address and appends it. A null or childless buffer adds
	 * nothing.
	 */
	private void readStops(Vector stopsInfo, DataBuffer in) {
		if (in == null || in.getChildCount() <= 0)
			return;
		
		for (int i = 0; i < in.getChildCount(); i++)
			stopsInfo.addElement(addressFactory.createAddress(in.getChild(i), poiFactory, stopFactory));
	}
	
	/**
	 * Writes one group child tagged type, with one sub-buffer per AddressKey in vector order. A
	 * null or empty vector writes no group at all, so an empty tag is never sent.
	 */
	private void writeStops(Vector stops, DataBuffer out, int type) {
		if (stops == null || stops.size() <= 0)
			return;
		
		DataBuffer buff = dataFactory.getBuffer();
		out.appendChild(buff);
		buff.writeLong(type);
		for (int i = 0; i < stops.size(); i++) {
			DataBuffer sub = dataFactory.getBuffer();
			((AddressKey)stops.elementAt(i)).save(sub);
			buff.appendChild(sub);
		}
	}
	
	/**
	 * Status 1 (new) goes to add, 3 (changed, FavoriteEditor) to remove and 2 (deleted,
	 * FavAndRecentFlow2) to update; any other status is dropped. Walking backwards leaves each
	 * output vector in reverse order of entries.
	 */
	private static void splitByType(Vector entries, Vector add, Vector remove, Vector update) {
		for(int i = entries.size() - 1; i >= 0; i--) {
			Address source = (Address) entries.elementAt(i);
			if (source.getStatus() == 1)
				add.addElement(source);
			else if (source.getStatus() == 3)
				remove.addElement(source);
			else if (source.getStatus() == 2)
				update.addElement(source);
		}
	}

	/**
	 * Applies a FetchAllStops reply. 273 and 274 set the weather origin and destination. 27 and 52
	 * carry records tagged 199 (full addresses) or 195 (address items), which are added to
	 * addressCache with their status or flag reset to 0. The cache sync and weather commit run
	 * once after all children, and only when the reply has at least one child.
	 */
	private void applyStopChanges(DataBuffer out) {
		if (out.getChildCount() > 0) {
			for (int i = 0; i < out.getChildCount(); i++) {
			DataBuffer curResp = out.getChild(i);
				if (curResp != null) {
					int type = (int)curResp.readLong(0);
					
					switch(type) {
						case 273:
							if (curResp.getChildCount() > 0) {
								DataBuffer data = curResp.getChild(0);
								Stop stop = stopFactory.createStop(data);
								ServerProxyRegistry.getInstance().getWeather().setOrigin(stop);
							}
							break;
						case 274:
							if (curResp.getChildCount() > 0) {
								DataBuffer data = curResp.getChild(0);
								Stop stop = stopFactory.createStop(data);
								ServerProxyRegistry.getInstance().getWeather().setDestination(stop);
							}
							break;
							
						case 27:
						case 52:
							for (int j = 0; j < curResp.getChildCount(); j++) {
								DataBuffer curData = curResp.getChild(j);
								Address address = null;
								switch((int)curData.readLong(0)) {
									case 199:
										address = addressFactory.createAddress(curData, poiFactory, stopFactory);
										// The timestamp read before addAddress is written back
										// after it, so the cached address ends with the value it
										// was created with, whatever addAddress does.
										long timeStamp = address.getTimestamp();
										addressCache.addAddress(address);
										address.setTimestamp(timeStamp);
										address.setStatus(0);
										break;
									case 195:
										AddressKey curAddress = addressFactory.createAddressItem(curData);
										// Same pattern for the item key, which is restored after
										// addItem.
										long oldKey = curAddress.getKey();
										addressCache.addItem(curAddress);
										curAddress.setKey(oldKey);
										curAddress.setFlag((byte) 0);
										break;
								}
							}
							break;
					}
					
					// Version is read from index 1 only when longCount() is at least 2; otherwise 0
					// is stored.
					long version = 0;
					if (curResp.longCount() >= 2)
						version = curResp.readLong(1);
					
					// Children of other types still read a version but do not store it.
					if (type == 52) {
						syncVersionA = version;
						ServerProxyRegistry.getInstance().getWeather().setTime(true, syncVersionA);
					} else if (type == 27) {
						syncVersionB = version;
						ServerProxyRegistry.getInstance().getWeather().setTime(false, syncVersionB);
					}
				}
			}
			addressCache.sync();
			ServerProxyRegistry.getInstance().getWeather().commit();
		}
	}
	
	/**
	 * Works like readStops, but builds AddressKey items with createAddressItem.
	 */
	private void readAddresses(Vector infos, DataBuffer in) {
		if (in == null || in.getChildCount() <= 0)
			return;
		
		for(int i = 0; i < in.getChildCount(); i++) {
			AddressKey address = addressFactory.createAddressItem(in.getChild(i));
			infos.addElement(address);
		}
	}
	
	/**
	 * Mirrors writeStops for Address entries, which save through the data factory.
	 */
	private void writeAddresses(Vector entries, DataBuffer out, int tid) {
		if (entries == null || entries.size() <= 0)
			return;
		
		DataBuffer buffer = dataFactory.getBuffer();
		out.appendChild(buffer);
		buffer.writeLong(tid);
		for (int i = 0; i < entries.size(); i++) {
			DataBuffer sub = dataFactory.getBuffer();
			((Address)entries.elementAt(i)).save(dataFactory, sub);
			buffer.appendChild(sub);
		}
	}
	
	@Override
	public final int syncNewStops(long syncVersionA, Vector stops, Vector addresses, Vector pois) {
		// The parameter syncVersionA shadows the field. The call returns 0 right after sending,
		// before any reply arrives.
		ServerRequest request = buildSyncRequest(syncVersionA, stops, addresses);
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(1, raw, this, false, "SyncNewStops");
		return 0;
	}
	
	@Override
	protected final int parseResponse(DataBuffer out, int status) {
		String operation = out.readString(0);
		if ("SyncNewStops".equals(operation)) {
			if (this.status == 0) {
				// Cleared first so that entries from an earlier reply are not applied twice.
				pois.removeAllElements();
				poiChanges.removeAllElements();
				poiDeletes.removeAllElements();
				stopsChanged.removeAllElements();
				stopsNew.removeAllElements();
				stopsUpdated.removeAllElements();
				stopsDeleted.removeAllElements();
				stopsRemoved.removeAllElements();
 				if (out.getChildCount() > 0) {
	     			for (int i = 0; i < out.getChildCount(); i++) {
		     			DataBuffer curResp = out.getChild(i);
		     			if (curResp != null) {
		     				int type = (int)curResp.readLong(0);
		     				switch(type) {
			     				case 111:
			     				case 164:
			     				case 112:
				     				// Each child of a 111, 164 or 112 group is one tagged list.
				     				// Children with no children of their own are skipped before
				     				// their tag is read.
				     				for (int j = 0; j < curResp.getChildCount(); j++) {
				     					DataBuffer entry = curResp.getChild(j);
				     					if (entry == null || entry.getChildCount() <= 0)
				     						continue;
				     					
						     			switch((int)entry.readLong(0)) {
								     		case 107:
								     			readStops(stopsNew, entry);
								     			break;
								     		case 108:
								     			readStops(stopsChanged, entry);
								     			break;
								     		case 109:
								     			readStops(stopsDeleted, entry);
								     			break;
								     		case 110:
								     			readStops(stopsUpdated, entry);
								     			break;
								     		case 116:
								     			readStops(stopsRemoved, entry);
								     			break;
								     		case 165:
								     			readAddresses(pois, entry);
								     			break;
								     		case 166:
								     			readAddresses(poiChanges, entry);
								     			break;
								     		case 167:
								     			readAddresses(poiDeletes, entry);
								     			break;
								     	}
				     				}
				     				break;
			     				case 304:
			     					// Long 1 of a 304 child becomes the sync status, and the sync
			     					// state is reset to 0.
			     					ServerProxyRegistry.getInstance().getSyncStatus().setStatus((int)curResp.readLong(1));
			     					ServerProxyRegistry.getInstance().getSyncStatus().state = 0;
			     					break;
				     		}
				     		
				     		// Long 1 is read for every non-null child, but only 111 and 112 keep
				     		// it. For example, a 111 child with longs [111, 42] sets syncVersionA
				     		// to 42.
				     		long v = curResp.readLong(1);
				     		if (type == 111)
				     			syncVersionA = v;
				     		else if (type == 112)
				     			syncVersionB = v;
		     			}
					}
 				}
 				
 				boolean shouldSync = false;
 				// Updated and deleted stops are applied with true, then changed and new stops with
 				// false, then POI additions and changes. The cache is synced once at the end, and
 				// only if any of these ran.
 				if ((stopsUpdated != null && stopsUpdated.size() > 0) || (stopsDeleted != null && stopsDeleted.size() > 0)) {
 					addressCache.replaceAllWith(stopsUpdated, stopsDeleted, true);
 					shouldSync = true;
 				}
 				
 				if ((stopsChanged != null && stopsChanged.size() > 0) || (stopsNew != null && stopsNew.size() > 0)) {
 					addressCache.replaceAllWith(stopsChanged, stopsNew, false);
 					shouldSync = true;
 				}
 				
 				if ((pois != null && pois.size() > 0) || (poiChanges != null && poiChanges.size() > 0)) {
 					addressCache.replaceAll(pois, poiChanges);
 					shouldSync = true;
 				}
 				
 				if (shouldSync)
 					addressCache.sync();
  			}
		} else if ("CacheCities".equals(operation)) {
			if (this.status == 0) {
				StopStore store = ServerProxyRegistry.getInstance().getPoi();
				DataBuffer resp = out.getChild(0);
				
				if (resp != null) {
					// Strings 0 to 2 must be decimal integers, or Integer.parseInt throws
					// NumberFormatException.
					int init1 = Integer.parseInt(resp.readString(0));
					int init2 = Integer.parseInt(resp.readString(1));
					int zoomLevel = Integer.parseInt(resp.readString(2));

					DataBuffer buffer = BaseApplication.getInstance().getHandsetLocator().getBuffer();
					buffer.writeLong(init1);
					buffer.writeLong(init2);
					buffer.writeLong(zoomLevel);
					
					// Three entries are written to the store before a single flush: the three ints
					// as one buffer, the reply's binary payload, and a one-byte marker.
					store.store.put(new Integer(200002), buffer.toByteArray());
					store.store.put(new Integer(200001), resp.getBinary());
					store.store.put(new Integer(200003), new byte[]{1});
					store.store.flush();
				}
			}
		} else if ("FetchAllStops".equals(operation)) {
			if (this.status == 0) {
				applyStopChanges(out);
			}
		}
		
		return this.status;
	}
	
	@Override
	public final long getTimestamp() {
		return syncVersionA;
	}
	
	@Override
	public final ServerRequest buildSyncRequest(long syncVersionA, Vector stops, Vector addresses) {
		Vector stopsNew = new Vector(); 
		Vector stopsChanged = new Vector(); 
		Vector stopsUpdated = new Vector();
		// Stops with status 1 land in stopsNew and are written under 108, status 3 under 106 and
		// status 2 under 107. Addresses with status 1, 3 and 2 go under 110, 116 and 109.
		splitByType(stops, stopsNew, stopsChanged, stopsUpdated);
		
		Vector addressRemoved = new Vector();
		Vector addressChanged = new Vector();
		Vector addressUpdated = new Vector();
		splitByType(addresses, addressRemoved, addressChanged, addressUpdated);
		
		Vector poiChanges = new Vector();
		Vector poiDeletes = new Vector();
		Vector poiAdds = new Vector();
		
		// Cache entries are split by flag: 1 goes out under 165, 2 under 167, and 3, 4 or 7 under
		// 166. Any other flag is not sent.
		Vector changes = addressCache.getOtherEntries();
		for (int i = 0; i < changes.size(); i++) {
			AddressKey curChange = (AddressKey) changes.elementAt(i);
			if (curChange.getFlag() == 1)
				poiAdds.addElement(curChange);
			else if (curChange.getFlag() == 2)
				poiDeletes.addElement(curChange);
			else if (curChange.getFlag() == 3 || curChange.getFlag() == 7 || curChange.getFlag() == 4)
				poiChanges.addElement(curChange);
		}
		
		// Each group starts with its tag and the caller's version, followed only by the non-empty
		// sub-lists. The group order here is the params order that buildRequest relies on.
		DataBuffer stopChanges = dataFactory.getBuffer();
		stopChanges.writeLong(112L);
		stopChanges.writeLong(syncVersionA);
		writeAddresses(stopsNew, stopChanges, 108);
		writeAddresses(stopsChanged, stopChanges, 106);
		writeAddresses(stopsUpdated, stopChanges, 107);
		
		DataBuffer poiChangeData = dataFactory.getBuffer();
		poiChangeData.writeLong(164L);
		poiChangeData.writeLong(syncVersionA);
		writeStops(poiAdds, poiChangeData, 165);
		writeStops(poiDeletes, poiChangeData, 167);
		writeStops(poiChanges, poiChangeData, 166);
		
		DataBuffer addressData = dataFactory.getBuffer();
		addressData.writeLong(111L);
		addressData.writeLong(syncVersionA);
		writeAddresses(addressRemoved, addressData, 110);
		writeAddresses(addressChanged, addressData, 116);
		writeAddresses(addressUpdated, addressData, 109);
		
		ServerRequest request = new ServerRequest("SyncNewStops", this);
		request.params = new Vector();
		request.params.addElement(stopChanges);
		request.params.addElement(poiChangeData);
		request.params.addElement(addressData);
		return request;
	}
	
	@Override
	public final void cacheCities(int init1, int init2) {
		ServerRequest request = new ServerRequest("CacheCities", this);
		request.params = new Vector();
		request.params.addElement(new Integer(init1));
		request.params.addElement(new Integer(init2));
		
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(2, raw, this, false, "CacheCities");
	}
	
	@Override
	protected final void buildRequest(DataBuffer uid, DataBuffer in, ServerRequest request) {
		Object p1, p2, p3;
		if ("SyncNewStops".equals(request.name)) {
			// Expects the three group buffers from buildSyncRequest in the order 112, 164, 111,
			// and appends them unchanged.
			if (request.params == null || request.params.size() < 3)
				throw new IllegalArgumentException("request params is null or size is wrong.");
			
			p1 = request.params.elementAt(0);
			p2 = request.params.elementAt(1);
			p3 = request.params.elementAt(2);
			
			DataBuffer stopChanges = (DataBuffer) p1;
			DataBuffer poiChangeData = (DataBuffer) p2;
			DataBuffer addressData = (DataBuffer) p3;
			
			in.appendChild(stopChanges);
			in.appendChild(poiChangeData);
			in.appendChild(addressData);
		} else if ("CacheCities".equals(request.name)) {
			if (request.params == null || request.params.size() < 2)
				throw new IllegalArgumentException("request params is null or size is wrong.");
				
			p1 = request.params.elementAt(0);
			p2 = request.params.elementAt(1);
			
			int init1 = ((Integer)p1).intValue();
			int init2 = ((Integer)p2).intValue();
			// The ints go out as decimal strings, so 12 becomes "12", followed by an empty child
			// buffer.
			in.writeString(init1 + "");
			in.writeString(init2 + "");
			in.appendChild(dataFactory.getBuffer());
		} else if ("FetchAllStops".equals(request.name)) {
			//do nothing
		}
	}
	
	@Override
	public final long getSyncVersionB() {
		return syncVersionB;
	}
	
	@Override
	public final void fetchAllStops() {
		ServerRequest request = new ServerRequest("FetchAllStops", this);
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(3, raw, this, false, "FetchAllStops");
	}
}
