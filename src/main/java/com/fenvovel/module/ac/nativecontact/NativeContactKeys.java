package com.fenvovel.module.ac.nativecontact;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Defines flow key for native contact flow.
 */
public interface NativeContactKeys extends FlowConstants
{
    /**
     * Contains the contacts
     */
    static final Object contactsKey = new Object();

    /**
     * Contains the address contacts
     */
    static final Object addressesKey = new Object();

    /**
     * Index of the picked row, written by the screen and read by the flow.
     */
    static final Object indexKey = new Object();
}
