package com.fenvovel.module.ooc;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Each key is a distinct Object, so flow values are matched by identity and no two keys can clash.
 */
public interface OocKeys extends FlowConstants {

    public static final Object addressKey = createAddressKey();

    static Object createAddressKey() {
        new Object();
        return new Object();
    }

    public static final Object stopListKey = new Object();
    
    public static final Object stopVectorKey = new Object();
    public static final Object firstStopKey = new Object();
    public static final Object secondStopKey = new Object();   
    public static final Object hasStopsKey =  new Object();
    public static final Object radiusKey =  new Object();

}
