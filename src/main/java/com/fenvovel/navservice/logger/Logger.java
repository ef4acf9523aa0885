package com.fenvovel.navservice.logger;

import com.fenvovel.navservice.common.Config;

/**
 * Used for debugging output, logging
 */
public abstract class Logger {

	private static final Logger nullLogger = new NullLogger();
	private boolean enabled = false;
	
	/**
	 * Gets the shared logger that discards all messages
	 */
	public static Logger getNullLogger() {
		return nullLogger;
	}

	/**
	 * Invoked once after the logger is created.
	 */
	public void start() { }

	/**
	 * Logs a message.
	 * 
	 * @param msg String to be logged.
	 */
	public abstract void log(String msg);

	/**
	 * Sets the enabled.
	 */
	public final void setEnabled(boolean value) {
		this.enabled = value;
	}
	
	/**
	 * Releases the output used by this logger.
	 */
	public void rotate() { }
	

	/**
	 * Checks whether the Logger is enabled
	 * 
	 * @return true if enabled and false if not
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return true if the logger is on and debug logging is configured.
	 */
	public boolean isDebugEnabled() {
		return enabled && Config.debug;
	}
}
