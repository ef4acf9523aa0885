package com.fenvovel.app;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.trace.TraceTarget;

/**
 * Trace target over a ByteMap cache.
 */
public final class CachedTrace implements TraceTarget {

	private ByteMap cache;

	private boolean enabled = false;

	private static final Object ALL = new Integer(-1);

	private static final Object CLEAR_TYPE = new Integer(-2);

	public CachedTrace(boolean active) {
		this.enabled = active;
	}

	/**
	 * enabled starts as the constructor's active argument, and only clears and drops the cache when enabled is true and a cache
	 * is set.
	 */
	public final void release() {
		if (enabled && cache != null) {
			cache.clear();
			cache = null;
		}
	}

	/**
	 * Turns tracing on or off (the trace preference).
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isTracing() {
		return enabled;
	}

	/**
	 * Writes the cached trace out, while tracing and a cache is set.
	 */
	public final void flush() {
		if (enabled && cache != null) {
			cache.flush();
		}
	}

	protected final void setCache(ByteMap cache) {
		this.cache = cache;
	}

}
