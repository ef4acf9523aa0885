package com.fenvovel.sdk.maitai;

/**
 * Talks to the app that invoked this one: init takes the platform object that received the
 * invocation, handleInvocation runs it, and sendResponse returns the collected response.
 */
public interface MaitaiController {
    void init(Object obj);

    void addResponse(String key, String value);

    void sendResponse();

    void handleInvocation() throws MaitaiException;
}
