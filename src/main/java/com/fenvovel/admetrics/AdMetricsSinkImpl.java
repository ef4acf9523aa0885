package com.fenvovel.admetrics;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created shared AdMetricsSink for the ad metrics.
 */
public final class AdMetricsSinkImpl implements AdMetricsSink {
    private static AdMetricsSink instance = null;

    private static Object lock = new Object();

    private AdMetricsSinkImpl() {
    }

    public static AdMetricsSink getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdMetricsSinkImpl();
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
