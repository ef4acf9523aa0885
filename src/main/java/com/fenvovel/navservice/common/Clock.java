package com.fenvovel.navservice.common;

/**
 * This is a little encapsulator of system clock. It is currently implemented off 
 * currentTimeMillis().
 */
public class Clock {
    /** Singleton instance. */
    private static Clock instance = new Clock();
    
    /** Get current system time in millis. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
