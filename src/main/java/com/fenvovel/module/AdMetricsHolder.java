package com.fenvovel.module;

import com.fenvovel.framework.admetrics.AdMetricsSink;

/**
 * Lazily created singleton implementation of AdMetricsSink.
 */
public final class AdMetricsHolder implements AdMetricsSink {
    /** Static instance of the object */
    private static volatile AdMetricsSink instance = null;
    /**
     * Creation is serialized on this lock so that two first callers cannot both build an instance.
     */
    private static Object lock = new Object();  // Used to make object creation thread safe

    /** Protected constructor for singleton semantics */
    protected AdMetricsHolder() {
    }

    /**
     * Public method to return instance of this object. If the instance has not
     * been created previously, a new instance is created and returned to the
     * caller.
     * 
     * @return Reference to an AdMetricsHolder object.
     */
    public static AdMetricsSink getInstance() {

        AdMetricsSink result = instance;
        if (result == null) {
            synchronized (lock) {
            	// Checked again inside the lock because another thread may have created the
            	// instance while this one waited.
            	if (instance == null) {
            		instance = new AdMetricsHolder();
            	}
            	result = instance;
            }
        }

        return result;
    }

    /**
     * Resets the saved instance of the object.
     */
    @Override
    public final void reset() {
        // Drops the shared instance; the next getInstance call builds a new one.
        synchronized (lock) {
            instance = null;
        }
    }
}
