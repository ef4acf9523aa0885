package com.fenvovel.framework.admetrics;

/**
 * Single-method sink. What flush writes is left to each implementer.
 */
public interface AdMetricsSink
{
   abstract void flush();
}
