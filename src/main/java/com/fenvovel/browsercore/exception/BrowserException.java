/*
 * Checked, final exception that can be built with or without a detail message.
 */
package com.fenvovel.browsercore.exception;

public final class BrowserException extends Exception{
	public BrowserException() {
		super();
	}

	public BrowserException(String msg) {
		super(msg);
	}
}
