/*
 * Posted by ListDialog.showDialog through UiThreadDispatcher; it runs displayNow while holding the
 * dialog's lock.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

final class DisplayCallback implements Callback {
    private ListDialog dialog;

    DisplayCallback(ListDialog o) {
        dialog = o;
    }

    @Override
    public final void execute() {
        synchronized (dialog.lock) {
            dialog.displayNow();
        }

    }
}
