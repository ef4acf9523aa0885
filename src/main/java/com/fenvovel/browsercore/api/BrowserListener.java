package com.fenvovel.browsercore.api;

import com.fenvovel.framework.data.DataBuffer;

public interface BrowserListener {
    /**
     * Progress is reported as a total and the current count.
     */
    void onProgress(int total, int current);

    void onLoaded(DataBuffer buffer);

    void onTitle(String title);

    boolean isActive();
}
