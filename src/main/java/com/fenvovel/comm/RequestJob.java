/*
 * Runs one network request as a queued task. It waits until the manager's queue stops running,
 * registers itself with the manager, optionally loads its payload, and then drives the connection
 * handler through setup, connect and readResponse while reporting progress to the request handler.
 * The result byte kept in a RequestInfo decides the ending: a failed attempt without a loader is
 * queued again until maxRetries is reached, result 12 calls queue.start(), and any other result
 * goes to the listener as enqueue (0) or dequeue. The manager's request list is changed under
 * queue.lock, and waitLock lets flush wait for run to finish. stop, onTimeout and flush act
 * through the cancelled flag, which run checks between steps.
 */
package com.fenvovel.comm;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.CommListener;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.FlushRegistry;
import com.fenvovel.framework.comm.FlushTarget;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.comm.StreamTransfer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.stat.StatValue;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.trace.TraceLogger;

public final class RequestJob implements FlushTarget, Task {
    /**
     * Upper bound for retryCount; a retry happens only while retryCount < maxRetries, so a value
     * of 0 turns retries off.
     */
    private byte maxRetries;
    private int action;
    public byte[] payload;
    private ConnectionInfo target;
    private RequestHandler listener;
    private CommManager queue;
    /**
     * Zero on a first attempt; a non-zero value makes run skip registering with the manager again
     * and pass true to readResponse.
     */
    private int retryCount = 0;
    private boolean cancelled = false;
    private boolean running = false;
    private ModuleNotifier module;
    private CommListener tracker;
    private long timeoutMillis;
    /**
     * Set to now plus timeoutMillis when the job registers, and refreshed on each pass of the wait
     * loop in run.
     */
    public long deadline;
    private long startTime;
    /**
     * Stays null unless the Connection given is an AbstractComm, and in that case run skips every
     * network step.
     */
    private AbstractComm handler;
    /**
     * Notified when run clears running, so that a flush waiting here can go on.
     */
    private Object waitLock = new Object();
    private ByteSource loader;
    private TraceLogger trace;
    private Account account;
    private int type;
    private StreamTransfer config;
    private DataFactory session;
    private FlushRegistry observer;

    public RequestJob(int action, CommManager queue, byte[] payload,
            RequestHandler listener, ConnectionInfo target, long timeout,
            ModuleNotifier module, CommListener t, TraceLogger trace,
            long startTime, int type, byte maxRetries, ByteSource loader,
            Account account, StreamTransfer config, Connection handler,
            DataFactory ext, FlushRegistry reg) {
        this.action = action;
        this.queue = queue;
        this.target = target;
        this.listener = listener;
        this.payload = payload;
        this.timeoutMillis = timeout;
        this.module = module;
        tracker = t;
        this.trace = trace;
        this.startTime = startTime;
        this.type = type;
        this.maxRetries = maxRetries;
        this.loader = loader;
        this.account = account;
        this.config = config;
        session = ext;
        observer = reg;

        if (handler instanceof AbstractComm)
            this.handler = (AbstractComm) handler;
    }

    private void reportStatus(byte severity, int value, String text) {
        if (!cancelled)
            if (listener != null)
                listener.handle(severity, (byte) value, module);
    }

    private static void log(String message) {
        String line = System.currentTimeMillis() + " :: " + message + "\r\n";
    }

    /**
     * Jobs of type 3 ignore stop entirely, flush-target removal included. The first call sets
     * cancelled, removes the job from the manager under its lock and cancels the handler; later
     * calls only remove the flush target again.
     */
    @Override
    public final void stop() {
        if (type == 3)
            return;
        if (!cancelled) {
            cancelled = true;
            synchronized(queue.lock) {
                queue.removeRequest(this);
            }
            if (handler != null) {
                handler.cancel();
            }
        }
        if (observer != null)
            observer.removeFlushTarget(this);
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * Called before each retry and again at the end of run, so the handler is closed between
     * attempts.
     */
    public final void release() {
        if (handler != null) {
            handler.close();
        }
    }

    /**
     * index is passed only to loader.read. A return inside the main try still goes through the
     * finally block, which does all the cleanup and reporting.
     */
    @Override
    public final void run(int index) {
        String msg; //for diagnostic purpose
        // wait while the queue is running
        if (observer != null)
            observer.addFlushTarget(this);
        // Waits in 2-second slices while the manager is running. On cancellation it wakes one
        // other waiter on the lock and leaves the loop.
        synchronized (queue.lock) {
            while (queue.running) {
                try {
                    queue.lock.wait(2000);
                } catch (InterruptedException e) {
                }
                if (cancelled) {
                    queue.lock.notify();
                    break;
                }
                deadline = System.currentTimeMillis() + timeoutMillis;
            }
        }

        // The type starts as 5 and changes only when a response is read or a failure turns it into
        // 6.
        RequestInfo reqInfo = new RequestInfo(action, (byte) 5,
                null, module, this);

        // proceed only with a payload loader or an active listener
        boolean ok = (loader != null) || (listener != null && listener.isActive());

        // With neither a loader nor an active listener, the job stops itself and reports a dequeue
        // with type 5.
        if (!ok) {
            stop();
            if (listener != null)
                listener.dequeue(reqInfo);
            if (observer != null)
                observer.removeFlushTarget(this);
        }
        else {

            long queueTime = System.currentTimeMillis();
            // Time spent waiting since the job was created; for example, startTime 1000 and
            // queueTime 1300 give 300.
            long waitTime = queueTime - startTime;
            String timeStr = "comm,wait: " + waitTime + " ";
            // Defaults to queueTime, so if no response is read the later runTime covers the whole
            // run.
            long responseTime = queueTime;
            try {
                running = true;
                if (!cancelled) {
                    synchronized (queue.lock) {
                        // Checked again under the lock because stop removes the job under the same
                        // lock; without this check a cancelled job could be added back.
                        if (cancelled)
                            return;
                        // Only the first attempt registers and sets the deadline. Retries return
                        // before removeRequest, so their registration and deadline stay.
                        if (retryCount == 0) {
                            deadline = System.currentTimeMillis()
                                    + timeoutMillis;
                            queue.addRequest(this);
                        }
                    }
                    if (account != null && tracker != null) {
                        String[] traceArgs = { Long.toString(waitTime) };
                    }
                    if (tracker != null && retryCount == 0) {
                        tracker.onProgress(type);
                    }
                    // The loader replaces payload on every run. A null read ends the run with type
                    // 5, and because a loader is set there is no retry, only a dequeue.
                    if (loader != null && (payload = loader.read(action, index)) == null)
                        return;
                    // opn skt
                    if (handler != null) {
                        handler.setup(payload, target, reqInfo, trace,
                                listener, queue, module, timeoutMillis,
                                config, session);
                        if (!cancelled) {
                            reportStatus((byte) 0, 100,
                                    "idle :: 100 :: ");
                            reportStatus((byte) 1, 0,
                                    "opn skt 0: ");
                        }

                        handler.connect();
                        if (cancelled)
                            return;
                        reportStatus((byte) 1, 100,
                                "opn skt 100: ");
                        try {
                            // A true argument tells the handler that this is a retry.
                            byte resp = handler.readResponse(retryCount > 0);
                            if (resp == 0)
                                reportStatus((byte) 5, 0,
                                        "done::100::");
                            // A cancel seen inside the handler is carried over to this job, so
                            // that no result is reported.
                            if (handler != null && handler.cancelled)
                                this.cancelled = true;
                            if (cancelled)
                                return;

                            reqInfo.setType(resp);
                            responseTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            log("RequestJob :: exception :: " + e);
                            msg = "comm0:" + target.getHost() + "->"
                                    + e.getMessage() + " (line 232)";
                            if (account != null) {
                                String[] traceArgs = { e.toString() };
                            }
                            // The initial 5, or the 0 set once the response is read, is turned into 6.
                            if (reqInfo.getType() == 0 || reqInfo.getType() == 5)
                                reqInfo.setType((byte) 6);
                        }
                    }
                }
            } catch (Exception e) {
                log("RequestJob :: exception :: " + e);
                if (account != null) {
                    String[] traceArgs = { e.toString() };
                }
                msg = "comm1:" + e.toString() + "(line 266)";
                // Any failure outside readResponse, for example in the loader, setup or connect,
                // marks the attempt as type 6.
                reqInfo.setType((byte) 6);
            } finally {
                if (observer != null)
                    observer.removeFlushTarget(this);
                // With maxRetries 2, failures move retryCount from 0 to 1 and then from 1 to 2; a
                // third failure fails the test 2 < 2 and falls through, which gives three attempts
                // in all.
                if (!cancelled && reqInfo.getType() != 0
                        && reqInfo.getType() != 12
                        && loader == null && retryCount < maxRetries) {
                    retryCount++;
                    boolean load = true;
                    // A secondary queue takes the job at once; otherwise the job sleeps 1500 ms
                    // and goes back on the primary queue.
                    if (queue.secondaryQueue != null) {
                        queue.secondaryQueue.addJob(this);
                        load = false;
                    }
                    release();
                    if (load) {
                        try {
                            Thread.sleep(1500);
                        }
                        catch (Exception e) {}
                    }
                    // without a secondary queue, requeue on the primary one
                    if (load)
                        queue.primaryQueue.addJob(this);
                    return;
                }

                // Type 12 calls queue.start even when the job was cancelled.
                if (reqInfo.getType() == 12)
                    queue.start();

                synchronized (queue.lock) {
                    queue.removeRequest(this);
                }
                release();

                if (!cancelled) {
                    if (listener != null) {
                        try {
                            // Only type 0 counts as success. Exceptions from the listener are
                            // caught so that the cleanup below still runs.
                            if (reqInfo.getType() == 0) {
                                listener.enqueue(reqInfo);
                            } else {
                                listener.dequeue(reqInfo);
                            }
                        } catch (Exception e) {
                            msg = "comm2:" + e.toString() + " (line 363)";
                        }
                    }
                    reportStatus((byte) 5, 100,
                            "done ");
                    // Type 12 without a loader resets the job and queues it again on the primary
                    // queue, skipping the tracker and the stats.
                    if (reqInfo.getType() == 12 && loader == null) {
                        retryCount = 0;
                        running = false;
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                        queue.primaryQueue.addJob(this);
                        return;
                    }
                }

                retryCount = 0;
                long end = System.currentTimeMillis();
                // runTime runs from the response to the end; elap runs from creation to the end.
                long runTime = end - responseTime;
                long elap = end - startTime;
                msg = "comm,end:" + runTime + "," + elap + ",s:"
                        + reqInfo.getType() + ",act:" + action;
                if (tracker != null) {
                    tracker.onComplete();
                }
                try {
                    // Stats are recorded only when the container accepts the update, has stat 710
                    // and a payload exists. Failures are swallowed so that running is still
                    // cleared below.
                    StatContainer container = StatHolder.instance;
                    StatValue val = new StatValue();
                    val.type = action;
                    val.value = target;
                    if (container != null
                            && container.updateValue(710, val)
                            && container.getStatList() != null) {
                        Stat stat = container.getStatList().getStat(710);
                        if (stat != null && payload != null) {

                            int respLen = reqInfo.getPayload() == null ? 0
                                    : reqInfo.getPayload().length;
                            stat.setOwner(val);
                            stat.setValue(70032L, payload.length + "");
                            stat.setValue(70033L, respLen + "");
                            // This is zero when no response was read, because responseTime then
                            // still equals queueTime.
                            stat.setValue(70034L, (responseTime - queueTime) + "");

                            container.addStat(stat);
                        }
                    }
                } catch (Exception ex) {
                }
                // Clearing running and then notifying releases a flush that is waiting on
                // waitLock.
                running = false;
                synchronized (waitLock) {
                    waitLock.notify();
                }
            }
        }
    }

    /**
     * Acts only once: it stops the job and reports a dequeue with type 2. If the job was already
     * cancelled, nothing happens.
     */
    public final void onTimeout() {
        log("RequestJob :: timeout");
        if (!cancelled) {
            stop();
            RequestInfo reqInfo = new RequestInfo(action, (byte) 2,
                    null, module, this);
            if (listener != null)
                listener.dequeue(reqInfo);
        }
    }

    /**
     * Acts only on a job that is running and not cancelled. It stops the job, waits up to 15 s for
     * run to clear running, then clears cancelled and retryCount and queues the job again,
     * secondary queue first.
     */
    @Override
    public final void flush() {
        if (cancelled || !running)
            return;
        stop();
        try {
            synchronized (waitLock) {
                if (running) {
                    waitLock.wait(15000);
                }
            }
        }
        catch (Exception e) {}

        // reset state to queue this job
        cancelled = false;
        retryCount = 0;
        boolean load = true;
        if (queue.secondaryQueue != null) {
            queue.secondaryQueue.addJob(this);
            load = false;
        }
        if (load)
            queue.primaryQueue.addJob(this);
    }

    @Override
    public final String toString() {
        return "RequestJob: " + action + " to " + target + " from " +
                listener.getClass() + " thread " + Thread.currentThread().getName();
    }

    @Override
    public final boolean isStopped() {
        return cancelled;
    }
}
