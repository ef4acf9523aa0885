/*
 * Carries out the feedback module's actions. handleAction receives an id, reads and writes values
 * under shared keys, and moves the flow on with scheduleState. Case 2 sends typed feedback through
 * a server proxy built from the connection info given to the constructor. Case 3 starts voice
 * capture with this object as the DsrManager listener, and onResult stores the recording under
 * attachmentKey. Case 5 mails the recording with the user's details, and case 8 validates and
 * saves a contact email. Cases that break out of the switch rather than return end by scheduling
 * 113004.
 */
package com.fenvovel.module.feedback;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.audio.dsr.DsrResultListener;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.ServerRequestProxy;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Date;

public final class FeedbackSubmitFlow extends ServerFlow implements DsrResultListener, FeedbackListener {

	/**
	 * Kept so that each run of case 2 builds its proxy against this connection.
	 */
	private ConnectionInfo comm;
	
	public FeedbackSubmitFlow(AudioHost audioHost, ConnectionInfo serverInfo) {
		super(audioHost);
		this.comm = serverInfo;
	}		
	
	@Override
	protected final void handleAction(int id) {
		switch (id) {
		case 1:
			// Makes sure inputKey holds text before 113002 is scheduled, falling back to a fixed
			// message.
			if (getString(inputKey) == null) {
				put(inputKey, "Unknown Input Error");
			}
			scheduleState(113002);
			return;
		case 2: {
			//submit user feedback.
			String description = getString(inputKey);
			// Stays null unless stopKey holds a Stop, and that null selects the sendFeedback
			// overload that takes no stop data.
			DataBuffer stopData = null;
			ServerRequestProxy requestProxy = ServerProxyFactory.createEngine(comm,audioContext.getCommManager(), audioContext.getDataFactory(),this);			

			if(get(stopKey) instanceof Stop)
			{
				stopData = audioContext.getDataFactory().getBuffer();
				// Layout: three longs (217, stop index, stop order), then a route child buffer,
				// then a stop-detail child buffer, in that order.
				stopData.writeLong(217L);
				stopData.writeLong(getIntOrMinusOne(stopIndexKey));
				stopData.writeLong(getIntOrMinusOne(stopOrderKey));
				Stop  route = audioContext.getRouteSession().getOrigin();
				DataBuffer routdata = audioContext.getDataFactory().getBuffer();
				// The route origin is serialized when there is one; otherwise the child holds 51
				// and then one appended child per GPS fix, so a three-fix trace gives 51 plus
				// three children, and a null trace leaves only the 51.
				if(route != null)
				{
					route.loadFromData(routdata);
				}else
				{
					// no stop available: send the GPS history instead
					routdata.writeLong(51L);
					GpsData[] gpsHistory = audioContext.getRouteSession().getGpsTrace();
					if(gpsHistory != null)
					{
						DataBuffer buffer = null;
						for (int i = 0; i < gpsHistory.length; i++) {
							buffer = audioContext.getDataFactory().getBuffer();
							gpsHistory[i].setTrack(buffer);
							routdata.appendChild(buffer);
						}
					}
				}
				stopData.appendChild(routdata);
				Stop stop = (Stop)get(stopKey);
				DataBuffer stopDetail = audioContext.getDataFactory().getBuffer();
				if(stop != null)
				{
					stop.loadFromData(stopDetail);
				}
				stopData.appendChild(stopDetail);
			}
			// Exactly one default fix is built, so the satellite calls and sendFeedback all
			// receive a count of 1.
			GpsData data0 = audioContext.getGpsController().createDefaultFix();
			GpsData[] gpsdata = new GpsData[]{data0};
			audioContext.getGpsCache().countSatellitesChecked(gpsdata.length, gpsdata, true);
			
			// A failure while updating the GPS logger is swallowed, so the feedback is still sent.
			try {
				audioContext.getGpsLogger().updateSatellites(1, gpsdata);
			} catch (Exception e) {
				// ignored
			}
			if(stopData == null)
			{
				requestProxy.sendFeedback(0,"",description,System.currentTimeMillis(), gpsdata, gpsdata.length);
			}else
			{
				requestProxy.sendFeedback(0, "", description, System.currentTimeMillis(), stopData, gpsdata, gpsdata.length);
			}
			// 113003 is scheduled straight after sending, without waiting for any server response.
			scheduleState(113003);
			return;
		}
		case 3:
			DsrManager.getInstance().setListener(this);
			// Recognition runs under silentToken, the token onResult checks before acting.
			DsrManager.getInstance().start(DsrManager.silentToken, 10000L, 60000L, false);
			return;
		
		case 4:
			DsrManager.getInstance().manualRecordEnd();
			// Recording is ended manually, but 113003 is scheduled only in state -2147470643; in
			// any other state nothing is scheduled here.
			if(currentState == -2147470643)
			{
				scheduleState(113003);
			}
			return;
		
		case 5:{
			byte[] recording = (byte[]) get(attachmentKey);
			String type = audioContext.getRecorder().getMimeType();
			
			// Item 25, a space, and item 26; when both are empty the result is a single space.
			String userName = ServerProxyRegistry.getInstance().getTraffic().getItemText(25)+" "+ServerProxyRegistry.getInstance().getTraffic().getItemText(26);
			
			String avatarPhone = audioContext.getUserInfo().getPhoneNumber();
			
			String toMailAddress = audioContext.getResourceCacheBase().getString(7325);
			String title = audioContext.getResourceCacheBase().getString(7326);
			// The title template is filled with the phone number first and the user name second.
			title = audioContext.getStringResource().formatTemplate(title, new String[]{avatarPhone, userName});
			String appVersion = "Acme6.0";
			
			String phoneModel = "BlackBerry";
			String carrierName = "ExampleCarrier";
			String notes = "Acme Customer Support:\r\n\r\n";
			notes += "A customer has just submitted feedback from their mobile device. The details are below.";
			notes += "\r\n";
			notes += "User Name: "+userName;
			notes += "\r\n";
			notes += "Phone Number: "+avatarPhone;
			notes += "\r\n";
			notes += "Carrier: "+carrierName;
			notes += "\r\n";
			notes += "Phone Model: "+phoneModel;
			notes += "\r\n";
			notes += "Application Version: "+appVersion;
			notes += "\r\n";
			notes += "Time Error was Reported: "+new Date();
			
			//add CC
			String ccMailAddr = ServerProxyRegistry.getInstance().getTraffic().getItemText(24);
			String firstName = ServerProxyRegistry.getInstance().getTraffic().getItemText(25);
			String lastName = ServerProxyRegistry.getInstance().getTraffic().getItemText(26);
			// Examples: first name "A" and last name "" give "A"; "" and "B" give "B"; "A" and "B"
			// give "A B"; both empty keep the default.
			String ccName="Dear User";
			if(firstName.length()!=0)
			{
				ccName = firstName;			
			}
			if (lastName.length()!=0)
			{
				if(firstName.length()!=0)
				{
					ccName = ccName+" "+lastName;
				}else{
					ccName = lastName;
				}
			}
			
			String[] addresses = null;
							
			String[] names = null;
			// The CC recipient is added only when item 24 is non-empty, and names stays parallel
			// to addresses.
			if(ccMailAddr!=null&&ccMailAddr.length()!=0){
				addresses = new String[]{toMailAddress,ccMailAddr};
				names = new String[]{"Acme_CustomerCareCenter",ccName};
			}
			else
			{
				addresses = new String[]{toMailAddress};
				names = new String[]{"Acme_CustomerCareCenter"};
			}
			
			audioContext.getUserInfo();
			// The mail goes to the handset's mail app; the recording goes with it when it is in a
			// type that mail can carry.
			byte[] attachment = null;
			// Only these four MIME types, compared ignoring case, carry the recording; for any
			// other type a null attachment is sent, but the type is still passed.
			if("audio/x-wav".equalsIgnoreCase(type) ||"audio/mpeg".equalsIgnoreCase(type)||
					"audio/midi".equalsIgnoreCase(type)||"audio/amr".equalsIgnoreCase(type))
			{
				attachment = recording;
			}
			audioContext.getHandset().sendMessage(addresses, title, notes, attachment, type);
			scheduleState(113003);
			return;
		}
		
		case 6:
			// Takes render token 1011, then leaves the switch so that 113004 is scheduled; case 7
			// releases the same token and refreshes the map.
			ServerProxyRegistry.getInstance().getMap().setRenderBackgroundToken(1011);
			break;
		case 7:
			ServerProxyRegistry.getInstance().getMap().releaseRenderBackgroundToken(1011, true);
			ServerProxyRegistry.getInstance().getMap().refresh();
			return;
		
		case 8:{
			String email = getString(textKey);
			// The entry is removed before it is checked, so an invalid address is not kept; the
			// error path returns without scheduling 113004.
			removeKey(textKey);
			
			boolean isEmail = UiWidgetFactory.getInstance().isValidEmail(email);  	
			
			if(!isEmail)
			{
				//show error input page.  
				scheduleState(113006);
				return;
			}else   
			{				
				// Names are saved only while settings are not ready, but the email is always
				// written to item 24 and saved.
				if (!AppSettings.getInstance().ready) { 
					
					String firstName = getString(nameKey);
					String surName  = getString(phoneKey);
					
					ServerProxyRegistry.getInstance().getTraffic().setItemText(25, firstName);
					ServerProxyRegistry.getInstance().getTraffic().setItemText(26, surName);
					
				}
				ServerProxyRegistry.getInstance().getTraffic().setItemText(24, email);
				ServerProxyRegistry.getInstance().getTraffic().save();
			}
		}
		break;
		
		case 10:
			break;
			
		// Ids without a case, such as 9, return without scheduling anything.
		default:
			return;
		}
		scheduleState(113004);
	}

	@Override
	public final void onResponse(ServerRequest sender, int result) {

	}
	
	@Override
	public final void onProgress(ServerRequest sender, int current, int total) {
	}

	@Override
	public final void onResult(final String token, final byte result, final Object o) {
		// Only results for the token passed in case 3 are handled. Result 0 schedules 113007; 1
		// stores the bytes when the payload is a DataBuffer and then schedules 113002; -1 and -2
		// schedule 113002 with no new attachment; any other value is ignored.
		if (token == DsrManager.silentToken) {
			if (result == 0) {
				scheduleState(113007);
			} else if (result == 1) {
				if(o instanceof DataBuffer)
				{
					byte[] voiceWavFile = ((DataBuffer) o).toByteArray();
					put(attachmentKey, voiceWavFile);
				}
				scheduleState(113002);
			} else if (result == -1 || result == -2) {
				scheduleState(113002);
			}
		}
	}
	
	@Override
	public final void onError(ServerRequest sender, int errorCode) {
	}

}
