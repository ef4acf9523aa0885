/*
 * Sends the activity's task to the background, without finishing the activity, when the dialog it
 * is attached to is cancelled.
 */
package com.fenvovel.app.android.fido;

import android.content.DialogInterface;

final class BackOnCancelListener implements DialogInterface.OnCancelListener {
    private FenvoVel activity;

    BackOnCancelListener(FenvoVel activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        this.activity.moveTaskToBack(false);
    }
}
