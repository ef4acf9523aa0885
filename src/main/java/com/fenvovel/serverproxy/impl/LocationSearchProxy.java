/*
 * Asks the server for a location, either by cell tower or by a location search that may carry the
 * stored stops record, and turns a successful reply into a fix from the GPS provider.
 * requestLocationSearch builds and sends the request and keeps a clone of the record it used;
 * parseResponse stores the resulting fix. getLocation and getAddressRecord return the two fields.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.LocationProxy;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AddressRecord;
import java.util.Vector;

public final class LocationSearchProxy extends AbstractProxy implements LocationProxy {
	private GpsData location;
	private AddressRecord lastSearch;

	private GpsProvider locationProvider;

	public LocationSearchProxy(ConnectionInfo commConfig,
			CommManager threadFactory, DataFactory dataFactory,
			GpsProvider locationProvider, ServerListener listener) {
		super(commConfig, threadFactory, dataFactory, listener);

		this.locationProvider = locationProvider;
	}

	/**
	 * The record is written first, with long 253 appended after its own fields, as one child of
	 * the params.
	 */
	private void appendWrapper(DataBuffer parent, AddressRecord param) {
		DataBuffer bytes = dataFactory.getBuffer();
		param.writeTo(bytes);
		bytes.writeLong(253L);
		parent.appendChild(bytes);
	}

	@Override
	protected final void buildRequest(DataBuffer root, DataBuffer target,
			ServerRequest req) {
		if ("CellTower".equals(req.name)) {
			// CellTower requires a record, while LocationSearch sends just the name when none is
			// given.
			if (req.params == null || req.params.size() <= 0) {
				throw new IllegalArgumentException(
						"request params is null or size is wrong.");
			}
			AddressRecord param = (AddressRecord) req.params.elementAt(0);
			appendWrapper(target, param);
		} else if ("LocationSearch".equals(req.name)) {
			if (req.params != null && req.params.size() > 0) {
				AddressRecord param = (AddressRecord) req.params.elementAt(0);
				appendWrapper(target, param);
			}
		}
	}

	@Override
	protected final int parseResponse(DataBuffer data, int requestId) {
		// Only LocationSearch responses with status 0 produce a fix; child 0 supplies longs 3, 0
		// and 1 as the first three arguments, with accuracy from long 2.
		if ("LocationSearch".equals(data
				.readString(0))) {
			if (status == 0) {
				DataBuffer search = data.getChild(0);
				int accuracy = (int) search.readLong(2);
				// Scales by 7358/8192, about 0.898; 100 gives 735800 >> 13 = 89. The product fits
				// in an int only while accuracy stays below about 291,800.
				accuracy = accuracy * 7358 >> 13;

				location = locationProvider
						.createFix((int) search
								.readLong(3), (int) search
								.readLong(0), (int) search
								.readLong(1), 0, 0, 0,
								accuracy, dataFactory.getBitOps());
			}
		}

		return status;
	}

	@Override
	public final void requestLocationSearch() {
		ServerRequest sr = new ServerRequest(
				"LocationSearch", this);
		AddressRecord stops = ServerProxyRegistry.getInstance()
				.getStops();
		// The stored stops go out only when saveRecord fills them; otherwise the search carries
		// only the name.
		if (BaseApplication.getInstance()
				.saveRecord(stops)) {
			sr.params = new Vector();
			sr.params.addElement(stops);
		}
		DataBuffer req = createRequestData(sr);

		// A positive value for map key 1031 is appended as an extra long to the params child.
		int tNumLoc = ServerProxyRegistry.getInstance().getMap().getInt(
				1031);
		// Child 0 is the params buffer, because createRequestData appends it before the profile.
		if (tNumLoc > 0 && req.getChild(0) != null) {
			req.getChild(0)
					.writeLong(tNumLoc);
		}

		byte[] data = req.toByteArray();
		// The clone taken here is what getAddressRecord returns, whether or not the record was
		// sent.
		lastSearch = stops.clone();
		// Sent as request type 2 with priority 2, cache type 0 and the 60000 ms timeout from
		// sendRequestWithFlags.
		sendRequestWithFlags(2,
				data, this, false, "LocationSearch", null,
				2, (byte) 0);
	}

	@Override
	public final GpsData getLocation() {
		return location;
	}

	@Override
	public final AddressRecord getAddressRecord() {
		return lastSearch;
	}

}
