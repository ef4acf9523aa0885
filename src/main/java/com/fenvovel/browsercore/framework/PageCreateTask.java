/*
 * Builds a page view from stored data ahead of use. If no view is pending for the key and storage
 * holds data for it, the view is created, sized to the window and kept in pendingPages; otherwise
 * nothing changes.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.framework.data.DataBuffer;

final class PageCreateTask implements Callback {

    private BrowserCore browser;
    private String pageKey;

    PageCreateTask(BrowserCore browser, String pageKey) {
        this.browser = browser;
        this.pageKey = pageKey;
    }

    @Override
    public final void execute() {
        if (!browser.pendingPages.containsKey(pageKey)) {
            DataBuffer resource = browser.storage.getData(pageKey);
            if (resource != null) {
                // Saved before and restored after, so creating the view leaves the back-pending
                // flag as it was.
                boolean backPending = browser.backPending;
                Page view = browser.viewFactory.createView(resource);
                view.selectState(browser.getWindow().getWidth(),
                        browser.getWindow().getHeight());
                browser.pendingPages.put(pageKey, view);
                browser.setBackPending(backPending);
            }
        }
    }
}
