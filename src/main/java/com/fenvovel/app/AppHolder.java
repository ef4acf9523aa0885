/*
 * Holds one replaceable global instance; its defaults report everything as enabled and a network
 * status of -1.
 */
package com.fenvovel.app;

/**
 * Simple holder for data holding.
 *
 */
public class AppHolder {
	protected static AppHolder instance = null;
	public static AppHolder getInstance() {
	   return instance;
	}

	public static void setInstance(AppHolder instance) {
	   AppHolder.instance = instance;
	}
	
	public boolean isEnabled(boolean skinEnabled) {
		return true;
	}
	
	public byte getNetworkStatus() {
	    return -1;
	}
}
