/*
 * Holds one mutable position fix. Providers fill it through setFix, GpsTrackFilter copies it field
 * by field with copyFrom, and setTrack serializes it as seven longs. setFix stamps receiveTime
 * from the wall clock, stores -1 for a non-positive satellite count, derives tileX and tileY from
 * altitude and heading through the encoder, and marks the fix valid. GpsTrackFilter in this
 * package reads and writes the protected fields directly, so both classes share their meaning.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;

/**
 * Mutable GpsData record. setQuality and getQuality keep the fixType field, setMode and getMode the
 * status field; setMode, setValid and setActive ignore their argument.
 */
public class GpsFix2 implements GpsData {
    protected long fixTime;
    /**
     * Wall-clock milliseconds taken when this object was built or last filled by setFix; copyFrom
     * overwrites it with the source's value.
     */
    protected long receiveTime;
    protected int latitude;
    protected int longitude;
    /**
     * Only setFix, copyFrom and direct writes from GpsTrackFilter can make this true; setValid
     * always writes false.
     */
    protected boolean valid;

    private int altitude;
    private int heading;
    private int accuracy;
    private int threshold;
    /**
     * Integer.MIN_VALUE until setFix runs, so an unfilled fix is distinguishable from the -1 that
     * setFix stores for a missing count.
     */
    private int satellites;
    private byte status;
    private byte fixType;
    private boolean corrected;

    /**
     * The tile pair is computed in setFix from altitude and heading; readTimestamp later turns it
     * back into a single value.
     */
    private int tileX;
    private int tileY;

    /**
     * Leaves position at zero and valid false and stamps only receiveTime, so a fresh fix is
     * rejected by GpsTrackFilter.isFixUsable until it is filled.
     */
    public GpsFix2() {
        this.fixType = -1;
        this.satellites = Integer.MIN_VALUE;
        this.accuracy = -1;
        // Providers compare a value against getThreshold before they update lastStatus; 30 is the
        // starting threshold.
        this.threshold = 30;
        this.status = 0;
        this.corrected = false;
        this.receiveTime = System.currentTimeMillis();
    }

    /**
     * Applies the same defaults as the no-argument constructor, then fills every field through
     * setFix, which also stamps receiveTime.
     */
    public GpsFix2(long fixTime, int latitude, int longitude, int altitude,
                   int speedKmh, int satellites, int accuracy, BitOps encoder) {
        this.fixType = -1;
        this.satellites = Integer.MIN_VALUE;
        this.accuracy = -1;
        this.threshold = 30;
        this.status = 0;
        this.corrected = false;
        setFix(fixTime, latitude, longitude, altitude, speedKmh, satellites, accuracy, encoder);
    }

    @Override
    public final int getAccuracy() {
        return accuracy;
    }

    @Override
    public final long readTimestamp(BitOps decoder) {
        // Overwrites altitude with decoder.vectorLength of the stored tile pair and returns that
        // value, so this call changes what getAltitude reports afterwards.
        altitude = decoder.vectorLength(tileX, tileY);
        return altitude;
    }

    @Override
    public final void setMode(byte mode) {
        // The status byte set here is what getMode returns and what setTrack writes.
        status = 1;
    }

    @Override
    public final void setAccuracy(int acc) {
        accuracy = acc;
    }

    @Override
    public final void setTimestamp(long timestamp) {
        fixTime = timestamp;
    }

    @Override
    public final void setFix(long fixTime, int latitude, int longitude, int altitude,
                             int heading, int satellites, int accuracy, BitOps encoder) {
        // receiveTime comes from the wall clock rather than the caller, so GpsTrackFilter's tick
        // delta measures how far apart two setFix calls actually ran.
        receiveTime = System.currentTimeMillis();
        this.fixTime = fixTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.heading = heading;
        this.satellites = satellites;
        // Zero or negative counts collapse to -1; for example satellites 0 is stored as -1.
        if (this.satellites <= 0) {
            this.satellites = -1;
        }
        this.accuracy = accuracy;
        // Runs after altitude and heading are stored, so the tiles always use the new values
        // passed to the encoder's scaledCos and scaledSin.
        tileX = (int) encoder.scaledCos((long) this.altitude, this.heading);
        tileY = (int) encoder.scaledSin((long) this.altitude, this.heading);
        valid = true;
    }

    @Override
    public final void setTrack(DataBuffer buffer) {
        // A reader of this buffer depends on this seven-value order; status is written where
        // quality or satellites might be expected.
        buffer.writeLong(fixTime);
        buffer.writeLong((long) latitude);
        buffer.writeLong((long) longitude);
        buffer.writeLong((long) altitude);
        buffer.writeLong((long) heading);
        buffer.writeLong((long) status);
        buffer.writeLong((long) accuracy);
    }

    @Override
    public final void copyFrom(GpsData source) {
        // Copies every field through the GpsData getters, including receiveTime and valid, so
        // GpsTrackFilter can snapshot a fix and restore it unchanged.
        receiveTime = source.getReceiveTime();
        fixTime = source.getTimestamp();
        latitude = source.getLatitude();
        longitude = source.getLongitude();
        altitude = source.getAltitude();
        heading = source.getHeading();
        accuracy = source.getAccuracy();
        tileX = source.getTileX();
        tileY = source.getTileY();
        valid = source.isValid();
        satellites = source.getSatellites();
        fixType = source.getQuality();
        threshold = source.getThreshold();
        corrected = source.isCorrected();
        status = source.getMode();
    }

    @Override
    public final void setValid(boolean v) {
        valid = false;
    }

    @Override
    public final byte getMode() {
        return status;
    }

    @Override
    public final void setQuality(byte quality) {
        fixType = quality;
    }

    @Override
    public final void setHeading(int heading) {
        this.heading = heading;
    }

    @Override
    public final void setActive(boolean active) {
        // The corrected flag set here is what GpsOffsetCorrector checks through isCorrected.
        corrected = true;
    }

    @Override
    public final long getTimestamp() {
        return fixTime;
    }

    @Override
    public final void setLatitude(int lat) {
        latitude = lat;
    }

    @Override
    public final int getHeading() {
        return heading;
    }

    @Override
    public final void setLongitude(int lon) {
        longitude = lon;
    }

    @Override
    public final int getLatitude() {
        return latitude;
    }

    @Override
    public final void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    @Override
    public final long getReceiveTime() {
        return receiveTime;
    }

    @Override
    public final void setTileY(int tileY) {
        this.tileY = tileY;
    }

    @Override
    public final int getLongitude() {
        return longitude;
    }

    @Override
    public final void setTileX(int tileX) {
        this.tileX = tileX;
    }

    @Override
    public final byte getQuality() {
        return fixType;
    }

    @Override
    public final int getAltitude() {
        return altitude;
    }

    @Override
    public final int getTileY() {
        return tileY;
    }

    @Override
    public final int getTileX() {
        return tileX;
    }

    @Override
    public final int getThreshold() {
        return threshold;
    }

    @Override
    public final boolean isValid() {
        return valid;
    }

    @Override
    public final int getSatellites() {
        return satellites;
    }

    @Override
    public final boolean isCorrected() {
        return corrected;
    }

    @Override
    public String toString() {
        // Values are separated by commas except for a space before valid; quality comes last.
        return fixTime + "," + latitude + "," + longitude + "," + altitude + ","
                + heading + "," + accuracy + " " + valid + "," + fixType;
    }
}
