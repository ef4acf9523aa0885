package com.fenvovel.framework.thread;

/**
 * Runs Task jobs and can pause, remove or stop them.
 */
public interface ThreadManager {
    int addJob(Task worker);

    void useQueueOrder(boolean run);

    boolean isIdle();

    /** whether the workers are started (between start and stop). */
    boolean isActive();

    int removeJob(Task worker);

    int addJobFirst(Task worker);

    void start();

    void stop();

    void stopAll();

    int getJobCount();
}
