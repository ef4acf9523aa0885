/*
 * Sends the activity's task to the background, without finishing the activity, whenever the dialog
 * it is attached to is dismissed.
 */
package com.fenvovel.app.android.fido;

import android.content.DialogInterface;

final class BackOnDismissListener implements DialogInterface.OnDismissListener {
    private FenvoVel activity;

    BackOnDismissListener(FenvoVel activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
        this.activity.moveTaskToBack(false);
    }
}
