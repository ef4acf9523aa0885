/*
 * Receives a buffer tagged with a priority; BrowserSession sends 0, 2 and 4.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.framework.data.DataBuffer;

public interface DataCallback {
    void onData(int priority, DataBuffer data);
}
