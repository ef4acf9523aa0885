package com.fenvovel.sdk.maitai;

/**
 * Entry to the maitai SDK: the controller that answers the calling app, the parser for its
 * invocation URLs, and the sessions that run an invocation.
 */
public interface MaitaiClient {
    MaitaiController getController();

    InvocationParser getParser();

    MaitaiSession createSession();
}
