package com.fenvovel.navservice;

/**
 * Platform names, indexed by the platform id that DeviceData stores.
 */
public interface MobilePlatform {
	public static final String[] PLATFORM_NAMES = {"j2me", "android"};
}
