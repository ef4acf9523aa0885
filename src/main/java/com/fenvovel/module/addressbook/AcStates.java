package com.fenvovel.module.addressbook;

import com.fenvovel.module.flow.FlowConstants;

public interface AcStates extends FlowConstants {

    /**
     * Each key is a distinct Object, so these keys are compared only by identity and never
     * collide.
     */
    Object stateOwner = createStateOwner();

    Object stateHold = new Object();

    Object stateSpare = createStateSpare();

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
