package com.fenvovel.navservice.logger;

/**
 * Used when no logging is needed
 */
final class NullLogger extends Logger {

	/**
	 * Does not do anything 
	 */
	@Override
	public final void log(String msg) {
	}

	/**
	 * Always returns false, since this logger discards all messages.
	 */
	@Override
	public final boolean isEnabled() {
		return false;
	}

}
