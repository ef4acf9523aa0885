package com.fenvovel.navservice.model;

import com.fenvovel.navservice.PersistentStorage;
import com.fenvovel.navservice.common.data.RichJSONObject;

public class AppData extends RichJSONObject implements Descriptors.App {
	
	public App app;
	
	public AppData(Device device, App app) {
		this.app = app;
		put("appName", "TN_NAVSERVICE");
		putByte("appId", (byte)5); 
		put("appVersion", app.getAppName());
		String carrierPhone = device.getPhoneNumber();
		String ptn = getPtn();
		if (((ptn != null) && (ptn.length() > 0))) {
			setPhone(ptn, "tel:");
		} else if ((carrierPhone != null) && (carrierPhone.length() != 0)) {
			setPhone(carrierPhone, "tel:");
		} else {
			setPhone(device.getImei(), device.getNetworkPrefix() + ":");
		}
	}
	
	public String getPtn() {
		PersistentStorage storage = app.getStorage();
		return storage.getValue("PTN");		
	}
	
	public final String getDeviceName() {
		PersistentStorage storage = app.getStorage();
		return storage.getValue("device");
	}

	public void setPhone(String s, String prefix) {
		
		StringBuffer temp = null;
		if (s != null) {
			temp = new StringBuffer();
					
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (Character.isDigit(c)) {
					temp.append(c);
				} 
			}
		}
		put("ptn", prefix + ((temp == null)? "" : temp.toString()));
		put("userId", computeUserId(((temp == null)? null : temp.toString())));// populate ptn value into user id param.
	}
	
	
	public final String getCarrier() {
		PersistentStorage storage = app.getStorage();
		return storage.getValue("carrier");
	}
	
    private static String computeUserId(String ptn) {
    	long userId = 0;
    	if (ptn != null) {
    		for (int i = 0; i < ptn.length() ; i++) {
    			char c = ptn.charAt(i);
    			if (c <= '9' && c >= '0') {
    				userId = userId * 10 + c - '0';
    			}
    		}
    		userId = (userId * 7) ^ (0xBADF00DL);
    		return (Long.toString(userId, 36));
    	}
    	return "-blocked-"; 
    }
}
