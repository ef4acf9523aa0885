package com.fenvovel.navservice.logger;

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
}
