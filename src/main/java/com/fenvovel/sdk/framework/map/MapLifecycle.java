/*
 * Contract for pausing a map part and releasing it.
 */
package com.fenvovel.sdk.framework.map;

public interface MapLifecycle {
	void pause();
	void release();
}
