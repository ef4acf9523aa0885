/*
 * Background task started by AndroidBrowserFramework.attachPage. Its only work is to post a
 * FocusCallback for the saved view, and it swallows any Throwable from the dispatcher.
 */
package com.fenvovel.module.browser.android;

import android.view.View;

import com.fenvovel.framework.uilite.android.UiThreadDispatcher;

final class FocusRunnable implements Runnable
{
    final View view;

    FocusRunnable(AndroidBrowserFramework framework, View v)
    {
        this.view = v;
    }

    @Override
    public final void run()
    {
        try
        {
            UiThreadDispatcher.getInstance().postAction(new FocusCallback(this));
        }
        catch (Throwable t)
        {
        }
    }
}
