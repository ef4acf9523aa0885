package com.fenvovel.module.addressbook;

import com.fenvovel.module.flow.FlowConstants;

public interface AcStates extends FlowConstants {

    /**
     * Each key is a distinct Object, so these keys are compared only by identity and never
     * collide.
     */
    Object stateOwner = createStateOwner();

    Object stateHold = new Object();

    /** How the address book was entered (0 from a browser page). */
    Object entranceKey = createStateSpare();

    /** The route's start and end points handed in by the browser. */
    Object startPointKey = startStopKey;

    Object endPointKey = endStopKey;

    /** The address handed on to navigation. */
    Object addressKey = com.fenvovel.module.nav.NavigationKeys.destinationAddressKey;

    /** The same keys under the names the address book flow uses. */
    Object sentinelC = entranceKey;

    Object sentinelD = selectedAddressKey;

    Object sentinelE = selectedTitleKey;

    Object sentinelP = dataInKey;

    Object sentinelQ = com.fenvovel.module.shareandmore.BeginReadyFlow.contactViewDataKey;

    Object sentinelR = dataInKey;

    static Object createStateOwner() {
        new Object();
        return new Object();
    }

    static Object createStateSpare() {
        new Object();
        new Object();
        new Object();
        return new Object();
    }

}
