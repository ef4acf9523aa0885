/*
 * Listener for status changes, given as two bytes, and for batch results.
 */
package com.fenvovel.framework.module;

import java.util.Vector;

public interface ModuleNotifier
{
    void onStatusChanged(final byte status, final byte detail);

    void onBatchResult(int code, int count, Vector items);
}
