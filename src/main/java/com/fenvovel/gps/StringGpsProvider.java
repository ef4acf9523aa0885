/*
 * Turns text lines into fixes for the polling loop. A subclass supplies readSentence, and
 * acceptPoint splits the line on commas into time, latitude, longitude, altitude, status and
 * accuracy, with an optional trailing quality. Any parse error discards the whole line and leaves
 * the fix object unchanged. A parsed line is written with setFix, setQuality and setActive.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

public abstract class StringGpsProvider extends BaseGpsSource {
    public StringGpsProvider(ThreadManager threadManager, BitOps bitOps,
                             TaskScheduler scheduler, PhoneStateHandler handset,
                             CapabilityQuery capabilities, TraceLogger tracer, Account account) {
        super((byte) 6, threadManager, bitOps, scheduler, handset, capabilities, tracer, account);
        // Each instance queues its own polling task, which calls acceptPoint about once a second.
        threadManager.addJob(new GpsPollingTask(this));
    }

    /**
     * Parses a comma-separated line from readSentence() into a fix:
     * time, latitude, longitude, altitude, status, accuracy and an optional quality.
     */
    @Override
    protected final boolean acceptPoint(GpsData gpsData) {
        boolean accepted = false;

        String sentence = readSentence();

        // A null or empty line returns false, so the polling loop publishes nothing that cycle.
        if (sentence != null && sentence.length() != 0) {
            long timestamp = 0L;
            int lat = 0;
            int lon = 0;
            int altitude = 0;
            int status = 0;
            int accuracy = 0;
            byte quality = 0;

            try {
                int idx = sentence.indexOf(",");
                // A field with no following comma stays at 0, and later fields are parsed from the
                // same text; "a,b,c" sets timestamp and latitude from a and b, and c becomes the
                // accuracy.
                if (idx >= 0) {
                    // The first field is divided by 10; "12345,..." gives timestamp 1234.
                    timestamp = Long.parseLong(sentence.substring(0, idx)) / 10L;
                    sentence = sentence.substring(idx + 1);
                }

                idx = sentence.indexOf(",");
                if (idx >= 0) {
                    lat = Integer.parseInt(sentence.substring(0, idx));
                    sentence = sentence.substring(idx + 1);
                }

                idx = sentence.indexOf(",");
                if (idx >= 0) {
                    lon = Integer.parseInt(sentence.substring(0, idx));
                    sentence = sentence.substring(idx + 1);
                }

                idx = sentence.indexOf(",");
                if (idx >= 0) {
                    altitude = Integer.parseInt(sentence.substring(0, idx));
                    sentence = sentence.substring(idx + 1);
                }

                idx = sentence.indexOf(",");
                if (idx >= 0) {
                    status = Integer.parseInt(sentence.substring(0, idx));
                    // altitude is compared with the threshold the reused fix currently holds,
                    // before the fix is refilled; lastStatus changes only when altitude is larger.
                    if (altitude > gpsData.getThreshold()) {
                        lastStatus = status;
                    }
                    sentence = sentence.substring(idx + 1);
                }

                idx = sentence.indexOf(",");
                if (idx >= 0) {
                    accuracy = Integer.parseInt(sentence.substring(0, idx));
                    sentence = sentence.substring(idx + 1);
                    // Everything after the accuracy comma must parse as one integer; any extra
                    // field makes parseInt throw and rejects the line.
                    quality = (byte) Integer.parseInt(sentence);
                } else {
                    accuracy = Integer.parseInt(sentence);
                }

                accepted = true;
            } catch (Throwable ex) {
            }

            if (accepted) {
                // status goes into setFix's heading slot, and the satellite count is passed as 0,
                // which setFix stores as -1.
                gpsData.setFix(timestamp, lat, lon, altitude, status, 0, accuracy, dataStore);
                gpsData.setQuality(quality);
                gpsData.setActive(true);
                return true;
            }
        }

        return false;
    }

    protected abstract String readSentence();
}
