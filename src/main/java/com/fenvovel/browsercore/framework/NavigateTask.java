/*
 * When the queued callback runs, passes the first child of the given resource to the browser's
 * result handler, always with the flag set to false.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.framework.data.DataBuffer;

final class NavigateTask implements Callback {

    private BrowserCore browser;
    private DataBuffer resource;

    NavigateTask(BrowserCore browser, DataBuffer resource) {
        this.browser = browser;
        this.resource = resource;
    }

    @Override
    public final void execute() {
        browser.handleResult(false, resource.getChild(0));
    }
}
