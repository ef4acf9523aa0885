package com.fenvovel.framework.handset;

/**
 * A control listener.
 */
public interface ControlListener {
    /**
     * Start and stop form an argument-free pair of control notifications.
     */
    void start();

    void stop();
}
