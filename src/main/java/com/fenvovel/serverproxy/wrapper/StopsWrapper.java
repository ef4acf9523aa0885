/*
 * Keeps a trip's saved state in a ByteMap under fixed integer keys: two times under 700001, an
 * encoded origin stop under 700002, an encoded destination stop under 700003, and a marker under
 * 700005 that backs the connected flag. The constructor rebuilds the cached time buffer and the
 * flag from whatever the map already holds. Stops are encoded or decoded through the application's
 * data and stop factories on each set or get, while the times stay cached in a buffer. Only
 * setTime flushes the map; the other setters leave that to a later commit call.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stops.Stop;

public final class StopsWrapper {
    public ByteMap store;
    /**
     * Cached copy of the 700001 entry; it stays null until the map holds that entry or setTime
     * runs.
     */
    private DataBuffer times;
    /**
     * Mirrors whether key 700005 is present; setActive keeps the two in step.
     */
    public boolean connected;

    public StopsWrapper(ByteMap store) {
        this.store = store;
        byte[] data;

        data = store.get(new Integer(700001));
        if (data != null) {
            times = BaseApplication.getInstance().getDataFactory().wrap(
                    data, 0);
        }

        if (store.get(new Integer(700005)) != null) {
            connected = true;
        }
    }

    public final void commit() {
        store.flush();
    }

    /**
     * True selects the first long that setTime writes and false the second; -1 comes back when no
     * time entry exists yet.
     */
    public final long getTime(boolean start) {
        long result = -1;

        if (times != null) {
            result = start ? times.readLong(0) : times.readLong(1);
        }

        return result;
    }

    // StartupSyncTask's name for getTime: the stored time sent with the stop sync.
    public final long fetchTimestamp(boolean start) {
        return getTime(start);
    }

    /**
     * Returns null when nothing is stored under 700002; otherwise the bytes are wrapped and handed
     * to the stop factory.
     */
    public final Stop getOrigin() {
        byte[] data;
        Stop result = null;

        data = store.get(new Integer(700002));
        if (data == null) {
            result = null;
        } else {
            DataBuffer buffer = BaseApplication.getInstance().getDataFactory()
                    .wrap(data, 0);
            result = BaseApplication.getInstance().getStopFactory()
                    .createStop(buffer);
        }

        return result;
    }

    /**
     * A null stop deletes the slot; otherwise the stop writes itself into an empty buffer whose
     * bytes replace the entry, without flushing the map.
     */
    public final void setOrigin(Stop stop) {
        if (stop == null) {
            store.remove(new Integer(700002));
        } else {
            DataBuffer buffer = BaseApplication.getInstance().getDataFactory()
                    .getBuffer();
            stop.loadFromData(buffer);

            store.put(new Integer(700002), buffer.toByteArray());
        }
    }

    /**
     * Rebuilds the whole two-long entry: with nothing stored, setTime(true, 500) saves start 500
     * and end 0, and a later setTime(false, 900) reads back 500 and saves 500 and 900.
     */
    public final void setTime(boolean start, long time) {
        long start_time = 0;
        long end_time = 0;

        // keep the stored time that is not being replaced
        if (times != null) {
            if (start) {
                end_time = times.readLong(1);
            } else {
                start_time = times.readLong(0);
            }
        }

        if (start) {
            start_time = time;
        } else {
            end_time = time;
        }

        times = BaseApplication.getInstance().getDataFactory().getBuffer();
        times.writeLong(start_time);
        times.writeLong(end_time);

        store.put(new Integer(700001), times.toByteArray());
        commit();
    }

    public final Stop getDestination() {
        byte[] data;
        Stop result = null;

        data = store.get(new Integer(700003));
        if (data == null) {
            result = null;
        } else {
            DataBuffer buffer = BaseApplication.getInstance().getDataFactory()
                    .wrap(data, 0);
            result = BaseApplication.getInstance().getStopFactory()
                    .createStop(buffer);
        }

        return result;
    }

    public final void setDestination(Stop stop) {
        if (stop == null) {
            store.remove(new Integer(700003));
        } else {
            DataBuffer buffer = BaseApplication.getInstance().getDataFactory()
                    .getBuffer();
            stop.loadFromData(buffer);

            store.put(new Integer(700003), buffer.toByteArray());
        }
    }

    public final void setActive(boolean on) {
        connected = on;

        if (on) {
            store.put(new Integer(700005), new byte[] {1});
        } else {
            store.remove(new Integer(700005));
        }
    }

    // The names below are the ones the callers use: home is the origin slot, office the
    // destination slot, and a changed home or office marks the route to be sent (setActive).

    public final Stop getHome() {
        return getOrigin();
    }

    public final void setHome(Stop stop) {
        setOrigin(stop);
    }

    public final Stop getOffice() {
        return getDestination();
    }

    public final void setOffice(Stop stop) {
        setDestination(stop);
    }

    /**
     * Reads the same destination slot as getOffice.
     */
    public final Stop getLastStop() {
        return getDestination();
    }

    public final void setChanged(boolean on) {
        setActive(on);
    }

    public final long getServerTime(boolean start) {
        return getTime(start);
    }
}
