/*
 * Reacts to every broadcast it receives by asking the owning service to refresh its storage state,
 * without looking at the intent.
 */
package com.fenvovel.mapprefetch.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PrefetchReceiver
        extends BroadcastReceiver {
    private AndroidMapPrefetchService service;

    PrefetchReceiver(AndroidMapPrefetchService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.updateStorageState();
    }
}
