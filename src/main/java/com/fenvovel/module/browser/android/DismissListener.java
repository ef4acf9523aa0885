/*
 * On dismissal, posts a BrowserCloseTask through UiThreadDispatcher, so the command flush runs
 * there and not on the caller's thread.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.browsercore.api.ui.Callback;

final class DismissListener implements Callback
{
    DismissListener(BrowserController browser)
    {
    }

    @Override
    public final void execute()
    {
        com.fenvovel.framework.uilite.android.UiThreadDispatcher
                .getInstance().postAction(new BrowserCloseTask(this));
    }
}
