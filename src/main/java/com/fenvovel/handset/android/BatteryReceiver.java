package com.fenvovel.handset.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Takes the battery level, in percent, from a battery-changed broadcast into the handset.
 */
final class BatteryReceiver extends BroadcastReceiver {
    private final AndroidHandset handset;

    BatteryReceiver(AndroidHandset handset) {
        this.handset = handset;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            handset.batteryLevel = level * 100 / scale;
        }
    }
}
