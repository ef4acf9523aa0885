/*
 * Keeps per-stop route records in two byte maps: primaryStore holds raw payloads (route headers,
 * edge buffers and SPT geometry) under request ids, and secondaryStore holds one serialized
 * StopRouteEntry per side under transaction ids. Callers fill the forward and backward entries
 * through storeRouteHeader, addEdgeId and addSptEntry, and updateRoutes then rewrites
 * secondaryStore from them. Queries decode secondaryStore into routes on first use, find a record
 * by exact stop latitude and longitude, and then fetch its payloads from primaryStore. setStores
 * must run before any method that touches a store, and each non-private method does its store work
 * while holding lock.
 */
package com.fenvovel.route;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import java.util.Enumeration;
import java.util.Vector;

final class RouteCache {
    /**
     * The id counters are static, so every RouteCache instance draws from the same sequence, which
     * starts at 100 for requests and at 500 for transactions.
     */
    private static int requestSeqBase = 100;
    private static int transactionSeqBase = 500;
    private ByteMap primaryStore;
    private ByteMap secondaryStore;
    private Object lock = new Object();
    /**
     * Records decoded from secondaryStore; null means they have not been loaded since the last
     * reset, and ensureLoaded fills it.
     */
    private Vector routes = null;
    /**
     * True once primaryStore has been compacted since the last reset by clear, updateRoutes or
     * clearAll.
     */
    private boolean loaded = false;
    /**
     * In-memory entries being built for the forward and backward route; selectRouteList picks one
     * by its flag.
     */
    private StopRouteEntry forwardRoutes = new StopRouteEntry();
    private StopRouteEntry backwardRoutes = new StopRouteEntry();
    private DataFactory codec;
    private StopsManager stopResolver;

    RouteCache(DataFactory serializer, StopsManager stopReader) {
        codec = serializer;
        stopResolver = stopReader;
    }

    /**
     * Persists one side only when its state is complete and has an origin: the entry takes the
     * origin stop, its cached coordinates and the index range, and is written to secondaryStore
     * under a fresh transaction id. Any other state, null included, drops that side's payloads
     * through removeRoutes. The return value tells updateRoutes whether to flush or clear the
     * stores.
     */
    private boolean storeRouteData(RouteState state, boolean isForward) {
        boolean captured = false;

        if ((state != null) && (state.origin != null)
                && state.complete) {
            captured = true;

            StopRouteEntry destination = selectRouteList(isForward);

            destination.stop = state.origin;

            if (state.origin != null) {
                destination.stopX = state.origin.getLatitude();
                destination.stopY = state.origin.getLongitude();
            }

            destination.startIndex = state.startIndex;
            destination.endIndex = state.endIndex;

            ensureLoaded();

            int slot = nextTransactionId();
            secondaryStore.put(new Integer(slot),
                               destination.write(codec).toByteArray());
        } else {
            removeRoutes(isForward);
        }

        return captured;
    }

    private StopRouteEntry selectRouteList(boolean useForward) {
        return useForward ? forwardRoutes : backwardRoutes;
    }

    /**
     * Double-checked flag: primaryStore is compacted at most once between resets of loaded.
     */
    private void ensureOpened() {
        if (!loaded) {
            synchronized (lock) {
                if (!loaded) {
                    primaryStore.compact();
                    loaded = true;
                }
            }
        }
    }

    /**
     * Compacts secondaryStore and decodes every stored value into routes, in the order keys()
     * yields them. The keys must be Integer and each value must decode with StopRouteEntry.read;
     * the key itself is not kept in the record.
     */
    private void ensureLoaded() {
        if (null == routes) {
            synchronized (lock) {
                if (null == routes) {
                    secondaryStore.compact();
                    routes = new Vector();

                    Enumeration keyIter = secondaryStore.keys();

                    while (keyIter.hasMoreElements()) {
                        Integer key = (Integer) keyIter.nextElement();
                        byte[] bits = secondaryStore.get(key);
                        DataBuffer buf = codec.wrap(bits, 0);
                        StopRouteEntry routeProfile = StopRouteEntry.read(buf,
                                                                          stopResolver);
                        int ndx = key.intValue();

                        routes.addElement(routeProfile);
                    }
                }
            }
        }
    }

    /**
     * Transaction ids key secondaryStore records and rise by one for each record written.
     */
    private int nextTransactionId() {
        int result = 0;

        synchronized (lock) {
            result = transactionSeqBase++;
        }

        return result;
    }

    /**
     * Request ids key primaryStore payloads; a RouteExtent keeps its id in minX, and a
     * StopRouteEntry keeps its header id and edge ids, so removeRoutes and the load methods can
     * find the payloads again.
     */
    private int nextRequestId() {
        int result = 0;

        synchronized (lock) {
            result = requestSeqBase++;
        }

        return result;
    }

    /**
     * Drops in-memory state only: both entries are reset, and routes and loaded are cleared so the
     * next query reloads and recompacts, while both stores keep their contents.
     */
    final void clear() {
        synchronized (lock) {
            forwardRoutes.reset();
            backwardRoutes.reset();
            routes = null;
            loaded = false;
        }
    }

    /**
     * Ignores results without geometry. The geometry bytes go to primaryStore under a new request
     * id, and a RouteExtent recording status, size, that id and length is appended to the chosen
     * side's segments.
     */
    final void addSptEntry(RouteData result, boolean isPrimary) {
        if (null != result.getGeometry()) {
            synchronized (lock) {
                ensureOpened();

                StopRouteEntry destination = selectRouteList(isPrimary);
                int requestSeq = nextRequestId();
                Integer reqSeqID = new Integer(requestSeq);

                primaryStore.put(reqSeqID, result.getGeometry());

                // minX holds the primaryStore key of the geometry; removeRoutes and loadSegments
                // reach the bytes through it.
                RouteExtent extent = new RouteExtent();
                extent.minY = result.getStatus();
                extent.maxX = result.getSize();
                extent.minX = requestSeq;
                extent.maxY = result.getLength();

                int[] extentBLs = result.getPoints();

                // The points array is kept only with exactly four values, matching the four longs
                // StopRouteEntry.write emits from extent.extent.
                if ((null != extentBLs) && (4 == extentBLs.length)) {
                    extent.extent = extentBLs;
                }

                destination.segments.addElement(extent);
            }
        }
    }

    /**
     * Deletes from primaryStore every payload the chosen entry refers to (the header unless
     * requestId is -1, each edge buffer, and each segment geometry through minX), then resets the
     * entry; secondaryStore records are left as they are.
     */
    final void removeRoutes(boolean primary) {
        synchronized (lock) {
            StopRouteEntry destination = selectRouteList(primary);

            if (destination.requestId != -1) {
                primaryStore.remove(new Integer(destination.requestId));
            }

            for (int i = 0; i < destination.edgeIds.size(); i++) {
                Integer elementId = (Integer) destination.edgeIds.elementAt(i);
                primaryStore.remove(elementId);
            }

            for (int i = 0; i < destination.segments.size(); i++) {
                RouteExtent extent = (RouteExtent) destination.segments.elementAt(i);
                primaryStore.remove(new Integer(extent.minX));
            }

            destination.reset();
        }
    }

    /**
     * Does nothing when both states are null. Otherwise secondaryStore is rebuilt from scratch
     * with at most one record per side; if neither side was written both stores are emptied, and
     * if either was written both are flushed. routes and loaded are then reset so the next query
     * rereads and recompacts.
     */
    final void updateRoutes(RouteState primary, RouteState secondary) {
        synchronized (lock) {
            // rebuild memory store
            if ((primary != null) || (secondary != null)) {
                secondaryStore.clear();

                boolean wroteForward = storeRouteData(primary, true);
                boolean wroteBackward = storeRouteData(secondary, false);

                if (wroteForward || wroteBackward) {
                    primaryStore.flush();
                    secondaryStore.flush();
                } else {
                    primaryStore.clear();
                    secondaryStore.clear();
                }

                loaded = false;
                routes = null;
            }
        }
    }

    /**
     * Both stores start null, so this must come before any other method that reads or writes them.
     */
    final void setStores(ByteMap primary, ByteMap secondary) {
        synchronized (lock) {
            primaryStore = primary;
            secondaryStore = secondary;
        }
    }

    /**
     * Saves the header under a new request id and points the chosen entry's requestId at it;
     * loadRouteData reads it back through that id.
     */
    final void storeRouteHeader(DataBuffer entry, boolean isPrimary) {
        synchronized (lock) {
            ensureOpened();

            StopRouteEntry destination = selectRouteList(isPrimary);
            int requestId = nextRequestId();
            Integer reqSeq = new Integer(requestId);
            primaryStore.put(reqSeq, entry.toByteArray());
            destination.requestId = requestId;
        }
    }

    /**
     * Each edge buffer gets its own request id, appended to edgeIds in call order, so loadEdges
     * returns the buffers in that order.
     */
    final void addEdgeId(DataBuffer entry, boolean isPrimary) {
        synchronized (lock) {
            ensureOpened();

            StopRouteEntry destination = selectRouteList(isPrimary);
            int requestId = nextRequestId();
            Integer reqSeq = new Integer(requestId);
            primaryStore.put(reqSeq, entry.toByteArray());
            destination.edgeIds.addElement(reqSeq);
        }
    }

    /**
     * Unlike clear, this also empties both stores.
     */
    final void clearAll() {
        synchronized (lock) {
            primaryStore.clear();
            secondaryStore.clear();
            forwardRoutes.reset();
            backwardRoutes.reset();
            routes = null;
            loaded = false;
        }
    }

    /**
     * Lists the stops of persisted records and skips records whose stop could not be recreated;
     * the in-memory forward and backward entries appear only after updateRoutes has written them.
     */
    final Vector getRouteStops() {
        Vector result = new Vector();

        synchronized (lock) {
            // ensureLoaded must come first so that routes is non-null for the loop below.
            ensureLoaded();
            ensureOpened();

            for (int i = 0; i < routes.size(); i++) {
                StopRouteEntry entry = (StopRouteEntry) routes.elementAt(i);

                if (entry.stop != null) {
                    result.addElement(entry.stop);
                }
            }
        }

        return result;
    }

    /**
     * return null if not already there return vector of buffers for edge ids
     * otherwise
     */
    final Vector loadEdges(Stop candidate) {
        // A record matches only when its cached stopX and stopY equal the candidate's latitude and
        // longitude exactly; a match with no edge ids is passed over and the search goes on. Keys
        // no longer in primaryStore are skipped, so a match can yield an empty vector, while null
        // means a null candidate or no usable match.
        Vector result = null;

        synchronized (lock) {
            ensureLoaded();
            ensureOpened();

            if (null != candidate) {
                for (int i = 0; i < routes.size(); i++) {
                    StopRouteEntry entry = (StopRouteEntry) routes.elementAt(i);

                    if ((entry.stopX == candidate.getLatitude())
                            && (entry.stopY == candidate.getLongitude())
                            && (null != entry.edgeIds)
                            && (entry.edgeIds.size() > 0)) {
                        result = new Vector();

                        for (int j = 0; j < entry.edgeIds.size(); j++) {
                            Integer ndx = (Integer) entry.edgeIds.elementAt(j);
                            byte[] bytes = primaryStore.get(ndx);

                            if (bytes != null) {
                                DataBuffer buf = codec.wrap(bytes, 0);
                                result.addElement(buf);
                            }
                        }

                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uses the same match rule as loadEdges, but over segments: each extent's geometry is fetched
     * through minX and attached as payload to the cached RouteExtent itself, and that same object
     * is returned, so callers share it with routes.
     */
    final Vector loadSegments(Stop candidate) {
        Vector result = null;

        synchronized (lock) {
            ensureLoaded();
            ensureOpened();

            if (null != candidate) {
                for (int i = 0; i < routes.size(); i++) {
                    StopRouteEntry entry = (StopRouteEntry) routes.elementAt(i);

                    if ((entry.stopX == candidate.getLatitude())
                            && (entry.stopY == candidate.getLongitude())
                            && (null != entry.segments)
                            && (entry.segments.size() > 0)) {
                        result = new Vector();

                        for (int j = 0; j < entry.segments.size(); j++) {
                            RouteExtent extent = (RouteExtent) entry.segments.elementAt(j);
                            byte[] body = primaryStore.get(new Integer(extent.minX));

                            if (body != null) {
                                extent.payload = body;
                                result.addElement(extent);
                            }
                        }

                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * True for any record at the candidate's coordinates, whether or not its payloads still exist
     * in primaryStore.
     */
    final boolean hasRoute(Stop candidate) {
        boolean result = false;

        synchronized (lock) {
            ensureLoaded();
            ensureOpened();

            if (null != candidate) {
                for (int i = 0; i < routes.size(); i++) {
                    StopRouteEntry entry = (StopRouteEntry) routes.elementAt(i);

                    if ((entry.stopX == candidate.getLatitude())
                            && (entry.stopY == candidate.getLongitude())) {
                        result = true;

                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the header bytes of the first record at the candidate's coordinates; the search
     * stops at that record even when its header is gone, and then returns null.
     */
    final DataBuffer loadRouteData(Stop candidate) {
        DataBuffer entry = null;

        synchronized (lock) {
            ensureLoaded();
            ensureOpened();

            if (null != candidate) {
                for (int i = 0; i < routes.size(); i++) {
                    StopRouteEntry routeEntry = (StopRouteEntry) routes.elementAt(i);

                    if ((routeEntry.stopX == candidate.getLatitude())
                            && (routeEntry.stopY == candidate.getLongitude())) {
                        int reqId = routeEntry.requestId;
                        byte[] bits = primaryStore.get(new Integer(reqId));

                        if (null != bits) {
                            entry = codec.wrap(bits, 0);
                        }

                        break;
                    }
                }
            }
        }

        return entry;
    }
}
