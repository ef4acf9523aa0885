package com.fenvovel.thread;

import com.fenvovel.framework.thread.Task;

/**
 * a worker thread used to do the task running for the thread handler.
**/
public final class HandlerWorker implements Runnable {

    /**
     * the number of this worker within its handler, passed to each task it runs.
     */
    public int priority = 0;
    /**
     * indicates if this worker thread is running.
    **/
    boolean running = true;
    /**
     * the task currently running on this worker thread
     */
    private Task currentTask;
    /**
     * lock guarding the current task
     */
    private Object taskLock = new Object();
    /**
     * the thread handler which contains a task queue and a bunch of workers like instance of this class
    **/
    private ThreadHandler handler;
    /**
     * the lock this worker waits on while it is idle.
     */
    protected Object wakeLock = new Object();

    /**
     * crates a new thread worker which will remove items from the thread handler queue and run tasks
     * Internal constructor.
    **/
    protected HandlerWorker(ThreadHandler handler, int priority, byte threadPriority) {
        this.handler = handler;
        this.priority = priority;
    }

    /**
     * completely and abruptly stop this thread's loop.
    **/
    protected final void stop() {
        // running is cleared before the notify, so the woken worker sees it and returns.
        running = false;
        cancelCurrentTask();
        synchronized (wakeLock) {
            wakeLock.notify();
        }
    }

    /**
     * stops the current task being run.
     */
    protected final void cancelCurrentTask() {
        // Checked again under taskLock, because run may replace currentTask between the two
        // checks.
        if (currentTask != null) {
            synchronized (taskLock) {
                if (currentTask != null) {
                    currentTask.stop();
                }
            }
        }
    }

    /**
     * takes tasks from the handler and runs them until this worker is stopped.
    **/
    @Override
    public final void run() {
        while (running) {
            try {
                // get the next task, if any
                Task task = handler.takeTask();
                synchronized (taskLock) {
                    currentTask = task;
                }

                // markIdle and wait both happen while wakeLock is held, and enqueue must take
                // wakeLock to notify, so a wake-up cannot slip in between them and be lost. A job
                // queued after takeTask found none but before markIdle had no idle worker to wake,
                // so the queue is looked at again before the wait.
                if (currentTask == null) {
                    // block for up to 10 minutes before trying to get a task again
                    synchronized (wakeLock) {
                        // indicate this worker is not busy
                        handler.markIdle(this);
                        long timeout = System.currentTimeMillis() + 10 * 60 * 1000;
                        try {
                            if (handler.getJobCount() == 0) {
                                wakeLock.wait(10 * 60 * 1000);
                            } else {
                                handler.markBusy(this);
                            }
                        } catch (Throwable t) {
                            // An interrupted wait leaves the worker off the idle list.
                            handler.markBusy(this);
                        }
                        // if the system is done then exit the worker.
                        if (!running) {
                            return;
                        }
                        // if this thread woke up due to a timeout, then clear the idle state of this worker.
                        if (System.currentTimeMillis() > timeout) {
                            handler.markBusy(this);
                        }
                    }
                }
                // if this worker is still running then try to get new jobs to run
                if (!running) {
                    break;
                } else {
                    // if a job has not already arrived to run, then get the next job
                    if (currentTask == null) {
                        // Another worker may have taken the task first; a null result sends this
                        // worker back to wait.
                        Task task2 = handler.takeTask();
                        synchronized (taskLock) {
                            currentTask = task2;
                        }
                    }
                    if ((currentTask == null) || currentTask.isStopped()) {
                        // do nothing, will block next rev. of loop
                    } else {
                        // The worker's number is passed to the task; any Throwable from the task
                        // is swallowed so the loop keeps going.
                        currentTask.run(priority);
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

}
