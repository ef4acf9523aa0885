package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;

public class ShowTask implements Callback {
    private BrowserCore owner;

    private String tabId;

    ShowTask() { }

    ShowTask(BrowserCore owner, String tabId) {
        this.owner = owner;
        this.tabId = tabId;
    }

    @Override
    public final void execute() {
        Page page = (Page)owner.stateManager.getHistoryStack().peek();
        // The page script's back(): goes back without onBack, unless the top page no longer matches
        // tabId (compared without regard to case).
        if( page.getPageName().equalsIgnoreCase(tabId) ){
            owner.navigateBack(true);
        }
    }
}
