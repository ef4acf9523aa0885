/*
 * Queues a DeferredFinishTask instead of resuming directly, so resuming happens in a second
 * callback.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

final class ScheduleTask implements Callback {

    final BrowserCore browser;

    ScheduleTask(BrowserCore browser) {
        this.browser = browser;
    }

    @Override
    public final void execute() {
        browser.uiManager.addCallback(new DeferredFinishTask(this));
    }
}
