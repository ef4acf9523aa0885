package com.fenvovel.navservice.common;

/**
 * This is a marker interface for listeners.
 */
public interface Listener {
}
