/*
 * Holds the numeric tuning for navigation and derives from it a smoothed value per GPS fix and the
 * cost values of the current route step. The constructor stores its collaborators and then calls
 * loadParams with config section 46, which can replace the 44 parameters, the speed table and the
 * penalty matrix, and writes some strings back to the ConfigStore. computeSmoothedSpeed keeps
 * lastTimestamp and lastResult between fixes, so fixes must arrive in time order, and reset
 * returns it to the no-fix state. applyTiming feeds that value through computeWeight into four
 * cost slots of the current step.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.trace.TraceLogger;

public class NavigationTuner {

    /**
     * Read by position: slot 18 caps the result, 20 and 27 are the upper and lower clamps, 23, 29
     * and 30 scale costs in 1/1024 units, and 34 to 37 drive the speed formula. loadParams swaps
     * in a new array, so these defaults hold only until a section loads.
     */
    public int[] defaultParams = new int[]{1638400, 30720, 24576, 0, 4915200, 81920, 0, 0, 49152, 293, 40,
            150, 1, 2, 0, 0, 40, 15, 250, 500, 250, 200, 1, 100, 8, 12, 5, 20, 200,
            150, 75, 60, 135, 30, 250, 50000, 95, 0, 5, 5, 3, 3, 0, 0};

    /**
     * Replaced by a type-26 record in loadParams, sized to that record; otherwise these 16
     * defaults stay.
     */
    public int[] speedTable     = new int[]{30, 6, 10, 200, 100, 200, 100, 50,
            500, 30, 75, 20, 90, 15, 40, 90};

    public int[] timingTable    = new int[]{0, 12, 4, -4, 100, 120, 150, 1, 0,
            4, 3, 2};

    /**
     * Eight rows with one column per 16-byte block of a type-20 record; null until such a record
     * with a non-empty binary is loaded.
     */
    public int[][] penaltyMatrix;

    public BitOps dataManager;

    public ConfigStore configStore;
    public long lastTimestamp = -1L;
    public int  lastResult    = -1;

    public TraceLogger traceLog;

    public NavigationTuner(BitOps dataManager, TraceLogger traceLog,
            ConfigStore configStore) {
        this.traceLog = traceLog;

        this.dataManager = dataManager;
        this.configStore = configStore;

        // Runs after the fields are set, because loadParams uses dataManager for the penalty
        // matrix and configStore to store strings.
        this.loadParams(this.configStore.getSectionById(46), true);
    }

    /**
     * Type 16 gives 15, type 17 gives 20, and every other type gives 10.
     */
    public int getBaseWeight(int types) {
        return types == 16 ? 15 : (types == 17 ? 20 : 10);
    }

    /**
     * Also advances the smoothing state. Example: type 17 with a first fix worth 103 gives 123.
     */
    public int computeWeight(int types, GpsData gps) {
        return this.getBaseWeight(types) + this.computeSmoothedSpeed(gps);
    }

    public int computeSmoothedSpeed(GpsData gps) {
        // The fix's getAccuracy value, which is then clamped to 20 through 250 with the default
        // parameters.
        int speed = gps.getAccuracy();
        int[] params = this.getParams();
        speed = Math.max(params[27], speed);
        speed = Math.min(params[20], speed);
        long elapsed = gps.getTimestamp() - this.lastTimestamp;
        // No time has passed since the previous fix: reuse the last value
        if(elapsed <= 0L) {
            return this.lastResult;
        } else {
            long multiplier = (long)params[34];
            long divisor = (long)params[35];
            // A zero divisor makes the factor 0, and with it the base result. Example with
            // defaults and a clamped 40: 40*40*100/50000 is 3 in integer division, so the factor
            // is 103, and 250*40*103/10000 gives 103, under the cap of 250.
            long accelFactor = divisor != 0L ? (long)speed * (long)speed * 100L / divisor + 100L : 0L;
            long result = Math.min(params[18], multiplier * speed * accelFactor / 10000L);
            // Decay applies only after a first fix and only when the clamped count did not exceed
            // the last result. Example with last 103, count 20, params[36] 95 and percentPower giving
            // 1: the base is 50, the decay is 95*83/100+20 = 98, and 98 is kept.
            if(this.lastTimestamp != -1L && speed <= this.lastResult) {
                long decelDivisor = this.dataManager.percentPower((int)elapsed, params[37], 100);
                long decelFactor = (long)params[36] / (0L == decelDivisor ? 1L : decelDivisor);
                long decayedResult = decelFactor * (this.lastResult - speed) / 100L + (long)speed;
                result = Math.max(result, decayedResult);
            }

            this.lastTimestamp = gps.getTimestamp();
            this.lastResult = (int)result;
            return (int)result;
        }
    }

    /**
     * Leaves everything as it was on a null source. Otherwise the 44 parameters restart from zero,
     * not from the defaults, so any slot not read below stays 0; with no children, slots 18 to 41
     * are 0.
     */
    public void loadParams(DataBuffer dataSource, boolean isLive) {
        if(dataSource != null) {
            this.defaultParams = new int[44];

            for (int i = 1; i <= 12; i++) {
                this.defaultParams[i - 1] = (int) dataSource.readLong(i);
            }

            // Slots 12 to 17 go through a byte cast and keep only the low eight bits as a signed
            // value, so 200 becomes -56.
            for (int i = 13; i <= 18; ++i) {
                this.defaultParams[i - 1] = (byte) ((int) dataSource.readLong(i));
            }

            // Child 0 is the parameter block: its longs 1 to 4 fill slots 18 to 21, longs 5 to 10
            // fill slots 22 to 27 with the same byte cast, and longs 11 to 24 fill slots 28 to 41.
            if(dataSource.getChildCount() > 0) {
                DataBuffer firstSection = dataSource.getChild(0);

                for (int i = 19; i <= 22; ++i) {
                    this.defaultParams[i - 1] = (int) firstSection.readLong(i - 18);
                }

                for (int i = 23; i <= 28; ++i) {
                    this.defaultParams[i - 1] = (byte) ((int) firstSection.readLong(i - 18));
                }

                this.defaultParams[28] = (int) firstSection.readLong(11);
                this.defaultParams[29] = (int) firstSection.readLong(12);
                this.defaultParams[30] = (int) firstSection.readLong(13);
                this.defaultParams[31] = (int) firstSection.readLong(14);
                this.defaultParams[32] = (int) firstSection.readLong(15);
                this.defaultParams[33] = (int) firstSection.readLong(16);
                this.defaultParams[34] = (int) firstSection.readLong(17);
                this.defaultParams[35] = (int) firstSection.readLong(18);
                this.defaultParams[36] = (int) firstSection.readLong(19);
                this.defaultParams[37] = (int) firstSection.readLong(20);
                this.defaultParams[38] = (int) firstSection.readLong(21);
                this.defaultParams[39] = (int) firstSection.readLong(22);
                this.defaultParams[40] = (int) firstSection.readLong(23);
                this.defaultParams[41] = (int) firstSection.readLong(24);
                if(dataSource.getChildCount() > 1) {
                    // The remaining children are typed records told apart by their long 0; other
                    // types are passed over, and a table with no record keeps its previous
                    // contents.
                    for(int index = 1; index < dataSource.getChildCount(); ++index) {
                        DataBuffer record = dataSource.getChild(index);
                        int recordType;
                        int j;
                        if((recordType = (int)record.readLong(0)) == 26) {
                            // The length is record.longCount() minus one, which skips the type
                            // field.
                            this.speedTable = new int[record.longCount() - 1];

                            for(j = 0; j < record.longCount() - 1; ++j) {
                                this.speedTable[j] = (int)record.readLong(j + 1);
                            }
                        } else if(recordType == 16) {
                            int len = record.longCount() - 1;
                            byte[] data = new byte[len];

                            for (int i = 0; i < len; i++) {
                                data[i] = (byte) ((int) record.readLong(i + 1));
                            }
                        } else if(recordType == 20) {
                            if(record.getBinary() != null && record.getBinary().length > 0) {
                                // Each 16-byte block becomes one column of eight shorts, read at
                                // offsets 0, 2 and so on to 14; bytes after the last full block
                                // are not read, so a 40-byte binary gives two columns.
                                this.penaltyMatrix = new int[8][record.getBinary().length >> 4];

                                for(j = 0; j < record.getBinary().length >> 4; ++j) {
                                    this.penaltyMatrix[0][j] = this.dataManager.getShort(record.getBinary(), j << 4);
                                    this.penaltyMatrix[1][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 2);
                                    this.penaltyMatrix[2][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 4);
                                    this.penaltyMatrix[3][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 6);
                                    this.penaltyMatrix[4][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 8);
                                    this.penaltyMatrix[5][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 10);
                                    this.penaltyMatrix[6][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 12);
                                    this.penaltyMatrix[7][j] = this.dataManager.getShort(record.getBinary(), (j << 4) + 14);
                                }
                            }
                        } else if(recordType == 53) {
                            String first = record.readString(0);
                            String second = record.readString(1);
                            // A type-53 record's first two strings go to config section 3, keys 22
                            // and 23.
                            this.configStore.putString((byte)3, (byte)22, first);
                            this.configStore.putString((byte)3, (byte)23, second);
                        }
                    }
                }
            }

            // params[42] and params[43] are set only when the source's longCount() is at least 21.
            // Otherwise they stay 0.
            if(dataSource.longCount() >= 21) {
                this.defaultParams[42] = (int) dataSource.readLong(19);
                this.defaultParams[43] = (int) dataSource.readLong(20);
            }

            // String 0 of the source is stored under config section 2, key 0, after all other
            // steps.
            String timingData = dataSource.readString(0);
            this.configStore.putString((byte)2, (byte)0, timingData);
        }
    }

    /**
     * Does nothing when useDefault is true; otherwise the route's current step and segment must be
     * non-null, and the edge type and fix give timeBase through computeWeight.
     */
    public void applyTiming(GpsData gps, boolean useDefault, RouteProgress route) {
        if(!useDefault) {
            RouteInfo2 segment = route.getCurrentStep();
            RouteEdge out = route.getSegment();
            int[] params = this.defaultParams;
            int timeBase = this.computeWeight(out.getType(), gps);
            // Slots 1, 3 and 4 take 10 * timeBase scaled by params[23], [29] and [30] over 1024.
            // With defaults and timeBase 123 they are 120, 180 and 90; slot 2 is not written.
            int fallbackTime = (10 * timeBase) * params[23] >> 10;
            int adjustedTime = (10 * timeBase) * params[29] >> 10;
            int percentageTime = params[30] * (10 * timeBase) >> 10;
            segment.setCostValue(0, timeBase);
            segment.setCostValue(1, fallbackTime);
            segment.setCostValue(3, adjustedTime);
            segment.setCostValue(4, percentageTime);
        }
    }

    /**
     * These getters return the live arrays, not copies, so a caller's writes change what the tuner
     * uses.
     */
    public int[] getParams() {
        return this.defaultParams;
    }

    public int[] getSpeedTable() {
        return this.speedTable;
    }

    public int[] getTimingTable() {
        return this.timingTable;
    }

    public int[][] getMatrix() {
        return this.penaltyMatrix;
    }

    public void reset() {
        this.lastTimestamp = -1L;
        this.lastResult = -1;
    }

    public int getLastResult() {
        return this.lastResult;
    }
}
