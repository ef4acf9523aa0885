/*
 * One-shot Schedulable timed from the flow's launchTime with a ten-second interval: when due it
 * removes itself, schedules state 111004 on the flow and copies returningUser into
 * StartupFlow.reconnectNeeded.
 */
package com.fenvovel.module.entry;

import com.fenvovel.framework.thread.Schedulable;

final class FlagUpdateTask implements Schedulable {
   private StartupFlow owner;

   FlagUpdateTask(StartupFlow flow) {
      this.owner = flow;
   }

   /**
    * Ignored, so the schedule stays anchored to launchTime.
    */
   @Override
   public final void setLastRun(long nextCheck) {
   }

   @Override
   public final void onDue(long lastRun) {
      this.owner.audioContext.getExecutor().removeTask(this);
      this.owner.scheduleState(111004);
      if(this.owner.returningUser) {
         StartupFlow.reconnectNeeded = true;
      } else {
         StartupFlow.reconnectNeeded = false;
      }

   }

   @Override
   public final long getLastRun() {
      return this.owner.launchTime;
   }

   @Override
   public final long getInterval() {
      return 10000L;
   }
}
