package com.fenvovel.cli;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created shared AdMetricsSink for the command-line metrics.
 */
public final class AdMetricsSinkCli implements AdMetricsSink {
    private static volatile AdMetricsSink instance = null;

    private static Object lock = new Object();

    private AdMetricsSinkCli() {
    }

    public static AdMetricsSink getInstance() {
        AdMetricsSink result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = new AdMetricsSinkCli();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Drops the shared instance; the next getInstance builds a new one.
     */
    @Override
    public final void reset() {
        instance = null;
    }
}
