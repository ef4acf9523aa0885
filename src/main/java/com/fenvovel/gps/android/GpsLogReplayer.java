/*
 * Replays a recorded track as a GPS source. The constructor reads comma-separated lines of
 * timestamp, lon, lat, alt, speed and heading from a fixed file under external storage into
 * GpsFix2 objects. Times are shifted so the first line maps to the moment of loading. acceptPoint
 * then hands out the recorded point whose slot covers the current time, moving forward only. start
 * replaces any worker jobs with one GpsPollingTask before registering with the scheduler. The
 * flags argument is unused, and the type is always 8.
 */
package com.fenvovel.gps.android;

import android.os.Environment;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.gps.BaseGpsSource;
import com.fenvovel.gps.GpsFix2;
import com.fenvovel.gps.GpsPollingTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

public final class GpsLogReplayer extends BaseGpsSource {
    private Vector replayPoints;
    private int replayIndex;
    private long baseTimeOffset;
    private boolean loopReplay;
    private GpsData lastPoint;
    private boolean loaded;

    public GpsLogReplayer(byte flags, ThreadManager worker, BitOps dataStore, TaskScheduler scheduler, PhoneStateHandler phoneState, CapabilityQuery handsetInfo, TraceLogger tracer, Account account) {
        super((byte)8, worker, dataStore, scheduler, phoneState, handsetInfo, tracer, account);
        this.replayPoints = new Vector();
        // -1 means no point has been handed out since the last load.
        this.replayIndex = -1;
        this.loopReplay = true;
        this.loadReplayFile();
    }

    private void loadReplayFile() {
        BufferedReader reader = null;
        try {
            File rootDir = Environment.getExternalStorageDirectory();
            File logFile = new File(rootDir, "RoutePilot/logs/gps_replayer.txt");
            reader = new BufferedReader(new FileReader(logFile));

            String line;
            while((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, ",");
                // Each line needs at least six numeric tokens. A missing or malformed one throws
                // and ends loading before loaded is set, so acceptPoint then returns nothing, even
                // for lines already read.
                long timestamp = Long.parseLong(tokenizer.nextToken());
                int lon = Integer.parseInt(tokenizer.nextToken());
                int lat = Integer.parseInt(tokenizer.nextToken());
                // alt is multiplied by 9. hdg is scaled by 7358/8192 through a shift and then
                // divided by 10, so 100 becomes 89 and then 8.
                int alt = Integer.parseInt(tokenizer.nextToken()) * 9;
                int speed = Integer.parseInt(tokenizer.nextToken());
                int hdg = Integer.parseInt(tokenizer.nextToken());
                hdg = (hdg * 7358 >> 13) / 10;
                GpsFix2 fix = new GpsFix2();
                // Timestamps are stored divided by ten, which drops the last digit.
                fix.setFix(timestamp / 10L, lon, lat, alt, speed, 0, hdg, this.dataStore);
                if (this.replayPoints.size() == 0) {
                    // Maps the first line's time to the current time, so replay starts at load
                    // time.
                    this.baseTimeOffset = System.currentTimeMillis() - timestamp;
                }

                this.replayPoints.addElement(fix);
            }

            this.loaded = this.replayPoints.size() > 0;
            reader.close();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

    }

    // Replays the recorded fix whose time slot covers the current time.
    @Override
    protected final boolean acceptPoint(GpsData fix) {
        try {
            if (this.loaded) {
                // The search resumes at the last returned point, so earlier points are never
                // returned again.
                int i = this.replayIndex != -1 ? this.replayIndex : 0;
                long currTime = System.currentTimeMillis();

                while(true) {
                    while(i < this.replayPoints.size()) {
                        GpsData finalFix = (GpsData)this.replayPoints.elementAt(i);
                        long pointTime = (long)finalFix.getTimestamp() * 10L + this.baseTimeOffset;
                        // Returns the point before the first one later than now. With rebased
                        // times 1000, 2000, 3000 and now 2500, the loop stops at index 2 and
                        // returns index 1. i > 0 keeps the first entry from being the one
                        // compared.
                        if (pointTime > currTime && i > 0) {
                            this.lastPoint = (GpsData)this.replayPoints.elementAt(i - 1);
                            // When the returned point's altitude exceeds its threshold, lastStatus
                            // takes the heading of the following point.
                            if (this.lastPoint.getAltitude() > this.lastPoint.getThreshold()) {
                                this.lastStatus = finalFix.getHeading();
                            }

                            long fixTime = this.lastPoint.getTimestamp();
                            // The stored time is shifted to the current clock, then divided by ten
                            // again to match the scale used at load.
                            fixTime = fixTime * 10L + this.baseTimeOffset;
                            fixTime /= 10L;
                            fix.setFix(fixTime, this.lastPoint.getLatitude(), this.lastPoint.getLongitude(), this.lastPoint.getAltitude(), this.lastPoint.getHeading(), this.lastPoint.getSatellites(), this.lastPoint.getAccuracy(), this.dataStore);
                            this.replayIndex = i - 1;
                            return true;
                        } else {
                            ++i;
                        }
                    }

                    // Reached the end of the log: reload it to replay again.
                    if (this.loopReplay) {
                        this.loaded = false;
                        this.replayIndex = -1;
                        this.replayPoints.removeAllElements();
                        // Reloading recomputes baseTimeOffset, so the log restarts from the
                        // current time, but this call still returns false.
                        this.loadReplayFile();
                    }

                    return false;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public final void start() {
        // Stopping first leaves the new GpsPollingTask as the worker's only job.
        this.worker.stopAll();
        this.worker.addJob(new GpsPollingTask(this));
        super.start();
    }

    @Override
    public final void stop() {
        this.worker.stopAll();
        super.stop();
    }
}
