package com.fenvovel.framework.common;

import com.fenvovel.framework.comm.Connection;

/**
 * Stores a single shared instance. The instance is created at class load and
 * retrieved via
 * the static accessor.
 */
public final class SharedHolder implements Connection {
    /**
     * Created once at class initialization, so getInstance always returns this same object and
     * never null.
     */
    private static final SharedHolder INSTANCE = new SharedHolder();

    /**
     * Returns the shared instance of this object.
     *
     * @return the single instance of this object
     */
    public static synchronized SharedHolder getInstance() {
        return INSTANCE;
    }
}
