/*
 * Applies the data factory's current buffer to the script engine with mode 0, then resumes the
 * current page once the record is applied.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

final class ReloadTask implements Callback {

    private BrowserCore browser;

    ReloadTask(BrowserCore browser) {
        this.browser = browser;
    }

    @Override
    public final void execute() {
        browser.scriptEngine.applyRecord(browser.dataFactory.getBuffer(),
                0);
        browser.resumeCurrent();
    }

}
