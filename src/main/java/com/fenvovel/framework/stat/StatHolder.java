package com.fenvovel.framework.stat;

/**
 * Holds the shared StatContainer instance.
 */
public final class StatHolder {
    /**
     * Shared container. It is null until some code assigns it.
     */
    public static StatContainer instance;
}
