package com.fenvovel.navservice;

/**
 * The client side of the NavService: each request becomes an operation code with an integer
 * and a string argument, which the Controller turns into a ControllerEvent.
 */
public abstract class AbstractApi {
	public static final int OP_NOOP = 0;
	/** arg 0 turns the navigator on, -1 off, any other value is its sample interval in s. */
	public static final int OP_NAVIGATOR = 1;
	/** param is the route id, empty when the drive ends. */
	public static final int OP_DRIVE_TO = 2;
	/** param is the c-server URL. */
	public static final int OP_SERVER_URL = 3;
	/** param "false" stops collection while the navigator is off. */
	public static final int OP_OFFLINE_COLLECTION = 4;
	public static final int OP_PHONE_NUMBER = 5;
	public static final int OP_CARRIER = 6;
	public static final int OP_DEVICE = 7;

	/** True once the service has been started from this process. */
	protected static boolean running = false;

	/** Sends the operation to the NavService, starting the service first if asked. */
	protected abstract void dispatchEvent(int op, int arg, String param, boolean startService);

	static void logMessage(String message) {
		System.out.println("NavServiceApi: " + message);
	}

	/** Starts the service and turns the navigator on. */
	public final void start() {
		dispatchEvent(OP_NAVIGATOR, 0, null, true);
	}

	/** Turns the navigator off; the service exits when nothing is left to record. */
	public final void cancel() {
		dispatchEvent(OP_NAVIGATOR, -1, null, false);
	}

	/** Tells the service the route being driven; null or empty when the drive ends. */
	public final void setRouteId(String routeId) {
		dispatchEvent(OP_DRIVE_TO, 0, routeId, false);
	}

	/** Starts the service with the c-server URL from which it syncs its configuration. */
	public final void requestSync(String url) {
		dispatchEvent(OP_SERVER_URL, 0, url, true);
	}

	/** Passes a new c-server URL to a running service. */
	public final void setLocator(String url) {
		dispatchEvent(OP_SERVER_URL, 0, url, false);
	}
}
