package com.fenvovel.module.entry;

import com.fenvovel.app.BaseApplication;

/**
 * Starts the GPS service. runStartup runs it on its own thread; the constructor argument is not
 * stored.
 */
final class StartGpsRunnable implements Runnable {
   StartGpsRunnable(StartupFlow2 owner) {
   }

   @Override
   public final void run() {
      BaseApplication.getInstance().getGpsService().start();
   }
}
