package com.fenvovel.thread;

import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

import java.util.Vector;

/**
 * this class maintains a task queue which is serviced by a set of worker threads.
 **/
public final class ThreadHandler implements ThreadManager {

    /**
     * separator between the handler number and the worker number in worker thread names.
    **/
    private static String nameSeparator = ".";

    /**
     * prefix of the worker thread names.
    **/
    private static String threadNamePrefix = "---Handler---";

    /**
     * the byte given at creation, used in the worker thread names.
    **/
    private byte threadPriority;

    /**
     * the number of worker threads of this handler.
    **/
    private int workerCount;

    /**
     * the trace logger
     */
    protected TraceLogger tracer;

    /**
     * this flag is used to indicate whether you want to process tasks as a stack or queue.
     */
    private boolean lifo;

    /**
     * the tasks which have yet to be processed.
     */
    private Vector taskQueue = new Vector();

    /**
     * keeps a list of idle workers, so that a new task can wake one of them.
    **/
    private Vector idleWorkers = new Vector();

    /**
     * sync lock for the job queue
     */
    private Object queueLock = new Object();

    /**
     * sync lock for the idle workers queue.
     */
    private Object idleLock = new Object();


    /**
     * all workers of this handler.
     */
    private Vector workers = new Vector();

    /**
     * internal started flag
     */
    private boolean started = false;

    /**
     * constructor, internal.
    **/
    protected ThreadHandler(int workerCount, boolean lifo, TraceLogger tracer, byte threadPriority) {
        // for each worker create a thread and an attached job
        this.workerCount = workerCount;
        this.lifo = lifo;
        this.tracer = tracer;
        this.threadPriority = threadPriority;

        // Workers are only created here; their threads do not exist until start.
        for (int i = 0; i < workerCount; i++) {
            workers.addElement(new HandlerWorker(this, i, threadPriority));
        }
    }

    /**
     * adds a job to the queue and wakes up an idle worker if there is one.
     * if first, then the job is placed at the beginning of the queue.  If not, then the job
     * is placed at the end of the queue.
     */
    private int enqueue(Task task, boolean first) {
        int size = 0;
        synchronized (queueLock) {
            if (first) {
                // Inserting at index 0 puts the job first in queue order, but in stack order
                // takeTask takes the last job first and this one last.
                taskQueue.insertElementAt(task, 0);
            } else {
                taskQueue.addElement(task);
            }
            size = taskQueue.size();
        }

        // now pick an idle worker
        HandlerWorker worker = null;
        // The first idle worker is chosen; marking it busy right away makes the next enqueue pick
        // a different worker.
        synchronized (idleLock) {
            if (idleWorkers.size() > 0) {
                worker = (HandlerWorker) idleWorkers.elementAt(0);
                idleWorkers.removeElementAt(0);
            }
        }
        // wake it up and mark it as not idle.
        if (worker != null) {
            // This blocks until the worker has released wakeLock by waiting, so the notify reaches
            // a waiting worker.
            synchronized (worker.wakeLock) {
                worker.wakeLock.notify();
                markBusy(worker);
            }
        }

        // The returned size counts the new job and is taken before any worker can remove it.
        return size;
    }

    /**
     * adds a job at the end of the queue and wakes up an idle worker if there is one.
     */
    @Override
    public final int addJob(Task request) {
        return enqueue(request, false);
    }

    /**
     * marks the given worker as idle.
     */
    protected final void markIdle(HandlerWorker task) {
        synchronized (idleLock) {
            // indicate this worker is allowing itself to be idle.
            if (!idleWorkers.contains(task)) {
                idleWorkers.addElement(task);
            }
        }
    }

    /**
     * turns off the stack order of the queue; the argument is not used.
    **/
    @Override
    public final void useQueueOrder(boolean enabled) {
        lifo = false;
    }
    
    /**
     * indicates if no jobs are queued and all workers are idle.
     */
    @Override
    public final boolean isIdle() {
        // Queue and idle list are read without their locks, so the result can be stale.
        return (taskQueue.isEmpty() && (!idleWorkers.isEmpty()) && (idleWorkers.size() >= workerCount));
    }

    /**
     * indicates if the worker threads are started (start) and not stopped since (stop).
     */
    @Override
    public final boolean isActive() {
        return started;
    }

    /**
     * adds a job at the beginning of the queue and wakes up an idle worker if there is one.
     */
    @Override
    public final int addJobFirst(Task request) {
        return enqueue(request, true);
    }

    /**
     * removes a queued job that has not started yet; returns the number of jobs left.
     */
    @Override
    public final int removeJob(Task request) {
        synchronized (queueLock) {
            taskQueue.removeElement(request);
            return taskQueue.size();
        }
    }

    /**
     * marks the given worker as no longer idle.
     */
    protected final void markBusy(HandlerWorker task) {
        synchronized (idleLock) {
            idleWorkers.removeElement(task);
        }
    }

    /**
     * creates and starts all worker threads contained by this handler, unless they are already started.
     */
    @Override
    public final void start() {
        synchronized (queueLock) {
            if (!started) {
                // allow the workers to actually do something.
                for (int i = 0; i < workers.size(); i++) {
                    HandlerWorker task = (HandlerWorker) workers.elementAt(i);
                    // Setting running again lets a stopped handler be started with new threads.
                    task.running = true;
                    // now create a thread for each worker
                    String id = threadNamePrefix + (int) threadPriority + nameSeparator + task.priority;
                    Thread thread = new Thread(task, id);
                    thread.start();
                }
                started = true;
            }
        }
    }

    /**
     * stops all worker threads of this handler.
     */
    @Override
    public final void stop() {
        synchronized (queueLock) {
            if (started) {
                for (int i = 0; i < workers.size(); i++) {
                    HandlerWorker task = (HandlerWorker) workers.elementAt(i);
                    task.stop();
                }
            }
            // Cleared even when not started, so a later start always builds fresh threads.
            started = false;
        }
    }

    /**
     * this function will clear jobs and stop any tasks which are currently in progress.
     */
    @Override
    public final void stopAll() {
        synchronized (queueLock) {
            // now clear all jobs
            taskQueue.removeAllElements();
            for (int i = 0; i < workers.size(); i++) {
                HandlerWorker task = (HandlerWorker) workers.elementAt(i);
                task.cancelCurrentTask();
            }
        }
    }

    /**
     * returns the number of jobs waiting in the queue
     */
    @Override
    public final int getJobCount() {
        return taskQueue.size();
    }

    /**
     * removes the next job from this queue, or returns null if there is none.
     * in stack order the last job is taken and the others stay queued.
     */
    public final Task takeTask() {
        Task task = null;
        synchronized (queueLock) {
            if (taskQueue.size() > 0) {
            	if (lifo) {
	                // In stack order the newest job runs first; the other queued jobs
	                // stay queued.
	                task = (Task) taskQueue.lastElement();
                    taskQueue.removeElementAt(taskQueue.size() - 1);
            	} else {
	                task = (Task) taskQueue.firstElement();
                    taskQueue.removeElementAt(0);
            	}
            }
        }	// end synch
        return task;
    }

}
