package com.fenvovel.module.browser.android;

import com.fenvovel.browsercore.api.ui.RefreshListener;

final class DismissListener implements RefreshListener
{
    DismissListener(BrowserController browser)
    {
    }

    /**
     * The flush is posted to the UI dispatcher, not run on the calling thread.
     */
    @Override
    public final void onRefresh()
    {
        com.fenvovel.framework.uilite.android.UiThreadDispatcher
                .getInstance().postAction(new BrowserCloseTask(this));
    }
}
