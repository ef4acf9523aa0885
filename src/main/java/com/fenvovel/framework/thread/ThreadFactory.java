package com.fenvovel.framework.thread;

import com.fenvovel.framework.trace.TraceLogger;

/**
 * Creates thread managers and schedulers that register with them.
 */
public interface ThreadFactory
{
    TaskScheduler createScheduler(ThreadManager manager);

    ThreadManager createManager(
            int workerCount, boolean lifo, TraceLogger tf, byte threadPriority);

    void reset();
}
