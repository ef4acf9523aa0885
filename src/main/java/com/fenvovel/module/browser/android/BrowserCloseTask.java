/*
 * Callback that flushes BrowserCore's pending commands when execute runs; DismissListener posts it
 * to the UI thread.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.ui.android.Callback;

final class BrowserCloseTask implements Callback
{
    BrowserCloseTask(DismissListener dismissListener)
    {
    }

    @Override
    public final void execute()
    {
        BrowserCore.getInstance().flushCommands();
    }

}
