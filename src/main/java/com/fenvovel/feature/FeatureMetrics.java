package com.fenvovel.feature;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created shared AdMetricsSink for the feature metrics.
 */
public final class FeatureMetrics implements AdMetricsSink {
    private static volatile AdMetricsSink instance = null;

    private static Object lock = new Object();

    private FeatureMetrics() {
    }

    public static AdMetricsSink getInstance() {
        AdMetricsSink result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = new FeatureMetrics();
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
