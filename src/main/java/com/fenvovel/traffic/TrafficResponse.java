/*
 * Carries one traffic message: its version, message id, status and raw payload from construction,
 * and the sensors and incidents that TrafficMessageCodec.store attaches later. Both the record id
 * and the timestamp are the message id.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.traffic.TrafficRecord;
import com.fenvovel.framework.traffic.TrafficSensor;
import java.util.Hashtable;

/**
 * Handles the response with a result from a traffic request object
 * 
 * 
 */
final class TrafficResponse implements TrafficRecord {
   private TrafficSensor[] segments;
   private com.fenvovel.framework.traffic.TrafficIncident[] entities;
   private long createdTime;
   private int type;
   private Long messageId;
   private int status;
   private byte[] payload;

   static {
      new TrafficResponse(-1, -1L, -1, null);
   }

   public TrafficResponse(int type, long messageId, int status, byte[] config) {
      // The id is boxed once here, so getRecordId hands out the same Long each time.
      this(type, new Long(messageId), status, config);
   }

   private TrafficResponse(int type, Long messageId, int status, byte[] config) {
      Hashtable table = new Hashtable();
      // This records when this object was built, so a record read back from cache gets the reload
      // time.
      this.createdTime = System.currentTimeMillis();
      this.type = type;
      this.messageId = messageId;
      this.status = status;
      this.payload = config;
   }

   private static boolean isEmpty(Object[] objects) {
      return objects == null || objects.length == 0;
   }

   /** @see TrafficRecord#getRecordId() */
   @Override
   public final Long getRecordId() {
      return this.messageId;
   }

   /** @see TrafficRecord#setSensors(TrafficSensor[]) */
   @Override
   public final void setSensors(TrafficSensor[] segments) {
      this.segments = segments;
   }

   /** @see TrafficRecord#setIncidents(Incident[]) */
   @Override
   public final void setIncidents(com.fenvovel.framework.traffic.TrafficIncident[] value) {
      entities = value;
   }

   /** @see TrafficRecord#getVersion() */
   @Override
   public final int getVersion() {
      return this.type;
   }

   /** @see TrafficRecord#getSize() */
   @Override
   public final int getSize() {
      // Only version 1244 gives 90; every other version gives 0. The codec copies this value into
      // each segment's pointCount.
      return this.type == 1244 ? 90 : 0;
   }

   /** @see TrafficRecord#getMessageId() */
   @Override
   public final long getMessageId() {
      return this.messageId.longValue();
   }

   /** The tile key that the tile caches look records up by: the message id. */
   @Override
   public final long getTimestamp() {
      return this.messageId.longValue();
   }

   /** @see TrafficRecord#getData() */
   @Override
   public final byte[] getData() {
      return this.payload;
   }

   /** @see TrafficRecord#getStatus() */
   @Override
   public final int getStatus() {
      return this.status;
   }

   /** @see TrafficRecord#isValid() */
   @Override
   public final boolean isValid() {
      // This is true when either array has entries; before store runs, both are null, so the
      // result is false.
      return !isEmpty(this.segments) || !isEmpty(this.entities);
   }

   /** @see TrafficRecord#getRecordTime() */
   @Override
   public final long getRecordTime() {
      return this.createdTime;
   }
}
