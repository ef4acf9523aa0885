/*
 * Records one start sample on the first error and one movement sample on the first location
 * update, each in a lazily created buffer, and writes both buffers to the record sink after each
 * new sample. onLocation only keeps the latest fix, which onError later reads for its coordinates.
 */
package com.fenvovel.cli;

import com.fenvovel.framework.cli.CliListener;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;

/**
 * Collects start and movement event records into data buffers and
 * stores them through the {@link ByteMap}.
 */
public final class TelemetryRecorder implements CliListener {

  /**
   * Latest fix from onLocation; while it is null, error samples carry 0 for both coordinates.
   */
  private GpsData lastFix;
  private ByteMap recordSink;
  private DataFactory dataFactory;

  private static int moveEventId = 712;
  private static Integer moveKey = new Integer(6);
  private static int startEventId = 711;
  private static Integer startKey = new Integer(5);
  /**
   * Cap on samples per record; with 1, a record gets a sample only while its child count is still
   * 0.
   */
  private static int minSamples = 1;
  private static Integer statusKey = new Integer(8);
  private static Integer fixKey = new Integer(7);
  private DataBuffer startRecord;
  private DataBuffer moveRecord;
  /**
   * Cleared by the first onLocationUpdate, so only that call can ever add a movement sample.
   */
  private boolean firstMove = true;

  public TelemetryRecorder(DataFactory dataFactory, ByteMap recordSink) {
    this.dataFactory = dataFactory;
    this.recordSink = recordSink;
  }

  /**
   * Stores each record that exists under its own key, start under 5 and movement under 6, as its
   * current bytes, then flushes the sink; a record not yet created is skipped.
   */
  private void flushRecords() {
    if (this.startRecord != null) {
      this.recordSink.put(startKey, this.startRecord.toByteArray());
    }
    if (this.moveRecord != null) {
      this.recordSink.put(moveKey, this.moveRecord.toByteArray());
    }
    this.recordSink.flush();
  }

  @Override
  public final void onError(int errorCode) {
    // The event id is written once, as a header, when the record buffer is first created.
    if (this.startRecord == null) {
      this.startRecord = this.dataFactory.getBuffer();
      this.startRecord.writeLong((long)startEventId);
    }

    if (this.startRecord.getChildCount() < minSamples) {
      DataBuffer sample = this.dataFactory.getBuffer();
      // Sample layout: event id, 1, current time, two zeros, then latitude and longitude cast to
      // long.
      sample.writeLong((long)startEventId);
      sample.writeLong(1L);
      sample.writeLong(System.currentTimeMillis());
      sample.writeLong(0L);
      sample.writeLong(0L);
      sample.writeLong((long)(this.lastFix != null ?
                                this.lastFix.getLatitude() : 0));
      sample.writeLong((long)(this.lastFix != null ?
                                this.lastFix.getLongitude() : 0));
      synchronized (this) {
        this.startRecord.append(sample);
      }
      flushRecords();
    }
  }

  @Override
  public final void onLocation(GpsData latestCoords) {
    this.lastFix = latestCoords;
  }

  @Override
  public final void onLocationUpdate(GpsData coords, int accuracy, int speed) {
    if (this.firstMove) {
      this.firstMove = false;
      if (this.moveRecord == null) {
        this.moveRecord = this.dataFactory.getBuffer();
        this.moveRecord.writeLong((long)moveEventId);
      }

      if (this.moveRecord.getChildCount() < minSamples) {
        System.currentTimeMillis();

        DataBuffer sample = this.dataFactory.getBuffer();
        // Sample layout: event id, two current times, latitude, longitude, accuracy, speed and two
        // zeros.
        sample.writeLong((long)moveEventId);
        sample.writeLong(System.currentTimeMillis());
        sample.writeLong(System.currentTimeMillis());
        sample.writeLong((long)coords.getLatitude());
        sample.writeLong((long)coords.getLongitude());
        sample.writeLong((long)accuracy);
        sample.writeLong((long)speed);
        sample.writeLong(0L);
        sample.writeLong(0L);
        synchronized (this) {
          this.moveRecord.append(sample);
        }
        flushRecords();
      }
    }
  }
}
