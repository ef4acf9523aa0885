package com.fenvovel.admetrics;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created shared AdMetricsSink for the ad metrics.
 */
public final class AdMetricsSinkImpl implements AdMetricsSink {
    private static volatile AdMetricsSink instance = null;

    private static Object lock = new Object();

    private AdMetricsSinkImpl() {
    }

    public static AdMetricsSink getInstance() {
        AdMetricsSink result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = new AdMetricsSinkImpl();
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
        synchronized (lock) {
            instance = null;
        }
    }
}
