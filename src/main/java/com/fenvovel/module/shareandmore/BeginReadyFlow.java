package com.fenvovel.module.shareandmore;

public interface BeginReadyFlow extends com.fenvovel.module.flow.FlowConstants
{
    /* forces the static initialization of this interface */
    boolean initialized = initialize();

    /** The address a browser page hands to the address book (favorite edit and update). */
    Object contactViewDataKey = com.fenvovel.module.browser.BrowserConstants.addressKey;

    /** Set by the browser when a page handed over an address. */
    Object readyKey = new Object();

    /** Set when the favorite edit ended by choosing an address. */
    Object stateSelected = new Object();

    /**
     * Always returns true; the value only serves to seed the constant above.
     */
    static boolean initialize()
    {
        new Object();
        return true;
    }
}
