/*
 * Checked exception that never carries a detail message, and the byte constructor discards its
 * argument.
 */
package com.fenvovel.browsercore.exception;

public final class CacheException extends Exception{
	public CacheException() {
		super();
	}
	
	public CacheException(byte b) {
		super();
	
	}
}
