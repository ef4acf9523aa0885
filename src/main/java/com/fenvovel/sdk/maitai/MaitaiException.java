package com.fenvovel.sdk.maitai;

/**
 * Raised when an invocation cannot be handled.
 */
public class MaitaiException extends Exception {
    public MaitaiException(String message) {
        super(message);
    }
}
