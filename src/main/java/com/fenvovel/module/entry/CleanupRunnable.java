/*
 * Ignores the flow it is given and, when run, calls AppController's onRestart.
 */
package com.fenvovel.module.entry;

import com.fenvovel.app.AppController;

final class CleanupRunnable implements Runnable {
   CleanupRunnable(StartupFlow flow) {
   }

   @Override
   public final void run() {
      AppController.getInstance().onRestart();
   }
}
