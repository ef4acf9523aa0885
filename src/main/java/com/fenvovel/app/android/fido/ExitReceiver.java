/*
 * Stops the preloader service it was built with and then ends the whole process on any broadcast
 * it is registered for.
 */
package com.fenvovel.app.android.fido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExitReceiver extends BroadcastReceiver {
    private ResourcePreLoaderService service;

    ExitReceiver(ResourcePreLoaderService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.service.stopSelf();
        System.exit(0);
    }
}
