/*
 * Reloads the state manager first, then has the browser process navigation against the reloaded
 * state.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

final class ResetTask implements Callback {

    private BrowserCore browser;

    ResetTask(BrowserCore browser) {
        this.browser = browser;
    }

    @Override
    public final void execute() {
        browser.stateManager.reload();
        browser.processNavigation();
    }
}
