/*
 * An empty marker type that names what TraceFactory.createLogger builds a logger for.
 */
package com.fenvovel.framework.trace;

public interface TraceTarget {

}
