/*
 * Keys for values that the commute-alert state and page share through the flow context; each is a
 * distinct new Object, so lookups match by reference only.
 */
package com.fenvovel.module.commutealert;

import com.fenvovel.module.flow.FlowConstants;

public interface CommuteAlertKeys extends FlowConstants
{
    static final Object requestKey = new Object();
    static final Object alertIdKey = new Object();
    static final Object alertNameKey = new Object();
    static final Object incrementKey = new Object();
    static final Object delayKey = new Object();
    static final Object snoozeKey = new Object();
    static final Object maxSeverityKey = new Object();
}
