package com.fenvovel.location.impl;

import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;

/**
 * Represents a client that is waiting for a request to complete.
 */
final class PendingLocationRequest {

	/**
	 * Listener to notify when a request completes.
	 */
	LocationCallback listener;
	
	/**
	 * Expiration time of the request.
	 */
	long expiryTime;
	
	/**
	 * fix is filled in just before the listener is told; maxAge and maxStale are rechecked on
	 * every scheduler pass.
	 */
	LocationFix fix;
	int maxAge;
	int maxStale;
	
	PendingLocationRequest(LocationCallback listener, long expiryTime) {
		this.listener = listener;
		this.expiryTime = expiryTime;
	}
}
