/*
 * Declares a GPS fix record: latitude, longitude, altitude, heading, accuracy, timestamp, receive
 * time, satellites, mode and quality bytes, tile coordinates, valid and active flags, and a track
 * DataBuffer. setFix fills a fix in one call and takes a BitOps helper, as GpsProvider.createFix's
 * constructor does. copyFrom copies a whole fix, and GpsService.getCount reads getHeading from
 * one.
 */
package com.fenvovel.framework.gps;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;

public interface GpsData {

    void setMode(final byte mode);

    int getSatellites();

    byte getMode();

    void setQuality(final byte quality);

    void setAccuracy(final int acc);

    void setAltitude(final int alt);

    int getAccuracy();

    long getReceiveTime();

    int getAltitude();

    boolean isCorrected();

    void setHeading(final int heading);

    void setValid(final boolean valid);

    void setTileY(final int tileY);

    long readTimestamp(final BitOps bitOps);

    int getLatitude();

    int getTileY();

    void setActive(final boolean active);

    byte getQuality();

    void setTileX(final int tileX);

    int getLongitude();

    void setTimestamp(final long ts);

    int getThreshold();

    long getTimestamp();

    void setLongitude(final int lon);

    void setTrack(final DataBuffer track);

    void setLatitude(final int lat);

    int getTileX();

    /**
     * speedKph has no getter or setter of its own here, so setFix is the only member that takes
     * it.
     */
    void setFix(
            final long ts,
            final int lat,
            final int lon,
            final int alt,
            final int speedKph,
            final int heading,
            final int accuracy,
            final BitOps bitOps);

    int getHeading();

    /** Copies every field of the source. */
    void copyFrom(final GpsData source);

    boolean isValid();
}
