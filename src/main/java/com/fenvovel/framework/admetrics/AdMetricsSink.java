package com.fenvovel.framework.admetrics;

/**
 * Single-method sink: reset drops the implementer's shared instance.
 */
public interface AdMetricsSink
{
   abstract void reset();
}
