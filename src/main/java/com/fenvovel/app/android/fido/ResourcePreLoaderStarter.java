/*
 * When run, starts the resource preloader service from the context it was given; the boot trigger
 * argument is not kept.
 */
package com.fenvovel.app.android.fido;

import android.content.Context;
import android.content.Intent;

final class ResourcePreLoaderStarter implements Runnable {
    private Context context;

    ResourcePreLoaderStarter(DeviceBootCompletedTrigger trigger,
            Context contx) {
        this.context = contx;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(this.context,
                ResourcePreLoaderService.class);
        this.context.startService(intent);
    }
}
