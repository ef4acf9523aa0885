/*
 * Carries an index and a resource captured at construction and hands both unchanged to the
 * browser's onCallback when the queued callback runs.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.framework.data.DataBuffer;

final class ResourceLoadTask implements Callback {

    private BrowserCore browser;
    private int index;
    private DataBuffer resource;

    ResourceLoadTask(BrowserCore browser, int index,
            DataBuffer resource) {
        this.browser = browser;
        this.index = index;
        this.resource = resource;
    }

    @Override
    public final void execute() {
        browser.onCallback(index, resource);
    }
}
