package com.fenvovel.cli;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created shared AdMetricsSink for the command-line metrics.
 */
public final class AdMetricsSinkCli implements AdMetricsSink {
    private static AdMetricsSink instance = null;

    private static Object lock = new Object();

    private AdMetricsSinkCli() {
    }

    public static AdMetricsSink getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdMetricsSinkCli();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance; the next getInstance builds a new one.
     */
    @Override
    public final void flush() {
        instance = null;
    }
}
