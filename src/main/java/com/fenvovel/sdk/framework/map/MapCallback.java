/*
 * Callback contract for map readiness, progress counts and timing, and a queried state value.
 */
package com.fenvovel.sdk.framework.map;

public interface MapCallback {
	void onReady();
	void onProgress(int pending, int ready, long ms, long time);
	int getState();
}
