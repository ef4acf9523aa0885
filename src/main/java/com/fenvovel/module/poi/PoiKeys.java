/*
 * Declares resultKey, an identity key matched by reference, and the constant ready, whose
 * initializer returns true.
 */
package com.fenvovel.module.poi;

import com.fenvovel.module.flow.FlowConstants;

public interface PoiKeys extends FlowConstants {

    public static final Object resultKey = createResultKey();

    static Object createResultKey() {
        new Object();
        new Object();
        new Object();
        return new Object();
    }

    public static final boolean ready = initReady();

    static boolean initReady() {
        new Object();
        return true;
    }

}
