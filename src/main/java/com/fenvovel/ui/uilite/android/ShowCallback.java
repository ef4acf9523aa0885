/*
 * Posted by ListDialog.handleEvent for event type 55; it runs reshowDialog while holding the
 * dialog's lock.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

final class ShowCallback implements Callback {
    private ListDialog dialog;

    ShowCallback(ListDialog o) {
        dialog = o;
    }

    @Override
    public final void execute() {
        synchronized (dialog.lock) {
            dialog.reshowDialog();
        }
    }
}
