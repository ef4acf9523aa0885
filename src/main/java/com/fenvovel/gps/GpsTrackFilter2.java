/*
 * Keeps a window of up to five fixes that fit together in time and distance, and addPoint reports
 * whether each new fix is accepted. A fix is stored only if it is not older than the last one and
 * passes isConsistent against every stored fix. A gap of 5000 or more timestamp units restarts the
 * window with the new fix. Until the window is full a rejected fix clears it; once slot 4 is
 * valid, rejected fixes are simply dropped and accepted ones overwrite the oldest.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.util.GeoMath;

public final class GpsTrackFilter2 {
    private GpsData[] buffer = new GpsData[5];
    private int index = -1;

    public GpsTrackFilter2() {
        for(int i = 0; i < 5; ++i) {
            this.buffer[i] = new GpsFix2();
        }

        this.reset();
    }

    private void reset() {
        this.index = -1;

        for(int i = 0; i < 5; ++i) {
            this.buffer[i].setValid(false);
        }

    }

    // Checks that the distance between two fixes stays within a bound scaled by their time difference.
    private boolean isConsistent(GpsData fix1, GpsData fix2) {
        // Each fix's range is its altitude plus 45, or 450 when the altitude is negative, the fix
        // is null or the sum reaches 189; the larger of the two ranges is used.
        int angularRange1 = hasValidBearing(fix1) ? fix1.getAltitude() + 45 : 450;
        if (angularRange1 >= 189) {
            angularRange1 = 450;
        }

        int angularRange2 = hasValidBearing(fix2) ? fix2.getAltitude() + 45 : 450;
        if (angularRange2 >= 189) {
            angularRange2 = 450;
        }

        int angularRange = angularRange1 > angularRange2 ? angularRange1 : angularRange2;
        // Example: both altitudes 10 give 55, so a timestamp gap of 100 allows 100*10*55 = 55000,
        // and the scaled distance may be at most 6 (6*9000 = 54000, 7*9000 = 63000). If GeoMath
        // throws, the distance stays 0 and the check passes.
        long maxDistLimit = (long)(fix2.getTimestamp() - fix1.getTimestamp()) * 10L * (long)angularRange;

        long totalDist = 0L;
        try{
            totalDist = GeoMath.hypotScaled(fix1.getLatitude() - fix2.getLatitude(), fix1.getLongitude() - fix2.getLongitude(), GeoMath.sineScaled(fix1.getLatitude()));
        } catch (Exception e) {}

        return totalDist * 9000L <= maxDistLimit;
    }

    private boolean isFull() {
        return this.buffer[4].isValid();
    }

    private static boolean hasValidBearing(GpsData fix) {
        return fix == null ? false : fix.getAltitude() >= 0;
    }

    public final boolean addPoint(GpsData fix) {
        // index -1 means the window is empty, so the first fix goes into slot 0 and is accepted.
        if (this.index == -1) {
            this.buffer[++this.index].copyFrom(fix);
            return true;
        } else {
            GpsData lastData = this.buffer[this.index];
            if ((long)(fix.getTimestamp() - lastData.getTimestamp()) * 10L < 50000L) {
                GpsData prevData = this.buffer[this.index];
                boolean consistent;
                if (fix.getTimestamp() < prevData.getTimestamp() || fix.getReceiveTime() < prevData.getReceiveTime()) {
                    consistent = false;
                    if (!this.isFull()) {
                        this.reset();
                        consistent = false;
                    }

                    return consistent;
                } else {
                    consistent = true;

                    // After a reset the valid slots fill from slot 0 upward, so the scan stops at
                    // the first invalid one.
                    for(int i = 0; i < 5 && this.buffer[i].isValid(); ++i) {
                        if (!this.isConsistent(this.buffer[i], fix)) {
                            consistent = false;
                            break;
                        }
                    }

                    if (!consistent) {
                        if (!this.isFull()) {
                            this.reset();
                        }
                    } else {
                        // Consistent fixes fill slots in turn and then wrap. True is returned only
                        // while slot 4 holds a fix.
                        this.index = (this.index + 1) % 5;
                        this.buffer[this.index].copyFrom(fix);
                        if (this.isFull()) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                this.reset();
                this.buffer[++this.index].copyFrom(fix);
                return true;
            }
        }
    }
}
