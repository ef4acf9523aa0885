package com.fenvovel.module.shareandmore;

public interface BeginReadyFlow extends com.fenvovel.module.flow.FlowConstants
{
    /* forces the static initialization of this interface */
    boolean initialized = initialize();

    /**
     * Always returns true; the value only serves to seed the constant above.
     */
    static boolean initialize()
    {
        new Object();
        return true;
    }
}
