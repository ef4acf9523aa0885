/*
 * Receiver for a module's batch results, given as a code, a count and a Vector of items, and for
 * its single events.
 */
package com.fenvovel.framework.module;

import com.fenvovel.framework.event.Event;
import java.util.Vector;

public interface ModuleCallback
{
    void onBatchResult(final int code, final int count, final Vector items);

    void onEvent(final Event event);
}
