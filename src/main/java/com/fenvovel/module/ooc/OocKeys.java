/*
 * Declares identity keys for the attribute map shared by OocFlow, its page and its controller;
 * each is a distinct Object, so lookups match by reference.
 */
package com.fenvovel.module.ooc;

import com.fenvovel.module.flow.FlowConstants;

public interface OocKeys extends FlowConstants {

    public static final Object addressKey = createAddressKey();

    static Object createAddressKey() {
        new Object();
        return new Object();
    }

    public static final Object stopListKey = new Object();
    
    public static final Object KEY_ROUTE_VECTOR = new Object();
    public static final Object KEY_FIRST_STOP = new Object();
    public static final Object KEY_SECOND_STOP = new Object();   
    /**
     * Whether this is set or unset decides which stop source action 1001 reads.
     */
    public static final Object KEY_USE_GPS =  new Object();
    public static final Object KEY_RADIUS =  new Object();

}
