package com.fenvovel.framework.gps;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;

/**
 * GpsProvider creates instances of this type as GpsFix2.
 */
public interface GpsData {

    void setMode(final byte mode);

    int getSatellites();

    byte getQuality();

    void setQuality(final byte quality);

    void setFixCount(final int count);

    void setAccuracy(final int acc);

    int getFixCount();

    long getDuration();

    int getAltitude();

    boolean isValid();

    void setAltitude(final int alt);

    void setValid(final boolean valid);

    void setCourse(final int course);

    long readTimestamp(final BitOps bitOps);

    int getHeading();

    int getAccuracy();

    void setActive(final boolean active);

    byte getMode();

    void setSatellites(final int count);

    int getCourse();

    void setTimestamp(final long ts);

    int getLongitude();

    long getTimestamp();

    void setHeading(final int heading);

    void setTrack(final DataBuffer track);

    void setSpeed(final int speed);

    int getLatitude();

    /**
     * Takes the same fields as GpsProvider.createFix, which passes zero for altitude, speed and
     * heading.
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

    int getSpeed();

    void setListener(final GpsData listener);

    boolean isActive();

    /** Copies every field of the source (the name other callers use for setListener). */
    default void copyFrom(final GpsData source) { setListener(source); }
}
