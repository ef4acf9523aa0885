package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;

public class HideTask implements Callback {
    private BrowserCore owner;

    private String tabId;

    public HideTask() { }

    HideTask(BrowserCore owner, String tabId) {
        this.owner = owner;
        this.tabId = tabId;
    }

    @Override
    public final void execute() {
        BrowserSession session = owner.stateManager.getSettings().session;
        // The back key: goes back (running the page's onBack) only while the session is absent or
        // unfinished, and only if the top page still matches tabId (case ignored).
        if( session == null || !session.isFinished() ){
            Page page = (Page)owner.stateManager.getHistoryStack().peek();
            if( page.getPageName().equalsIgnoreCase(tabId) ){
                owner.navigateBack(false);
            }
        }
    }
}
