/*
 * One-shot Schedulable with a 6000 ms interval. When due, it removes itself from the executor,
 * stores TIMEOUT_STATUS and message 2231 in the flow, and sends action 111012, which appears in
 * TRANSITIONS as the row {-2147472642, 111012, -2147472642, -1}.
 */
package com.fenvovel.module.entry;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.ui.uilite.KeyCodes;

final class DelayedStartTask implements Schedulable {
   private StartupFlow owner;
   private long timestamp;

   DelayedStartTask(StartupFlow flow) {
      this.owner = flow;
      // -1 means unset; the first getLastRun replaces it with the current time, and setLastRun
      // overwrites it.
      this.timestamp = -1L;
   }

   @Override
   public final void setLastRun(long nextCheck) {
      this.timestamp = nextCheck;
   }

   @Override
   public final void onDue(long lastRun) {
      this.owner.audioContext.getExecutor().removeTask(this);
      this.owner.putInt(EntryKeys.KEY_STATUS_CODE, KeyCodes.TIMEOUT_STATUS);
      this.owner.putInt(EntryKeys.KEY_STATUS_MESSAGE, 2231);
      this.owner.handleAction(111012);
   }

   @Override
   public final long getLastRun() {
      if(this.timestamp == -1L) {
         this.timestamp = System.currentTimeMillis();
      }

      return this.timestamp;
   }

   @Override
   public final long getInterval() {
      return 6000L;
   }
}
