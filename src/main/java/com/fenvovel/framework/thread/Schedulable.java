/*
 * Declares a periodic job with an interval, a last-run time and a due callback.
 */
package com.fenvovel.framework.thread;

public interface Schedulable {
    void setLastRun(long time);

    void onDue(long time);

    long getLastRun();

    long getInterval();
}
