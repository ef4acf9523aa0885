package com.fenvovel.navservice.location;

import com.fenvovel.navservice.logger.Logger;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.model.Device;

/**
 * A Reader models the act of retrieving data <b>from a data source</b>.
 * <p>
 * 
 * The class here exists to give readers resource access for, at minimum,
 * logging.
 * <p>
 */
public class Reader {
	/**
	 * Never set here, and reported by isReady().
	 */
	protected boolean ready = false;
	protected Device device;
	protected Logger logger;

	/**
	 * Construct a Reader instance.
	 * 
	 * @param app
	 *            the App providing system resources.
	 */
	public Reader(App app) {
		device = app.getDevice();
		logger = app.getLogger();
	}

	/**
	 * If logging is on, use the passed msg, else the message is not logged.
	 * 
	 * @param msg
	 *            the string to log.
	 */
	protected final void log(String msg) {
		// Without a logger, messages are dropped. Each line is prefixed with the time in
		// milliseconds and this object.
		if (logger != null) {
			logger.log(System.currentTimeMillis() + "]" + this + ": " + msg);
		}
	}

	/**
	 * To answer the question "Is this reader active?".
	 * 
	 * @return whether or not this Reader is actively collecting data attached
	 *         to a source.
	 */
	public final boolean isReady() {
		return ready;
	}
}
