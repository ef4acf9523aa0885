/*
 * Resumes the current page after optionally running a script entry point named by url. Scripts run
 * only when a page exists and is loaded, and resumeCurrent is called in every case.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import java.util.Hashtable;

final class UrlNavigateTask implements Callback {

    private BrowserCore browser;
    private String url;

    UrlNavigateTask(BrowserCore browser, String url) {
        this.browser = browser;
        this.url = url;
    }

    @Override
    public final void execute() {
        if (browser.stateManager.getSettings().page != null
                && browser.stateManager.getSettings().page.loaded) {

            // A null or empty url skips this step; otherwise it is passed as the entry point name,
            // with an empty parameter table.
            if (url != null && !url.equals("")) {
                // load the url first
                browser.scriptEngine.runScript(browser.stateManager
                        .getSettings().page.script, url, new Hashtable(),
                        browser.stateManager.getSettings().page,
                        browser.stateManager, browser.storage, null);
            }
            // refresh page data and execute scripts on resume
            browser.refreshPageData();

            // ONRESUME gets the named data copied after the refresh above.
            Hashtable data = new Hashtable();
            browser.copyParams(data, browser.stateManager
                    .getSettings().namedData);
            browser.scriptEngine.runScript(browser.stateManager.getSettings().page.script,
                    BrowserCore.ONRESUME, data, browser.stateManager
                            .getSettings().page, browser.stateManager, browser.storage,
                    null);
        }
        browser.resumeCurrent();
    }
}
