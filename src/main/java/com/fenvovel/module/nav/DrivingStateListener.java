/*
 * Callbacks fired when DrivingStateDetector sets or clears its driving state.
 */
package com.fenvovel.module.nav;

public interface DrivingStateListener {
	void onDrivingStarted();

	void onDrivingStopped();
}
