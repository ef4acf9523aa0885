/*
 * Runs registered Schedulable tasks periodically in one loop, which is registered as a job with a
 * ThreadManager. addTask, removeTask, clearTasks and stop change shared state under lock, and most
 * of them notify it so the loop wakes early. Each pass copies the task list, may wait a one-shot
 * timeout set by setTimeout, and calls onDue for each task whose interval has elapsed. It then
 * sleeps for the smallest task interval, capped at the base interval.
 */
package com.fenvovel.framework.thread;

import java.util.Vector;

/**
 * The TaskScheduler maintains and schedules a list of tasks.
 *
 */
public class TaskScheduler implements Task {
    public boolean stopped = false;
    public Object lock;
    public boolean running = false;
    public int interval = 400; // milliseconds
    public int timeout = -1;
    public ThreadManager manager;
    public Vector tasks;
    public boolean wakeup;

    /**
     * Calls stopAll on the manager before registering this scheduler with addJob.
     */
    public TaskScheduler(ThreadManager manager) {
        this.lock = new Object();
        this.tasks = new Vector();
        this.manager = manager;
        this.manager.stopAll();
        manager.addJob(this);
    }

    @Override
    public void stop() {
        // The notify wakes a waiting run loop so it sees the flag and exits.
        synchronized (lock) {
            stopped = true;
            lock.notify();
        }
    }

    public void addTask(Schedulable t) {
        synchronized (lock) {
            // Duplicate tasks are ignored, and the notify lets a new task be checked without
            // waiting out the current delay.
            if (!tasks.contains(t))
                tasks.addElement(t);

            lock.notify();
        }
    }

    /**
     * Arms a one-shot wait that the next waitForTimeout consumes; with wakeup true, cancelWait
     * cannot cut it short.
     */
    public void setTimeout(int timeout, boolean wakeup) {
        this.timeout = timeout;
        this.wakeup = wakeup;
    }

    public void useFastInterval(int minimum) {
        this.interval = 100;
    }

    public void removeTask(Schedulable t) {
        synchronized (lock) {
            tasks.removeElement(t);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public Vector getTasks() {
        return tasks;
    }

    @Override
    public void run(int extra) {
        running = true;
        // Tasks run on a snapshot taken under lock, so callbacks can add or remove tasks without
        // blocking, and those changes apply on the next pass.
        Vector list = new Vector();

        while (!stopped) {
            long nextDelay = this.interval;
            list.removeAllElements();

            synchronized (lock) {
                for (int i = 0; i < tasks.size(); i++) {
                    list.addElement(tasks.elementAt(i));
                }
            }

            waitForTimeout();

            for (int i = 0; i < list.size(); i++) { // keep this separate
                Schedulable s = (Schedulable) list.elementAt(i);
                long t = System.currentTimeMillis();

                try {
                    // A task is due only when strictly more than its interval has passed; with
                    // lastRun 1000 and interval 500, t 1501 runs it but t 1500 does not. If onDue
                    // throws, the error is swallowed and lastRun stays unchanged, so the task is
                    // retried on the next pass.
                    if (t > s.getLastRun() + s.getInterval()) {
                        s.onDue(t);
                        s.setLastRun(t);
                    }

                    // With intervals of 1000 and 250 and a base interval of 400, the loop waits
                    // 250.
                    if (nextDelay > s.getInterval()) {
                        nextDelay = s.getInterval();
                    }
                } catch (Throwable e) {
                }
            }

            try {
                synchronized (lock) {
                    if (stopped) {
                        continue;
                    }

                    // With no tasks, the loop sleeps up to 30 seconds unless addTask or stop
                    // notifies it.
                    if (list.size() == 0) {
                        lock.wait(30000L);
                        continue;
                    }

                    // A zero or negative task interval becomes 100 ms, so the loop does not spin.
                    if (nextDelay <= 0) {
                        nextDelay = 100L;
                    }

                    lock.wait(nextDelay);
                }
            } catch (Throwable e) {
            }
        }

        running = false;
    }

    public void clearTasks() {
        synchronized (lock) {
            tasks.removeAllElements();
        }
    }

    public void cancelWait() {
        if (!wakeup) {
            synchronized (lock) {
                timeout = -1;
                lock.notify();
            }
        }
    }

    /**
     * A timeout of -1 means no wait and 0 means no sleep; the finally block always disarms the
     * timeout and clears wakeup, so each setTimeout applies once.
     */
    public void waitForTimeout() {
        if (timeout >= 0) {
            try {
                synchronized (lock) {
                    if (timeout > 0) {
                        lock.wait(timeout);
                    }
                }
            } catch (Throwable t) {
            } finally {
                timeout = -1;
                wakeup = false;
            }
        }
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }
}
