/*
 * Handles an event from its senario, source and payload, returning a boolean.
 */
package com.fenvovel.browsercore.api;

public interface EventHandler {
    boolean onEvent(int senario, int source, Object data);
}
