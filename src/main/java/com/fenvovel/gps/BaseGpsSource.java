/*
 * Keeps the five most recent filtered fixes in a ring buffer guarded by lock, passes each stored
 * fix to every registered GpsListener, and answers at most one pending batch request at a time.
 * Subclasses feed fixes through publishPoint, which writes the slot at bufferIndex and advances
 * it. countSatellites reads the ring back, newest first. request records the callback, count,
 * destination and deadline; getInterval then returns 400 and onDue completes or expires the
 * request. start, stop, pause and resume add or remove this object on the TaskScheduler, and pause
 * also stops the worker's jobs.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsListener;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

import java.util.Vector;

/**
 * Source of fixes that keeps the latest fixes in a fixed ring buffer, fans each stored fix out to
 * listeners, and serves one pending request that onDue polls.
 */
public abstract class BaseGpsSource implements GpsService, Schedulable {
    /**
     * Set from the constructor's type argument and reported by getFlags.
     */
    private byte sourceType;
    /**
     * Returned by getStatus; subclasses write it directly, and the replayer stores a heading here.
     */
    public int lastStatus;
    protected Object lock;
    public GpsData[] buffer;
    /**
     * Index of the next slot publishPoint writes, so the newest fix sits just before it, or in the
     * last slot when this is 0.
     */
    public int bufferIndex;
    public byte state;
    /**
     * Freshness unit for onDue: a full batch may be at most this times (count*5+5) old.
     */
    protected int staleMillis;
    public Vector listeners;
    private GpsTrackFilter filter;
    /**
     * While true, onDue also requires a full batch to be fresh; nothing here sets it to false.
     */
    private boolean strict;
    private long timestamp;
    /**
     * Non-null only while a request is pending; onDue, cancelRequest and shutdown clear it.
     */
    protected SatelliteListener callback;
    /**
     * Destination array handed to request; its elements must already exist, because results are
     * copied into them.
     */
    protected GpsData[] requestBuffer;
    protected int maxCount;
    protected long deadline;
    public BitOps dataStore;
    protected ThreadManager worker;
    private TaskScheduler scheduler;
    protected Account account;
    protected TraceLogger tracer;
    protected CapabilityQuery handsetInfo;
    /** The app's GPS sources (the chosen provider), handed over by the start after start(). */
    protected GpsSources sources;

    public BaseGpsSource(byte type, ThreadManager worker, BitOps dataStore, TaskScheduler scheduler,
                         PhoneStateHandler phoneState, CapabilityQuery handsetInfo, TraceLogger tracer, Account account) {
        // state starts at 1, so onDue sends no partial batch until state becomes 37.
        this.sourceType = -1;
        this.lastStatus = -1;
        this.lock = new Object();
        this.state = 1;
        this.staleMillis = 1200;
        this.listeners = new Vector();
        this.filter = new GpsTrackFilter();
        this.strict = true;
        this.timestamp = -1L;
        this.callback = null;
        this.sourceType = type;
        this.dataStore = dataStore;
        this.worker = worker;
        this.scheduler = scheduler;
        this.account = account;
        this.tracer = tracer;
        this.handsetInfo = handsetInfo;
        // The buffer is still null here, so bufferSize() is 0 and initBuffer always allocates five
        // slots.
        this.initBuffer(5);
    }

    // Copies the valid fixes of the ring buffer into dest, newest first.
    protected static int copyRecentPoints(int maxCount, GpsData[] dest, Object lock, int hi, int bufLen, GpsData[] src) {
        int i = 0;
        synchronized (lock) {
            int k;
            // hi is the next write slot, so slots hi-1 down to 0 are read first, then bufLen-1
            // down to hi: with bufLen 5 and hi 2 the order is 1, 0, 4, 3, 2. Invalid slots are
            // skipped, and copying stops at maxCount or dest.length, so the result never exceeds
            // either.
            for (k = hi - 1; k >= 0; --k) {
                GpsData fix1 = src[k];
                if (fix1.isValid()) {
                    dest[i].copyFrom(fix1);
                    ++i;
                    if (i >= maxCount || i >= dest.length) {
                        return i;
                    }
                }
            }

            for (k = bufLen - 1; k >= hi; --k) {
                GpsData fix2 = src[k];
                if (fix2.isValid()) {
                    dest[i].copyFrom(fix2);
                    ++i;
                    if (i >= maxCount || i >= dest.length) {
                        return i;
                    }
                }
            }

            return i;
        }
    }

    private void initBuffer(int size) {
        // Reallocates only when the size changes, filling every slot with a fresh GpsFix2 and
        // restarting writes at slot 0.
        if (this.bufferSize() != size) {
            synchronized (this.lock) {
                this.buffer = new GpsData[size];

                for (int i = 0; i < size; ++i) {
                    this.buffer[i] = new GpsFix2();
                }

                this.bufferIndex = 0;
            }
        }

    }

    @Override
    public int countSatellites(int maxCount, GpsData[] buffer) {
        return copyRecentPoints(maxCount, buffer, this.lock, this.bufferIndex, this.bufferSize(), this.buffer);
    }

    @Override
    public int countSatellitesChecked(int maxCount, GpsData[] buffer, boolean verify) {
        // verify is not consulted, so this behaves exactly like countSatellites.
        return copyRecentPoints(maxCount, buffer, this.lock, this.bufferIndex, this.bufferSize(), this.buffer);
    }

    @Override
    public void configure(int interval, int accuracy) {
    }

    @Override
    public Task request(int count, GpsData[] buffer, long timeout, SatelliteListener listener) {
        // Out-of-range counts leave any earlier request in place. The result is always null; data
        // arrives later through listener.onSatelliteData from onDue.
        if (count > 0 && count <= buffer.length) {
            this.callback = listener;
            this.maxCount = count;
            this.requestBuffer = buffer;
            this.deadline = System.currentTimeMillis() + timeout;
        }

        return null;
    }

    @Override
    public void cancelRequest() {
        // Drops the pending request without telling its listener, and getInterval falls back to
        // idle.
        synchronized (this.lock) {
            this.callback = null;
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void setCallback(GpsListener listener) {
        synchronized (this.listeners) {
            // Null and already-registered listeners are ignored, so each listener is notified once
            // per fix.
            if (listener != null && this.listeners.indexOf(listener) < 0) {
                this.listeners.addElement(listener);
            }

        }
    }

    @Override
    public void setNavListener(RouteProgress listener) {
    }

    protected boolean acceptPoint(GpsData data) {
        // Base hook that yields no point; GpsLogReplayer overrides it to fill the passed fix from
        // its log.
        return false;
    }

    @Override
    public final int getStatus() {
        return this.lastStatus;
    }

    @Override
    public int updateSatellites(int count, GpsData[] data) {
        return 0;
    }

    public void setStaleMillis(int millis) {
        // Negative values are ignored and the previous setting stays.
        if (millis >= 0) {
            this.staleMillis = millis;
        }

    }

    @Override
    public final void setLastRun(long nextCheck) {
        this.timestamp = nextCheck;
    }

    // Stores a filtered fix in the ring buffer and notifies the listeners.
    protected void publishPoint(GpsData data) {
        if (this.filter.accept(data, false)) {
            // pt keeps the slot about to be written, because bufferIndex moves on inside the lock.
            int pt = this.bufferIndex;
            int size;
            synchronized (this.lock) {
                // A non-positive quality is raised to 1 on the caller's own object before it is
                // copied in.
                if (data.getQuality() <= 0) {
                    data.setQuality((byte)1);
                }

                this.buffer[this.bufferIndex].copyFrom(data);
                ++this.bufferIndex;
                if (this.bufferIndex >= this.buffer.length) {
                    this.bufferIndex = 0;
                }
            }

            size = 0;

            // Listeners receive the ring slot itself, which is overwritten five fixes later. A
            // listener that throws is skipped, so the rest are still notified.
            while (size < this.listeners.size()) {
                try {
                    ((GpsListener)this.listeners.elementAt(size)).onFix(this.buffer[pt]);
                } catch (Throwable e) {
                }

                ++size;
            }
        }

    }

    @Override
    public final byte getFlags() {
        return this.sourceType;
    }

    @Override
    public final void setSource(GpsSources sources) {
        this.sources = sources;
    }

    @Override
    public void onDue(long timestamp) {
        long curr = System.currentTimeMillis();
        // Past the deadline, the listener gets 0 fixes with status 36. With fewer than maxCount
        // valid fixes, the request waits unless state is 37, when the partial batch goes out with
        // status 36. A full batch goes out with status 0 if it is fresh enough.
        if (this.callback != null) {
            SatelliteListener listener = this.callback;
            if (curr <= this.deadline) {
                int count = this.countSatellites(this.maxCount, this.requestBuffer);
                // count can never exceed the five ring slots, so a request for more ends only
                // through state 37 or the deadline.
                if (count != this.maxCount) {
                    if (this.state == 37) {
                        // The callback is cleared before the listener runs, so a new request made
                        // inside onSatelliteData survives.
                        this.callback = null;
                        listener.onSatelliteData(this.requestBuffer, count, (byte)36);
                    }
                } else if (Math.abs(curr - this.requestBuffer[count - 1].getReceiveTime()) < this.staleMillis * (count * 5 + 5) || !this.strict) {
                    // The oldest returned fix, at index count-1, had to be received within
                    // staleMillis*(count*5+5) of currentTimeMillis. With staleMillis 1200 and
                    // count 2 that is 1200*15 = 18000. Otherwise the request waits for a later
                    // onDue.
                    this.callback = null;
                    listener.onSatelliteData(this.requestBuffer, count, (byte)0);
                }
            } else {
                this.callback = null;
                listener.onSatelliteData(this.requestBuffer, 0, (byte)36);
            }
        }

    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void start() {
        this.scheduler.addTask(this);
    }

    @Override
    public void stop() {
        this.scheduler.removeTask(this);
    }

    @Override
    public void pause() {
        this.scheduler.removeTask(this);
        // resume below only re-registers with the scheduler and starts no worker jobs.
        if (this.worker != null) {
            this.worker.stopAll();
        }

    }

    @Override
    public final void resume() {
        this.scheduler.addTask(this);
    }

    @Override
    public final long getLastRun() {
        return this.timestamp;
    }

    @Override
    public final long getInterval() {
        return this.callback != null ? 400L : Long.MAX_VALUE;
    }

    @Override
    public final void shutdown() {
        // Drops any pending request without notifying its listener.
        this.callback = null;
    }

    public final int bufferSize() {
        return this.buffer != null ? this.buffer.length : 0;
    }
}
