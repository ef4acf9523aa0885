package com.fenvovel.navservice.model;

import com.fenvovel.navservice.PersistentStorage;
import com.fenvovel.navservice.location.Recorder;
import com.fenvovel.navservice.logger.Logger;
import com.fenvovel.navservice.network.Connections;
import com.fenvovel.navservice.policy.Policy;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The app interface representing a Service.
 *
 */

public interface App {
	public Recorder createRecorder(String recorderType, Policy policy);
	public String getAppName();
	public void setCharging(boolean value);
	public Hashtable getAppInfo();
	
	public void setDebug(boolean debug);
	
	public Logger getLogger();
	public PersistentStorage getStorage();
	public Device getDevice();	
	public AppData getAppData(); 
	public Connections getConnections();
	public OutputStream getOutputStream();
	public boolean isDebug();
	public boolean isCharging();
	public int getPollInterval();
	public void shutdown();
}
