package com.fenvovel.navservice.logger;

/**
 * Log writing to the standard output.
 */
public class SysOutLogger extends Logger {
	
	/**
	 * Logs a message to standard output
	 * 
	 * @param msg to be written
	 */
	@Override
	public final void log(String msg) {
		System.out.println(msg);
	}
}
