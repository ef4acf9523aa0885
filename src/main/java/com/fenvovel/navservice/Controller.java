package com.fenvovel.navservice;

import com.fenvovel.navservice.location.Recorder;
import com.fenvovel.navservice.logger.Logger;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.model.AppData;
import com.fenvovel.navservice.network.CServer;
import com.fenvovel.navservice.network.Http;
import com.fenvovel.navservice.policy.Policies;
import com.fenvovel.navservice.policy.Policy;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

/**
 * The NavService's main thread. It turns API operations into events run on its
 * EventDispatchThread, keeps the policies fetched from the c-server, and runs the recorders
 * ("G" while the navigator is on, "C" while it is off and offline collection is allowed) on a
 * timer.
 */
public final class Controller extends Thread {
	private App app;
	private EventDispatchThread dispatcher;
	private Timer timer = new Timer(true);
	private CServer cServer;
	private String serverUrl;
	/** The URL the c-server client was made for. */
	private String cServerUrl;
	private boolean allowedOffline;
	private boolean stopped = false;
	/** Sample interval in s that the navigator asked for, 0 for the policy's own. */
	private int navigatorInterval = 0;

	Policies policies = Policies.createExpired();
	/** Running recorders by type. */
	Hashtable recorders = new Hashtable();

	public Controller(App app) {
		super("NavService.Controller");
		this.app = app;
		PersistentStorage storage = app.getStorage();
		this.serverUrl = storage.getValue("C_SERVER_URL");
		this.allowedOffline = !"false".equals(storage.getValue("ALLOWED_OFFLINE"));
		this.dispatcher = new EventDispatchThread(this);
		configureCServer();
	}

	static App getApp(Controller c) {
		return c.app;
	}

	static AppData getAppData(Controller c) {
		return c.app.getAppData();
	}

	static Logger getLogger(Controller c) {
		return c.app.getLogger();
	}

	static void logObject(Controller c, Object o) {
		Logger logger = c.app.getLogger();
		if (logger != null) {
			logger.log(System.currentTimeMillis() + "] Controller: " + o);
		}
	}

	static boolean isAllowedOffline(Controller c) {
		return c.allowedOffline;
	}

	static void setAllowedOffline(Controller c, boolean allowed) {
		c.allowedOffline = allowed;
	}

	static void setServerUrl(Controller c, String url) {
		c.serverUrl = url;
	}

	static void triggerStartRecorders(Controller c) {
		c.startRecorders();
	}

	static void restartNavigatorRecorder(Controller c, int interval) {
		c.navigatorInterval = interval;
		c.startRecorders();
	}

	/** Wakes the main loop so that it checks the policies at once. */
	static void wakeUp(Controller c) {
		synchronized (c) {
			c.notifyAll();
		}
	}

	/**
	 * Makes the c-server client for the current server URL, if there is one; the client in place
	 * stays while the URL is the same (the app may hand the same URL on more than once).
	 */
	final void configureCServer() {
		if (cServer == null || serverUrl == null || !serverUrl.equals(cServerUrl)) {
			cServerUrl = serverUrl;
			cServer = serverUrl == null || serverUrl.length() == 0 ? null : new CServer(serverUrl, app);
		}
	}

	/**
	 * @return a new network output for fixes, to the LDL address the c-server gave. Recorders
	 *         only run once a c-server is configured.
	 */
	public final OutputStream openOutputStream() {
		String url = cServer.ldlUrl;
		if (!url.startsWith("udp:")) {
			url = "udp:" + url;
		}
		return app.getConnections().createUdp(url, app.getLogger());
	}

	/** Queues the event for an API operation. */
	public final void onEvent(int op, int arg, String param) {
		ControllerEvent event;
		switch (op) {
		case AbstractApi.OP_NAVIGATOR:
			event = new NavigatorToggleEvent(this, op, arg, param);
			break;
		case AbstractApi.OP_DRIVE_TO:
			event = new DriveToEvent(this, op, arg, param);
			break;
		case AbstractApi.OP_SERVER_URL:
			event = new ServerUrlEvent(this, op, arg, param);
			break;
		case AbstractApi.OP_OFFLINE_COLLECTION:
			event = new OfflineCollectionEvent(this, op, arg, param);
			break;
		case AbstractApi.OP_PHONE_NUMBER:
			event = new PhoneNumberEvent(this, op, arg, param);
			break;
		case AbstractApi.OP_CARRIER:
			event = new CarrierEvent(this, op, arg, param);
			break;
		case AbstractApi.OP_DEVICE:
			event = new DeviceEvent(this, op, arg, param);
			break;
		default:
			event = new NoopEvent(op, arg, param);
		}
		dispatcher.queue.put(event);
	}

	/** Stops the recorders, the event thread and the main loop. */
	public final void terminate() {
		stopRecorders();
		timer.cancel();
		dispatcher.stopped = true;
		dispatcher.queue.put(new NoopEvent(0, 0, null));
		stopped = true;
		wakeUp(this);
	}

	@Override
	public final void run() {
		dispatcher.start();
		while (!stopped) {
			if (policies.isExpired() && fetchPolicies()) {
				startRecorders();
			}
			synchronized (this) {
				try {
					wait(app.getPollInterval() * 1000L);
				} catch (InterruptedException e) {
				}
			}
		}
		logObject(this, "exiting");
	}

	/** Fetches the configuration, then the policies it names. */
	private boolean fetchPolicies() {
		// one c-server throughout: a server URL event may put a new one (not yet configured) in place
		CServer server = cServer;
		if (server == null || !server.fetchConfig()) {
			return false;
		}
		Http http = app.getConnections().createHttp(server.policyUrl, app.getLogger());
		byte[] data = http.fetch();
		Policies fetched = data == null ? null : Policies.parse(new String(data));
		// kept only for the c-server still in place (a new one fetches its own)
		if (fetched == null || server != cServer) {
			return false;
		}
		policies = fetched;
		return true;
	}

	private synchronized void stopRecorders() {
		for (Enumeration e = recorders.elements(); e.hasMoreElements();) {
			((Recorder) e.nextElement()).cancel();
		}
		recorders.clear();
	}

	/** Replaces the running recorders by those the navigator state and the policies call for. */
	private synchronized void startRecorders() {
		stopRecorders();
		String type = app.isCharging() ? "G" : allowedOffline ? "C" : null;
		if (type == null || stopped || cServer == null) {
			return;
		}
		Policy policy = policies.get(type);
		if (policy == null) {
			policy = Policy.wirePolicy;
		}
		if ("G".equals(type) && navigatorInterval > 0) {
			policy = policy.withSampleInterval(navigatorInterval);
		}
		Recorder recorder = app.createRecorder(type, policy);
		if (recorder != null) {
			recorders.put(type, recorder);
			long period = "G".equals(type) ? policy.getSampleInterval()
					: policy.getReportInterval() * 1000L;
			timer.schedule(recorder, 0L, Math.max(1000L, period));
			logObject(this, "started recorder " + type);
		}
	}
}
