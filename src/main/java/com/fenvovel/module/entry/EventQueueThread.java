/*
 * Drains queue in arrival order, handing each PendingEvent's two buffers and type to that event's
 * own flow through onDataLoaded. While the queue is null or empty it waits up to one second on
 * StartupFlow.syncMonitor, and after every pass it waits 50 ms more. An event of type 1 makes it
 * request startup on this thread's flow and end the thread.
 */
package com.fenvovel.module.entry;

import java.util.Vector;

final class EventQueueThread extends Thread {
   Vector queue;
   private StartupFlow owner;

   EventQueueThread(StartupFlow flow) {
      this.owner = flow;
   }

   @Override
   public final void run() {
      while(true) {
         if(this.queue == null || this.queue.size() == 0) {
            synchronized(StartupFlow.syncMonitor) {
               try {
                  StartupFlow.syncMonitor.wait(1000L);
               } catch (InterruptedException e) {
               }
            }
         }

         if(this.queue != null && this.queue.size() > 0) {
            PendingEvent event = (PendingEvent)this.queue.remove(0);
            event.owner.onDataLoaded(event.fromData, event.toData, event.type);
            boolean loadError = event.type == 1;
            if(loadError) {
               this.owner.requestStartup(null);
               break;
            }
         }
         synchronized(StartupFlow.syncMonitor) {
            try {
               StartupFlow.syncMonitor.wait(50L);
            } catch (InterruptedException e) {
            }
         }
      }

   }
}
