/*
 * Waits a second, runs the flow's performStartup, waits another second, then calls
 * startupStep(15); an interrupted sleep just shortens the wait.
 */
package com.fenvovel.module.entry;

final class SecondStartupDelayThread extends Thread {
   private StartupFlow owner;

   SecondStartupDelayThread(StartupFlow flow) {
      this.owner = flow;
   }

   @Override
   public final void run() {
      try {
         sleep(1000L);
      } catch (InterruptedException e) {
      }

      this.owner.performStartup();

      try {
         sleep(1000L);
      } catch (InterruptedException e) {
      }

      this.owner.startupStep(15);
   }
}
