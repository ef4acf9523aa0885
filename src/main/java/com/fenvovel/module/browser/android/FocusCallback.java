/*
 * Runs through the UI dispatcher and asks the view saved in a FocusRunnable to take focus again;
 * it does nothing when that view is null.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.framework.ui.android.Callback;

final class FocusCallback implements Callback
{
    private FocusRunnable runnable;

    FocusCallback(FocusRunnable focusRunnable)
    {
        this.runnable = focusRunnable;
    }

    @Override
    public final void execute()
    {
        if (runnable.view != null)
        {
            (runnable.view).requestFocus();
        }
    }
}
