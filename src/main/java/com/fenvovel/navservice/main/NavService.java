package com.fenvovel.navservice.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.fenvovel.navservice.AndroidPersistentStorage;
import com.fenvovel.navservice.Controller;
import com.fenvovel.navservice.PersistentStorage;
import com.fenvovel.navservice.R;
import com.fenvovel.navservice.device.TnDevice;
import com.fenvovel.navservice.location.CellReader;
import com.fenvovel.navservice.location.CellRecorder;
import com.fenvovel.navservice.location.GpsReaderJsr179;
import com.fenvovel.navservice.location.GpsRecorder;
import com.fenvovel.navservice.location.Recorder;
import com.fenvovel.navservice.logger.Logger;
import com.fenvovel.navservice.logger.LoggerFactory;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.model.AppData;
import com.fenvovel.navservice.model.Device;
import com.fenvovel.navservice.network.AndroidConnections;
import com.fenvovel.navservice.network.Connections;
import com.fenvovel.navservice.policy.Policy;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The Main Service.
 * Starts the Controller and listens for broadcast intents.
 */
public class NavService extends Service implements App {

	static boolean running = false;
	//package private
	Logger logger;
	PersistentStorage storage;	
	TnDevice device;
	Controller controller;
	IntentFilter intentFilter;
	AppData appData;
	private Connections connections; 
    
	Object lock = new Object();
	BroadcastReceiver receiver = new NavServiceReceiver(this);
	
	private boolean charging = false;
	
	private boolean debug = false;
	
	void log(String message) {
		if (logger != null) {
			logger.log(System.currentTimeMillis() + "] " + this + "(" + Thread.currentThread().getName() + ") " + message);
		}
	}
	
	@Override
	public final Recorder createRecorder(String type, Policy policy) {
		Recorder recorder = null;
		
		GpsReaderJsr179 gpsReader = new GpsReaderJsr179(this);
		if ("G".equals(type)) {
			recorder = new GpsRecorder(this, gpsReader, new CellReader(this), policy);
		} else if ("C".equals(type)) {
			recorder = new CellRecorder(this, new CellReader(this), policy); 
		}
	
		return recorder;
	}
	
	/**
	 * Returns the name of this app
	 * @return application name
	 */
	@Override
	public final String getAppName() {
		return getString(R.string.APP_NAME);
	}
	
	@Override
	public final void setCharging(boolean value) {
		this.charging = value;
	}
	
	@Override
	public final Hashtable getAppInfo() {
		Hashtable info = new Hashtable();
		info.put( "appName",      appData.get("appName"));
		info.put( "appVersion",      appData.get("appVersion"));
		
		info.put( "userId",      appData.get("ptn"));
		return info;
	}
	// App:

	@Override
	public final void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	@Override
	public final Logger getLogger() {
		return logger;
	}
	
	@Override
	public final PersistentStorage getStorage() {
		return storage;
	}
	
	@Override
	public final Device getDevice() {
		return device;
	}
	
	@Override
	public final AppData getAppData() {
		return appData;
	}	
	
	@Override
	public final int getPollInterval() {
		return 60;		
	}
	
	@Override
	public final Connections getConnections() {
		return connections;
	}	
	
	@Override
	public final OutputStream getOutputStream() {
		return controller.openOutputStream();
	}	
	
	@Override
	public final boolean isCharging() {
		return charging;
	}

	@Override
	public final boolean isDebug() {
		return debug;
	}
	
	@Override
	public final synchronized void shutdown() {
		if (running) {
			running = false;
			new Thread(new ShutdownTask(this)).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		shutdown();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if(running == true) {
			System.out.println("\n\nNAV SERVICE ALREADY RUNNING, exiting: " + this + " [" + Thread.currentThread() + "\n\n");
			return;
		}
		
		running = true;
		synchronized(lock) {
			System.out.println("\n\nNAV SERVICE STARTING...\n\n");
			super.onStart(intent, startId);
			connections = new AndroidConnections();
			this.logger = LoggerFactory.getLogger(this);
			if ((logger != null) && logger.isEnabled())
				log("STARTING...");
			
			storage = new AndroidPersistentStorage(this);
			device = TnDevice.create(this);
			appData = new AppData(device, this);
			try {
				this.controller = new Controller(this);
				controller.setPriority(Thread.MIN_PRIORITY);
				controller.start();
			} catch (Exception e) {
				Log.v("NavService", "Unable to start controller.", e);
			}
			intentFilter = new IntentFilter();
			intentFilter.addAction( "com.fenvovel.navservice.NAVSERVICEACTION" );
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			
			registerReceiver(receiver, intentFilter);
		}
	}
}
