/*
 * Decides whether each incoming fix is kept, replaced by the last good fix, or rejected, by
 * comparing it with the last accepted fix and the one before it. The distance to each is
 * approximated as twice the sum of the latitude gap and the sine-scaled longitude gap, and it must
 * not exceed the elapsed fix time. fixCount and badCount track good and bad fixes; once bad ones
 * outweigh good ones, the history is discarded and the next fix starts a new track. Callers must
 * pass GpsFix2 instances, because accept casts to that class and reads its fields.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.util.GeoMath;

public final class GpsTrackFilter {
    private long lastFixTime = -1L;
    private GpsFix2 lastFix = new GpsFix2();
    private GpsFix2 previousFix = new GpsFix2();

    private long fixCount = 0L;
    private long badCount = 0L;

    /**
     * Shared limits: minConsecutive caps dt, minFixes gates isUnstable, and maxDistance is
     * compared with 10 * tDelta.
     */
    private static int minConsecutive = 3;
    private static int minFixes = 30;
    private static int maxDistance = 20000;

    /**
     * Reports instability only after 30 good or 30 bad fixes, and then only when badCount exceeds
     * 1.2 times fixCount; fixCount 30 with badCount 37 gives 185 > 180 (unstable), while badCount
     * 36 gives 180 (stable).
     */
    private boolean isUnstable() {
        if (fixCount >= minFixes || badCount >= minFixes) {
            return badCount * 5L > fixCount * 6L;
        }
        return false;
    }

    private static boolean isFixUsable(GpsFix2 fix) {
        if (fix == null) {
            return false;
        }
        // A coordinate of exactly zero marks the fix unusable, which also rejects a GpsFix2 that
        // was never filled.
        return fix.latitude != 0 && fix.longitude != 0;
    }

    /** GPS track-filter: rejects duplicate/jump fixes and enforces plausibility. */
    public final boolean accept(GpsData fixData, boolean quickCheck) {
        if (fixData == null) {
            return false;
        }
        // The quick path only bounds the coordinates; the full path also requires a positive
        // timestamp, altitude 0 to 4000, heading 0 to 360 and accuracy of at most 500.
        if (quickCheck) {
            if (Math.abs(fixData.getLatitude()) > 9000000
                    || Math.abs(fixData.getLongitude()) > 18000000) {
                return false;
            }
        } else {
            if (fixData.getTimestamp() <= 0) {
                return false;
            }
            if (Math.abs(fixData.getLatitude()) > 9000000
                    || Math.abs(fixData.getLongitude()) > 18000000) {
                return false;
            }
            if (fixData.getAltitude() < 0 || fixData.getAltitude() > 4000) {
                return false;
            }
            if (fixData.getHeading() < 0 || fixData.getHeading() > 360) {
                return false;
            }
            if (fixData.getAccuracy() > 500) {
                return false;
            }
        }
        // Throws ClassCastException for any GpsData that is not a GpsFix2.
        GpsFix2 newFix = (GpsFix2) fixData;
        // Without a valid last fix, the new fix is taken as-is and becomes the reference (the
        // final else branch).
        if (lastFixTime != -1L && lastFix.valid) {
            long dt = 0L;
            long tickDelta = 0L;
            long dist2x = 0L;
            long tDelta = 0L;
            long dist2x2 = 0L;
            long tDelta2 = 0L;
            if (lastFix.valid) {
                long tDiff = newFix.fixTime - lastFix.fixTime;
                // dt divides the fix-time gap by the receive-time gap counted in tens of
                // milliseconds; fix times 100 apart received 1000 ms apart give tickDelta 100 and
                // dt 1, and a receive gap under 10 ms leaves dt at 0.
                tickDelta = (newFix.receiveTime - lastFix.receiveTime) / 10L;
                if (tickDelta != 0) {
                    dt = tDiff / tickDelta;
                }
                // Both distance comparisons scale the longitude gap with GeoMath.scaleBySine using
                // lastFix's latitude.
                dist2x = Math.abs(newFix.latitude - lastFix.latitude)
                        + GeoMath.scaleBySine(Math.abs(newFix.longitude - lastFix.longitude), lastFix.latitude * 21 >> 21) << 1;
                tDelta = newFix.fixTime - lastFix.fixTime;
                if (previousFix.valid) {
                    dist2x2 = Math.abs(newFix.latitude - previousFix.latitude)
                            + GeoMath.scaleBySine(Math.abs(newFix.longitude - previousFix.longitude), lastFix.latitude * 21 >> 21) << 1;
                    tDelta2 = newFix.fixTime - previousFix.fixTime;
                    // A fix older than previousFix turns off the second comparison by zeroing both
                    // values, and 0 <= 0 then passes.
                    if (tDelta2 < 0) {
                        dist2x2 = 0L;
                        tDelta2 = 0L;
                    }
                }
            }

            // When instability is detected, the counters restart and the reference is dropped; the
            // current fix is still judged below, against zeroed distances.
            if (isUnstable()) {
                fixCount = 1L;
                badCount = 0L;
                dist2x = 0L;
                tDelta = 0L;
                dist2x2 = 0L;
                tDelta2 = 0L;
                lastFix.valid = false;
                lastFixTime = -1L;
            }

            // Checks run in order: a non-increasing time, then a fast fix-time rate (dt of 3 or
            // more), then distance against time; each failure adds to badCount.
            if (newFix.fixTime <= lastFixTime) {
                badCount++;
            } else if (dt >= minConsecutive) {
                badCount++;
            } else if (dist2x <= tDelta && dist2x2 <= tDelta2) {
                // When 10 * tDelta reaches 20000, the reference is reset to this fix without
                // counting it or updating previousFix, and the code falls through to return this
                // same fix.
                if (10L * tDelta >= maxDistance) {
                    lastFix.copyFrom(newFix);
                    lastFixTime = newFix.fixTime;
                } else {
                    if (!isFixUsable(newFix)) {
                        badCount++;
                        lastFix.valid = false;
                        return false;
                    }
                    // A plausible fix updates both references and counts as good.
                    lastFixTime = newFix.fixTime;
                    previousFix.copyFrom(newFix);
                    lastFix.copyFrom(newFix);
                    fixCount++;
                    if (isUnstable()) {
                        fixCount = 1L;
                        badCount = 0L;
                    }
                    return true;
                }
            } else {
                badCount++;
                // After a jump lastFix is invalid, so the next call treats its fix as a fresh
                // start.
                lastFix.valid = false;
            }
            if (!isFixUsable(newFix)) {
                badCount++;
                lastFix.valid = false;
                return false;
            }
            long t0 = newFix.fixTime;
            long t1 = newFix.receiveTime;
            // The rejected fix is overwritten with the last good position but keeps its own fix
            // and receive times, and it is returned as accepted; valid is forced to true because
            // lastFix may just have been invalidated.
            newFix.copyFrom(lastFix);
            newFix.valid = true;
            newFix.fixTime = t0;
            newFix.receiveTime = t1;
            return true;
        } else {
            lastFixTime = newFix.fixTime;
            lastFix.copyFrom(newFix);
            return true;
        }
    }
}
