/*
 * Reports a traffic incident to the server together with one GPS position. The position array
 * starts from the provider's default fix and is passed to countSatellites. Its element 0 is then
 * packed with the incident ID and a fixed count of 1. buildRequest writes these as strings, plus a
 * 265 child holding latitude and longitude. parseResponse only copies an optional message.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.ZoomProxy;

public final class TrafficIncidentProxy extends AbstractProxy implements ZoomProxy {
	private GpsService gpsListener = null;
	/**
	 * One-element array created in the constructor and reused for every report.
	 */
	private GpsData[] gpsPositions = null;
	
	public TrafficIncidentProxy(ConnectionInfo connectionInfo, CommManager commManager, DataFactory dataFactory, GpsProvider provider
			, GpsService gpsListener, ServerListener listener) {
		super(connectionInfo, commManager, dataFactory, listener);
		this.gpsListener = gpsListener;
		gpsPositions = new GpsData[] { provider.createDefaultFix() };
	}
	
	@Override
	protected final int parseResponse(DataBuffer out, int status) {
		// String 1, when present, becomes the message. The return value is the inherited status
		// field, not the argument.
		if (out.getStringCount() > 1)
			this.message = out.readString(1);
		return this.status;
	}
	
	@Override
	public final void reportTrafficIncident(int incidentID) {
		// Runs before element 0 is captured, so whatever it writes into the array is what gets
		// sent.
		gpsListener.countSatellites(1, gpsPositions);
		ServerRequest request = new ServerRequest("Traffic_Incident_Report", this);
		request.params = new Vector();
		request.params.addElement(new Integer(incidentID));
		request.params.addElement(new Integer(1));
		request.params.addElement(gpsPositions[0]);
			
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(1, raw, this, false, "Traffic_Incident_Report");
	}

	@Override
	protected final void buildRequest(DataBuffer uid, DataBuffer in,
			ServerRequest request) {
		Object p1, p2, p3;
		if ("Traffic_Incident_Report".equals(request.name)) {
			if (request.params == null || request.params.size() < 3)
				throw new IllegalArgumentException("request params is null or size is wrong.");
			
			p1 = request.params.elementAt(0);
			p2 = request.params.elementAt(1);
			p3 = request.params.elementAt(2);
			
			int type = ((Integer)p1).intValue();
			int n = ((Integer)p2).intValue();
			GpsData gpsData = (GpsData) p3;
			
			// For example, incident 7 writes "7" and "1", then a child with 265 and the
			// coordinates as decimal strings.
			in.writeString(type + "");
			in.writeString(n + "");
			
			DataBuffer buffer = dataFactory.getBuffer();
			buffer.writeLong(265L);
			buffer.writeString(gpsData.getLatitude() + "");
			buffer.writeString(gpsData.getLongitude() + "");
			
			in.appendChild(buffer);
		}
	}
}
