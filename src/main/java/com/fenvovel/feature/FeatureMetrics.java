package com.fenvovel.feature;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created shared AdMetricsSink for the feature metrics.
 */
public final class FeatureMetrics implements AdMetricsSink {
    private static AdMetricsSink instance = null;

    private static Object lock = new Object();

    private FeatureMetrics() {
    }

    public static AdMetricsSink getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FeatureMetrics();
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
