package com.fenvovel.module.shareandmore;

public interface BeginReadyFlow extends com.fenvovel.module.flow.FlowConstants
{
    /* forces the static initialization of this interface */
    boolean initialized = initialize();

    /** The address a browser page hands to the address book (favorite edit and update). */
    Object contactViewDataKey = com.fenvovel.module.browser.BrowserConstants.addressKey;

    /** Set by the browser when a page handed over an address (to make a favorite of). */
    Object readyKey = new Object();

    /**
     * Read by the address book when a favorite edit ends: the edit was started by a page (or ended
     * by choosing an address), so the address book returns to the page.
     */
    Object stateSelected = readyKey;

    /**
     * Always returns true; the value only serves to seed the constant above.
     */
    static boolean initialize()
    {
        new Object();
        return true;
    }
}
