/*
 * Shows a page and runs its script around the switch. The view is sized to the state manager's
 * dimensions, PRELOAD runs before showDialog, and ONLOAD then ONSHOW run after it, each only while
 * the page is loaded. PostSwapTask is then queued to flush commands and resume. Each script run
 * gets its own freshly built parameter table.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import java.util.Hashtable;

final class PageSwapTask implements Callback {

    /**
     * Package-visible for PostSwapTask, which reads the browser through this task.
     */
    final BrowserCore browser;

    private Page view;
    private int mode;

    PageSwapTask(BrowserCore browser, Page view, int mode) {
        this.browser = browser;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void execute() {
        view.selectState(browser.stateManager.getWidth(),
                browser.stateManager.getHeight());
        if (browser.stateManager.getSettings().page.loaded) {

            Hashtable data = new Hashtable();
            // Observers are optional; with none, PRELOAD runs with an empty table.
            if (browser.stateManager.getSettings().page.observers != null) {
                browser.copyParams(data, browser.stateManager
                        .getSettings().page.observers);
            }
            browser.scriptEngine
                    .runScript(browser.stateManager.getSettings().page.script, BrowserCore.PRELOAD, data,
                            browser.stateManager.getSettings().page,
                            browser.stateManager,
                            browser.storage, null);
        }
        // A mode of 0 passes true to showDialog; any other mode passes false.
        browser.stateManager.showDialog(browser.stateManager.getSettings().page,
                mode == 0);
        browser.showPrevious(false);
        if (browser.stateManager.getSettings().page.loaded) {
            // refresh page data first
            browser.refreshPageData();

            Hashtable preData = new Hashtable();
            browser.copyParams(preData, browser.stateManager
                    .getSettings().namedData);

            browser.scriptEngine.runScript(browser.stateManager.getSettings().page.script,
                    BrowserCore.ONLOAD, preData, browser.stateManager
                            .getSettings().page, browser.stateManager, browser.storage,
                    null);

            // Refreshed again after ONLOAD so the named data copied for ONSHOW is taken after
            // ONLOAD has run; ONSHOW also gets pendingData, copied in after namedData.
            browser.refreshPageData();
            Hashtable postData = new Hashtable();
            browser.copyParams(postData, browser.stateManager
                    .getSettings().namedData);
            browser.copyParams(postData, browser.stateManager.getSettings().pendingData);
            browser.scriptEngine.runScript(browser.stateManager.getSettings().page.script,
                    BrowserCore.ONSHOW, postData,
                    browser.stateManager.getSettings().page,
                    browser.stateManager, browser.storage, null);
        }

        browser.uiManager.addCallback(new PostSwapTask(this));
    }
}
