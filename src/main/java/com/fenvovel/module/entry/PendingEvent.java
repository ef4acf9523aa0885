/*
 * Holds one queued load result: the flow to notify, its two data buffers and a type, where 1 stops
 * EventQueueThread.
 */
package com.fenvovel.module.entry;

import com.fenvovel.framework.data.DataBuffer;

final class PendingEvent {
   final StartupFlow owner;
   DataBuffer fromData;
   DataBuffer toData;
   int type;

   public PendingEvent(StartupFlow topic, DataBuffer fromData, DataBuffer toData, int type) {
      this.owner = topic;
      this.fromData = fromData;
      this.toData = toData;
      this.type = type;
   }
}
