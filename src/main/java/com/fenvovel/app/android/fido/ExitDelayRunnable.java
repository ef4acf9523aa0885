/*
 * Sleeps 1.5 seconds, then polls once a second, for at most 30 seconds, while the app controller
 * stays active. It then finishes the activity held as the data manager's context and ends the
 * process. The finally block runs this even when the first sleep is interrupted.
 */
package com.fenvovel.app.android.fido;

import android.app.Activity;

import com.fenvovel.app.AppController;
import com.fenvovel.app.android.AndroidDataManager;

final class ExitDelayRunnable implements Runnable {

    ExitDelayRunnable(FenvoVel activity) {
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException ignored) {
        } finally {
            // wait up to 30 seconds while the controller is still active
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 30000L && AppController.getInstance().active)
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                }
            ((Activity) AndroidDataManager.getInstance().context).finish();
            System.exit(0);
        }
    }
}
