/*
 * Keys for the browser flow and its modules. Each key is a distinct new Object, so lookups match
 * by reference and no two keys can collide. Extending FlowConstants lets implementers use both key
 * sets unqualified.
 */
package com.fenvovel.module.browser;

import com.fenvovel.module.flow.FlowConstants;

public interface BrowserConstants extends FlowConstants {
    /**
     * Interface fields are implicitly public static final, so these three are as visible as the
     * keys declared public below.
     */
    static final Object placeholderKey = new Object();
    static final Object visibilityKey = new Object();
    static final Object pendingKey = new Object();

    /**
     * BrowserModule copies startPointKey and endPointKey from its flow state into the AcStates
     * keys of the same name when it opens the contact module.
     */
    public static final Object startPointKey = new Object();
    
    public static final Object endPointKey = new Object();
    
    /**
     * BrowserModule only checks whether this key is set, not its value: if it is unset on entering
     * state 5, it requests event 201102.
     */
    public static final Object routeStartedKey = new Object();
    
    public static final Object resultKey = new Object();

    /**
     * Keys the browser flow, its module and screens read and write in flow state and params.
     */
    public static final Object addressKey = new Object();
    public static final Object autoStartKey = new Object();
    public static final Object businessHourKey = new Object();
    public static final Object contactKey = new Object();
    public static final Object contactListKey = new Object();
    public static final Object contactNameKey = new Object();
    public static final Object entryKey = new Object();
    public static final Object entryPageKey = new Object();
    public static final Object exceptionTextKey = new Object();
    public static final Object gpsFixKey = new Object();
    public static final Object labelKey = new Object();
    public static final Object nameKey = new Object();
    public static final Object phoneKey = new Object();
    public static final Object stackKey = new Object();
    public static final Object stopDataListKey = new Object();
    public static final Object stopKey = new Object();
    public static final Object stopListKey = new Object();
    public static final Object suspendedKey = new Object();
    public static final Object titleKey = new Object();
    public static final Object tripMapKey = new Object();
    public static final Object tripSlotsKey = new Object();
    public static final Object acSourceKey = new Object();
    public static final Object browserOnTopKey = new Object();
}
