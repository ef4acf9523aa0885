/*
 * Talks to the server for user preferences and for several account requests that share one proxy:
 * SyncPreference, Get_Account_Status, SSO_TOKEN, MISReporting and getCarrier. Each public request
 * method packs its arguments into a ServerRequest's params, serializes it with createRequestData
 * and sends it. buildRequest turns those params into the request body. parseResponse dispatches on
 * the operation name read from string 0 of the reply. Replies fill the preferences table, the raw
 * 302 buffer and carrierName, which the getters return later, and can also update the weather
 * origin and destination, app settings and StatHolder.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AppSettings;

public final class PreferenceProxy extends AbstractProxy implements ProfileStore {
	/**
	 * Created lazily from 301 replies and null until the first key=value pair arrives. Later
	 * replies overwrite entries by key, and nothing here removes them.
	 */
	private Hashtable preferences;
	private DataBuffer preferenceData;
	/**
	 * Mode of the last SyncPreference request, or -1 until one is made. parseResponse accepts a
	 * SyncPreference reply when this is 0 or when the status argument is 1.
	 */
	private byte syncMode = -1;
	private String carrierName;

	public PreferenceProxy(ConnectionInfo connectionInfo, CommManager commManager, DataFactory dataFactory, ServerListener listener) {
		super(connectionInfo, commManager, dataFactory, listener);
	}
	
	/**
	 * Builds one child of out. It starts with a long mode; then, only for mode 1 with an origin or
	 * destination set, a 303 trip group; then a 301 group with each preference as a "key=value"
	 * string, so {lang=en} gives "lang=en". Values are cast to String, and Hashtable enumeration
	 * order decides the string order.
	 */
	private void writePreferences(DataBuffer out, byte mode, Hashtable preferenceData) {
		DataBuffer buff = dataFactory.getBuffer();
		buff.writeLong(mode);
		DataBuffer sub = dataFactory.getBuffer();
		sub.writeLong(301L);
		
		if (preferenceData != null && !preferenceData.isEmpty()) {
			Enumeration profileKeys = preferenceData.keys();
			String key;
			while (profileKeys.hasMoreElements()) {
				key = (String) profileKeys.nextElement();
				String value = (String) preferenceData.get(key);
				sub.writeString(key + "=" + value);
			}
		}
		
		// Each stop record's flag is 0 when the trip is being sent (mode 1 and the weather object
		// connected) and 1 otherwise.
		boolean shouldSendTrip = mode == 1 && ServerProxyRegistry.getInstance().getWeather().connected;
		DataBuffer tripRecorderBuffer = dataFactory.getBuffer();
		tripRecorderBuffer.writeLong(303L);
		
		Stop firstStop = ServerProxyRegistry.getInstance().getWeather().getOrigin();
		Stop secondStop = ServerProxyRegistry.getInstance().getWeather().getDestination();
		if (mode == 1 && (firstStop != null || secondStop != null)) {
			if (firstStop != null) {
				DataBuffer firstStopIDs = dataFactory.getBuffer();
				// Each stop is serialized into its own buffer, which is nested under a 273
				// (origin) or 274 (destination) record after the tag and flag.
				firstStop.loadFromData(firstStopIDs);
				DataBuffer temp = dataFactory.getBuffer();
				temp.writeLong(273L);
				temp.writeLong(shouldSendTrip ? 0L : 1L);
				temp.appendChild(firstStopIDs);
				tripRecorderBuffer.appendChild(temp);
			}
			
			if (secondStop != null) {
				DataBuffer secondStopIDs = dataFactory.getBuffer();
				secondStop.loadFromData(secondStopIDs);
				DataBuffer temp = dataFactory.getBuffer();
				temp.writeLong(274L);
				temp.writeLong(shouldSendTrip ? 0L : 1L);
				temp.appendChild(secondStopIDs);
				tripRecorderBuffer.appendChild(temp);
			}
			
			// The trip group is appended before the preference group, so when it is present it is
			// child 0 and the preferences are child 1.
			buff.appendChild(tripRecorderBuffer);
		}
		
		buff.appendChild(sub);
 		out.appendChild(buff);
	}

	@Override
	protected final int parseResponse(DataBuffer out, int status) {
		String operation = out.readString(0);
		// The outer test uses the status argument, while the inner test and the return value use
		// the inherited status field.
		if ("SyncPreference".equals(operation) && (syncMode == 0 
				|| status == 1)) {
			if (this.status == 0) {
 				DataBuffer curResp;
     			for (int i = 0; i < out.getChildCount(); i++) {
	     			curResp = out.getChild(i);
	     			int key = (int)curResp.readLong(0);
	     			switch(key) {
	     				case 301:
	     					for (int k = 0; k < curResp.getStringCount(); k++) {
		     					String info = curResp.readString(k);
		     					// Splits at the first "=", so "k=a=b" gives key "k" and value
		     					// "a=b". Strings with no "=" are skipped.
		     					int index = info.indexOf("=");
		     					
		     					if (index >= 0) {
		     						String keyInfo = info.substring(0, index);
		     						String valueInfo = info.substring(index + "=".length());
		     						if (preferences == null)
		     							preferences = new Hashtable();
		     						preferences.put(keyInfo, valueInfo);
		     					}
	     					}
	     					break;
	     				case 302:
	     					// Keeps the whole 302 child buffer unchanged for getPreferenceData.
	     					preferenceData = curResp;
	     					break;
		     			case 273:
							if (curResp.getChildCount() > 0) {
								DataBuffer data = curResp.getChild(0);
								Stop stop = BaseApplication.getInstance().getStopsManager().createStop(data);
								ServerProxyRegistry.getInstance().getWeather().setOrigin(stop);
								// The origin and destination from the reply replace the local ones
								// and mark the weather object inactive.
								ServerProxyRegistry.getInstance().getWeather().setActive(false);
							}
							break;
		     			case 274:
							if (curResp.getChildCount() > 0) {
								DataBuffer data = curResp.getChild(0);
								Stop stop = BaseApplication.getInstance().getStopsManager().createStop(data);
								ServerProxyRegistry.getInstance().getWeather().setDestination(stop);
								ServerProxyRegistry.getInstance().getWeather().setActive(false);
							}
							break;	
	     			}
	     		}
			}
		} else if ("Get_Account_Status".equals(operation)) {
			// Strings 2 and 3 and longs 2 and 3 of the reply are read by position. An empty
			// carrier leaves the saved title as it was.
			String mobile = out.readString(2);
			String carrier = out.readString(3);
			int lict_number = (int)out.readLong(2);
			int activated = (int)out.readLong(3);
			
			AppSettings settings = ServerProxyRegistry.getInstance().getAddress();
			settings.setName(mobile);
			settings.setPriority(lict_number);
			settings.setInterval(activated);
			if (carrier != null && carrier.length() > 0)
				settings.setTitle(carrier);
			settings.save();
		} else if ("SSO_TOKEN".equals(operation)) {
			String token = out.readString(1);
			// The token is stored through a profile request made on the handset locator.
			BaseApplication.getInstance().getHandsetHelper().createProfileRequest(BaseApplication.getInstance().getHandsetLocator()).putValue((byte) 0, (byte) 6, token);
		} else if ("MISReporting".equals(operation)) {
			// On success the collected stats are cleared; on failure resetAll is called instead.
			if (this.status == 0)
				StatHolder.instance.clear();
			else
				StatHolder.instance.resetAll();
		} else if ("getCarrier".equals(operation)) {
			if (this.status == 0) {
				DataBuffer data = out.getChild(0);
 				// Only a non-empty carrier replaces carrierName, so a blank reply keeps the
 				// previous name.
 				if (data != null) {
 					String carrier = data.readString(0);
 					if (carrier != null && carrier.length() > 0)
 						carrierName = carrier;
 				}
 			}
		}
		
		return this.status;
	}
	
	@Override
	public final Hashtable getPreferences() {
		return preferences;
	}

	@Override
	public final void syncPreference(byte syncMode, Hashtable update) {
		// Recorded before sending so that the reply check in parseResponse sees this mode.
		// buildRequest stores it again from the params.
		this.syncMode = syncMode;
		ServerRequest request = new ServerRequest("SyncPreference", this);
		request.params = new Vector();
		request.params.addElement(new Byte(syncMode));
		request.params.addElement(update);
		
		byte[] raw = createRequestData(request).toByteArray();
		// Mode 0 is sent with first argument 1, and any other mode with 2.
		sendRequest(syncMode == 0 ? 1 
				: 2, raw, this, false, "SyncPreference");
	}
	
	@Override
	protected final void buildRequest(DataBuffer uid, DataBuffer in, ServerRequest request) {
		Object p1, p2;
		if ("MISReporting".equals(request.name)) {
			// Element 0 must be a DataBuffer array and element 1 the timestamp string. The
			// timestamp is written first, then each buffer is appended as a child in array order.
			if (request.params == null || request.params.size() <= 0)
				throw new IllegalArgumentException("request params is null or size is wrong.");
			
			p1 = request.params.elementAt(0);
			DataBuffer[] buffers = (DataBuffer[]) p1;
			
			p1 = request.params.elementAt(1);
			String timeStamp = (String) p1;
			in.writeString(timeStamp);
			
			for (int i = 0; i < buffers.length; i++)
				in.appendChild(buffers[i]);
		} else if ("Get_Account_Status".equals(request.name)) {
			// do nothing
		} else if ("SyncPreference".equals(request.name)) {
			// SyncPreference needs two params: the mode as a Byte and the preference Hashtable,
			// which may be null or empty.
			if (request.params == null || request.params.size() < 2)
				throw new IllegalArgumentException("request params is null or size is wrong.");

			p1 = request.params.elementAt(0);
			p2 = request.params.elementAt(1);
			
			byte mode = ((Byte)p1).byteValue();
			Hashtable profileData = (Hashtable) p2;
			writePreferences(in, mode, profileData);
			syncMode = ((Byte)p1).byteValue();
		}
	}
	
	@Override
	public final void reportMIS(DataBuffer[] data, String timeStamp) {
		ServerRequest request = new ServerRequest("MISReporting", this);
		request.params = new Vector();
		request.params.addElement(data);
		request.params.addElement(timeStamp);
		
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(3, raw, this, false, "MISReporting");
	}
	
	@Override
	public final DataBuffer getPreferenceData() {
		return preferenceData;
	}
	
	@Override
	public final void requestAccountStatus() {
		ServerRequest request = new ServerRequest("Get_Account_Status", this);
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(4, raw, this, false, "Get_Account_Status");
	}
	
	@Override
	public final void requestCarrier() {
		ServerRequest request = new ServerRequest("getCarrier", this);
		request.params = new Vector();
		request.params.addElement("getCarrier");
		
		byte[] raw = createRequestData(request).toByteArray();
		sendRequest(5, raw, this, false, "getCarrier");
	}
	
	@Override
	public final String getCarrierName() {
		return carrierName;
	}
}
