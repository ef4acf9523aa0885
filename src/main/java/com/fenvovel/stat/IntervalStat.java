/*
 * Records times in pairs, start then end, in a growable array and reports the summed lengths of
 * the closed pairs as its window.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.BaseStat;

public final class IntervalStat extends BaseStat implements com.fenvovel.framework.stat.TimedStat {
    private int index = -1;
    private long[] samples;

    public IntervalStat(int type, int priority, int maxentries) {
        super(type, 4, false);

        // An odd maxentries is rounded up so the array holds whole pairs; 3 gives 4 slots.
        if (maxentries % 2 != 0) {
            samples = new long[maxentries + 1];
        } else {
            samples = new long[maxentries];
        }
    }

    @Override
    public final void setStartTime(long time) {
        index++;
        samples[index] = time;

        // Doubles the array as soon as the last slot is used, so the next call has room; with 4
        // slots, the fourth write grows it to 8.
        if (index + 1 == samples.length) {
            long[] tmp_samples = new long[samples.length * 2];
            for (int i = 0, length = samples.length; i < length; i++) {
                tmp_samples[i] = samples[i];
            }

            samples = tmp_samples;
        }
    }

    @Override
    public final long getWindow() {
        long window = 0;
        // Only pairs ending at or before index count; samples 10, 25, 40 with index 2 give 15, the
        // open 40 is skipped, and a zero sample ends the sum.
        for (int i = 0, length = index; (i < length) && (samples[i] != 0)
                && (samples[i + 1] != 0); i += 2) {
            window += samples[i + 1] - samples[i];
        }

        return window;
    }

    @Override
    public final int getSize() {
        return 5;
    }
}
