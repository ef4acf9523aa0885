/*
 * Declares a runnable job that can be stopped and queried for running or stopped state.
 */
package com.fenvovel.framework.thread;

public interface Task
{
    void stop();
    boolean isRunning();
    void run(int delay);
    boolean isStopped();
}
