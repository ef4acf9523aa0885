/*
 * Reloads the current page only if the session captured at construction is still the active one,
 * compared by identity, so a run queued before a session switch does nothing.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.ui.Callback;

final class ClearCurrentPageTask implements Callback {

    private BrowserCore browser;
    private BrowserSession page;

    ClearCurrentPageTask(BrowserCore browser, BrowserSession page) {
        this.browser = browser;
        this.page = page;
    }

    @Override
    public final void execute() {
        if (browser.stateManager.getSettings().session == page) {
            browser.loadCurrentPage();
        }

    }

}
