/*
 * Collects stats for reporting and persists them across runs. addStat, removeStat and removeStatAt
 * only queue StatNode entries on queue, while insertStat runs processEvent at once. processEvent
 * stamps the stat's time and, by the stat's size, may pass it to saveStat, which adds it to
 * pendingStats and writes priority 1 stats into the ByteMap keyed by name hash. upload turns the
 * stored entries into a sorted snapshot and starts uploadTask on a new thread; getStats hands out
 * that snapshot or freezes pendingStats into one, and clear or resetAll settle the store
 * afterwards. Until initialize runs, getInstance returns null and provideStats and upload do
 * nothing.
 */
package com.fenvovel.stat;

import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatGroup;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.framework.stat.StatValue;
import com.fenvovel.stat.helper.StatHelper;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class StatManager implements StatContainer {
    private static StatManager instance;
    static long FLUSH_INTERVAL = 300000;
    /**
     * Placeholder value for filter entries; filter is only ever checked by key.
     */
    private static Integer EMPTY_VALUE = new Integer(-1);

    private StatQueueWorker uploadTask;
    boolean flushing;
    DataFactory codec;
    private ByteMap store;
    private StatList factory;
    ServerListener serverProxy;
    boolean dirty;
    /**
     * Stats frozen for the current report by upload or getStats; clear sets it back to null.
     */
    Stat[] snapshot;

    // Configurations for the stat holder
    boolean enabled;
    String name;
    /**
     * Ids the container accepts, set by setIds and setLimit; hasStat and updateValue look only at
     * its keys.
     */
    private Hashtable filter;

    // Stats waiting to be reported
    Hashtable pendingByKey;
    /**
     * Maps a stat type to either one Stat or a Vector of them; getStat, provideStats and saveStat
     * handle both forms.
     */
    Hashtable statsById;
    /**
     * Stats saved since the last snapshot; getStats swaps in a new Vector when it freezes them.
     */
    Vector pendingStats;
    StatQueue queue;
    /**
     * Puts into store since the last flush, counting 0 to 3.
     */
    private int saveCounter;

    StatManager() {
        this.enabled = true;
        this.name = "Default";

        this.uploadTask = new StatQueueWorker(this);
        this.flushing = false;
        this.dirty = false;

        this.saveCounter = 0;

        this.filter = new Hashtable();

        this.pendingByKey = new Hashtable();
        this.statsById = new Hashtable();
        this.pendingStats = new Vector();
        this.queue = new StatQueue();
    }

    /**
     * For each helper key, every string in the buffer that starts with that key contributes the
     * text after its first '=', so a line made of the key, '=' and abc contributes abc. Lines with
     * no '=' are skipped, and a helper is loaded only when at least one value was found.
     */
    public static synchronized void applyConfig(DataBuffer buffer) {
        if (buffer != null) {
            for (int i = 0; i < StatHelper.helperIds.length; i++) {
                Vector list = new Vector();
                for (int j = 0; j < buffer.getStringCount(); j++) {
                    String line = buffer.readString(j);
                    if (line.startsWith(StatHelper.helperKeys[i])) {
                        int index = line.indexOf("=");
                        if (index != -1) {
                            index += 1;
                            list.add(line.substring(index));
                        }
                    }
                }

                if (list.size() > 0) {
                    StatHelper.getHelper(StatHelper.helperIds[i])
                            .load(list);
                }
            }
        }
    }

    /**
     * Only the first call sets up the instance; later calls, even with a different store or
     * factory, change nothing. The name gets the current time appended, and upload later stores it
     * under key 0.
     */
    public static synchronized void initialize(StatList factory,
            ByteMap store, DataFactory codec, String stat_key,
            ServerListener proxy) {
        if (instance == null) {
            instance = new StatManager();

            instance.store = store;
            instance.name = stat_key + "_" + System.currentTimeMillis();
            instance.codec = codec;
            instance.factory = factory;
            instance.serverProxy = proxy;
        }
    }

    /**
     * Fills a stat group from the stats registered under each of its ids: a Vector entry is copied
     * into an array, a single Stat becomes a one-element array, and an id with nothing registered,
     * or an empty Vector, passes null to setStats.
     */
    public static void provideStats(StatGroup stat) {
        StatManager manager = instance;
        if (manager != null && manager.enabled) {
            int[] ids = stat.getIds();
            for (int i = 0, length = ids.length; i < length; i++) {
                int type = ids[i];

                Stat[] stats = null;
                if (manager.enabled) {
                    Object value = manager.statsById.get(new Integer(type));
                    if (value instanceof Vector) {
                        Vector list = (Vector) value;
                        int size = list.size();
                        if (size != 0) {
                            stats = new Stat[size];
                            for (int j = 0; j < size; j++) {
                                stats[j] = (Stat) list.elementAt(j);
                            }
                        }
                    } else if (value instanceof Stat) {
                        stats = new Stat[]{(Stat) value};
                    }
                }

                stat.setStats(stats);
            }
        }
    }

    /**
     * setStartTime runs before the save decision, so every processed stat records its event time.
     * Size 3 stats are saved only when isEnabled is false and size 2 only when true; size 4 stats
     * must be StatGroups, are refreshed through provideStats and always saved; sizes 1 and 5 are
     * not saved here.
     */
    void processEvent(StatNode event) {
        if (enabled) {
            int size = event.stat.getSize();

            event.stat.setStartTime(event.time);

            switch (size) {
            case 3:
                if (!event.stat.isEnabled()) {
                    saveStat(event.stat);
                }
                break;

            case 2:
                if (event.stat.isEnabled()) {
                    saveStat(event.stat);
                }
                break;

            case 4:
                provideStats((StatGroup) event.stat);
                saveStat(event.stat);
                break;

            default:
                // do nothing
            }
        }
    }

    /**
     * Every saved stat joins pendingStats, but only priority 1 stats are written to the store; the
     * stat is then taken out of pendingByKey and statsById so lookups stop returning it.
     */
    void saveStat(Stat stat) {
        if (enabled) {
            pendingStats.addElement(stat);

            // persist into the store, flushing on every fourth write
            if (stat.getPriority() == 1) {
                byte[] raw_bytes = PageCache.encodeStat(stat, codec, true)
                        .toByteArray();

                // clear and resetAll take the same store lock, so the put, the counter and the
                // flush stay together.
                synchronized (store) {
                    store.put(new Integer(stat.getName().hashCode()), raw_bytes);

                    if (saveCounter == 3) {
                        saveCounter = 0;
                        store.flush();
                    } else {
                        saveCounter++;
                    }
                }

                dirty = true;
            }

            // drop this stat from the lookup tables
            if (enabled) {
                pendingByKey.remove(stat.getName());

                Object value = statsById.get(new Integer(stat.getType()));
                // Under a Vector only this stat is removed and the Vector stays; a single entry,
                // or none, drops the whole type.
                if (value instanceof Vector) {
                    ((Vector) value).removeElement(stat);
                } else {
                    statsById.remove(new Integer(stat.getType()));
                }
            }
        }
    }

    public static StatContainer getInstance() {
        return instance;
    }

    /**
     * Key 0 of the store holds a header and each other key one encoded stat. With key 0 and three
     * stat keys, size is 4, count 3, and three decoded stats, each given the header value under
     * 10200, are sorted into snapshot. Key 0 is then overwritten with this run's name, and
     * uploadTask starts on a new thread even when no snapshot was built.
     */
    public static synchronized void upload() {
        int index = 0;
        if (instance != null && instance.enabled) {
            // pre-process report
            int size = instance.store.size();
            Integer key_type = new Integer(0);
            if (size > 1) {
                int count = size - 1;
                String header_value = new String(instance.store.get(key_type));

                Stat[] stats = new Stat[count];
                for (Enumeration keys = instance.store.keys(); (keys
                        .hasMoreElements() && index < count);) {
                    Integer current_key_type = (Integer) keys.nextElement();
                    if (!current_key_type.equals(key_type)) {
                        byte[] raw_stat = instance.store.get(current_key_type);
                        Stat stat = PageCache.decodeStat(instance.codec.wrap(
                                raw_stat, 0), instance.factory);
                        stat.setValue(10200L,
                                header_value);

                        stats[index] = stat;
                        index++;
                    }
                }

                // Sorts only the first count entries with the codec's sorter, ordered by
                // StatCountComparator.
                instance.codec.getSorter().sort(stats,
                        new StatCountComparator(instance), count);

                instance.snapshot = stats;
            }

            instance.store.put(key_type, instance.name.getBytes());

            (new Thread(instance.uploadTask)).start();
        }
    }

    /**
     * For a Vector entry the most recently added stat wins and an empty Vector gives null; a
     * missing type also gives null.
     */
    @Override
    public final Stat getStat(int stat_type) {
        Stat stat = null;
        if (enabled) {
            Object value = statsById.get(new Integer(stat_type));
            if (value instanceof Vector) {
                Vector list = (Vector) value;
                if (list.size() != 0) {
                    stat = (Stat) list.lastElement();
                }
            } else {
                stat = (Stat) value;
            }
        }

        return stat;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void addStat(Stat stat) {
        if (enabled) {
            StatNode event = new StatNode();

            event.stat = stat;

            queue.put(event);
        }
    }

    @Override
    public final void setIds(int[] types) {
        // Replaces the filter as a whole, so ids from an earlier call or from setLimit are
        // dropped; null or empty input leaves it empty.
        if (enabled) {
            if (types != null && types.length != 0) {
                Hashtable temp = new Hashtable();

                for (int i = 0; i < types.length; i++) {
                    temp.put(new Integer(types[i]), EMPTY_VALUE);
                }

                filter = temp;
            } else {
                filter = new Hashtable();
            }
        }
    }

    @Override
    public final boolean updateValue(int key, StatValue stat_value) {
        boolean is_stat = false;
        if (enabled) {
            // Only id 710 is checked: when the filter holds it, StatHelper decides whether the
            // value is handled, otherwise false comes back.
            if (filter.containsKey(new Integer(710))) {
                is_stat = StatHelper.isHandled(710, stat_value);
            }
        }
        return is_stat;
    }

    @Override
    public final void removeStat(Stat stat) {
        if (enabled) {
            StatNode event = new StatNode();
            event.type = StatNode.TYPE_STAT;
            event.stat = stat;

            queue.put(event);
        }
    }

    @Override
    public final boolean hasStat(int stat_type) {
        return enabled ? filter.containsKey(new Integer(stat_type)) : false;
    }

    /**
     * An existing snapshot is returned unchanged; otherwise pending stats are frozen into a new
     * one and pendingStats restarts empty. Null comes back when disabled or when there is nothing
     * to hand out.
     */
    @Override
    public final Stat[] getStats() {
        Stat[] stats = null;
        if (enabled) {
            if (snapshot != null) {
                stats = snapshot;
            } else if (pendingStats.size() > 0) {
                Vector stat_cache = pendingStats;
                pendingStats = new Vector();
                int size = stat_cache.size();
                snapshot = new Stat[size];
                for (int i = 0; i < size; i++) {
                    snapshot[i] = (Stat) stat_cache.elementAt(i);
                }
                stats = snapshot;
            }
        }
        return stats;
    }

    /**
     * Counts the snapshot when one exists, otherwise the pending stats.
     */
    @Override
    public final int getSize() {
        return !enabled ? 0 : snapshot != null ? snapshot.length : pendingStats
                .size();
    }

    /**
     * Adds the given number as an accepted id in the filter, alongside those from setIds.
     */
    @Override
    public final void setLimit(int size) {
        if (enabled) {
            filter.put(new Integer(size), EMPTY_VALUE);
        }
    }

    /**
     * Skips the queue: the stat goes through processEvent on the caller's thread, timed by a node
     * created now.
     */
    @Override
    public final void insertStat(Stat stat) {
        if (enabled) {
            StatNode event = new StatNode();
            event.type = StatNode.TYPE_STAT;
            event.stat = stat;

            processEvent(event);
        }
    }

    /**
     * Requires a snapshot, as built by upload or getStats. Store entries of its priority 1 and 2
     * stats are deleted, with one flush only if something was removed; the snapshot is then
     * dropped and uploadTask restarts its timing from now.
     */
    @Override
    public final void clear() {
        if (enabled) {
            synchronized (store) {
                boolean flush_flag = false;
                for (int i = 0, length = snapshot.length; i < length; i++) {
                    if ((snapshot[i].getPriority() == 1)
                            || (snapshot[i].getPriority() == 2)) {
                        // clear related store
                        if ((store.remove(new Integer(snapshot[i].getName()
                                .hashCode()))) != null) {
                            flush_flag = true;
                        }
                    }
                }

                if (flush_flag) {
                    store.flush();
                }
            }

            // drop the snapshot
            snapshot = null;

            // reset task state
            uploadTask.startTime = System.currentTimeMillis();
            uploadTask.reported = false;
        }
    }

    /**
     * Queues a node carrying only the id, with no stat attached.
     */
    @Override
    public final void removeStatAt(int stat_id) {
        if (enabled) {
            StatNode event = new StatNode();
            event.type = StatNode.TYPE_EVENT;
            event.id = stat_id;

            queue.put(event);
        }
    }

    /**
     * Also requires a snapshot. Its priority 2 stats are written back to the store and flushed,
     * the snapshot is kept, and uploadTask's start time moves 120000 ms later with reported
     * cleared.
     */
    @Override
    public final void resetAll() {
        if (enabled) {
            synchronized (store) {
                boolean flush_flag = false;
                for (int i = 0, length = snapshot.length; i < length; i++) {
                    if ((snapshot[i].getPriority() == 2)) {
                        // write the stat back to the store
                        byte[] raw_bytes = PageCache.encodeStat(
                                snapshot[i], codec, true).toByteArray();
                        store.put(new Integer(snapshot[i].getName()
                                .hashCode()), raw_bytes);

                        flush_flag = true;
                    }
                }

                if (flush_flag) {
                    store.flush();
                }
            }

            // reset task state
            uploadTask.startTime += 120000;
            uploadTask.reported = false;
        }
    }

    @Override
    public final StatList getStatList() {
        return factory;
    }
}
