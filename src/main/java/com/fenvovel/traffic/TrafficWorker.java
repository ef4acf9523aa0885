/*
 * Background task that keeps a list of incidents ahead on the route and announces one of them. run
 * first waits thresholds[1] seconds. Then, about once per second, it drops entries the driver has
 * passed, resends the distance status, tries to announce one type 7 or 8 entry, marks type 7/8
 * entries no longer on the route as stale, and requests new events every thresholds[0] seconds.
 * Server replies arrive in onResponse, which rebuilds pending with type 7/8 entries first and the
 * other entries merged in distance order, then picks a new selection. excludedKeys stops passed
 * entries from being added again.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.map.ItemSource;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.thread.Task;

import java.util.Hashtable;
import java.util.Vector;

public class TrafficWorker implements ItemSource, ServerListener, Task {
    /**
     * Holds TrafficEntry objects only: type 7/8 entries first, then the other entries in the order
     * mergeLists produced.
     */
    private Vector pending = new Vector();
    private boolean running = false;
    private boolean finished;
    private int[] thresholds;
    private com.fenvovel.framework.traffic.TrafficContext provider;
    /**
     * Count set by updateSelection for entries close behind the selection. run later removes that
     * many non-7/8 entries once the selection is passed.
     */
    private int candidateCount = 0;
    private ModuleCallback channel;
    private TrafficController controller;
    private com.fenvovel.framework.traffic.TrafficStatus event = null;
    private com.fenvovel.framework.traffic.TrafficEvent request = null;
    /**
     * The entry currently announced. getCurrentItem returns its incident, or null when nothing is
     * selected.
     */
    private TrafficEntry selected = null;
    /**
     * Unique keys that addItem refuses. run replaces the whole array each time it removes passed
     * entries.
     */
    private String[] excludedKeys = null;
    private com.fenvovel.framework.comm.ConnectionInfo commService;
    private boolean responseFlag = true;
    /**
     * Zero in either time field means the update or ping has never been sent, which forces the
     * first one to go out at once.
     */
    private long lastUpdateTime = 0;
    private long lastPingTime = 0;
    /**
     * Guards finished and the waits in run. stop notifies on this lock to end a wait early.
     */
    private Object lock = new Object();
    private com.fenvovel.framework.gps.GpsData[] gpsSamples = new com.fenvovel.framework.gps.GpsData[3];
    /**
     * Stays -1 until the first status send. sendRequest then uses it for a 3500 ms throttle.
     */
    private long lastRequestTime = -1;
    /**
     * Map coordinates of the last announced type 7/8 item. Both zero means none has been announced
     * yet, and then sendEntry skips its position checks.
     */
    private int lastSentX = 0;
    private int lastSentY = 0;
    /**
     * Static tables shared by all workers and used as sets, each key mapped to itself. reportStats
     * writes their sizes as distinct counts.
     */
    private static Hashtable default_New = new Hashtable();
    private static Hashtable trafficCam_New = new Hashtable();
    private static Hashtable construction_New = new Hashtable();
    private com.fenvovel.framework.module.ModuleNotifier moduleRef;

    @Override
    public final boolean isStopped() {
        return finished;
    }
    
    /**
     * Merges two lists that are ordered by route distance: old entries and new incidents. When an
     * old and new item are equal, the old entry is kept and its start index is updated from the
     * new priority. Otherwise the nearer one goes first, and old stale entries are dropped as they
     * are passed. With no new items, the old vector is returned as is, stale entries included.
     * Example: old A at 500, new B at 300 and C at 800. B is added first, then A is kept since 800
     * > 500, then C is added in the tail loop if it is within range.
     */
    private Vector mergeLists(Vector oldItems, Vector newItems,RouteProgress state) {
        Vector result;
        if (newItems == null || newItems.size() == 0) {
            result = oldItems;
        } else {
            int i = 0;
            int j = 0;
            result = new Vector();
            while (i < oldItems.size() && j < newItems.size()) {
                final TrafficEntry oldEntry = (TrafficEntry) oldItems.elementAt(i);
                final TrafficIncident oldItem = oldEntry.item;
                final TrafficIncident newItem = (TrafficIncident) newItems.elementAt(j);
                final int newDistance = state.computeDistance(newItem.getLinkId(), thresholds[3]);
                final int oldDistance = state.computeDistance(oldItem.getLinkId(), thresholds[3]);
                // The first new item beyond thresholds[3] ends the main loop. The remaining old
                // entries still go through the tail loop below.
                if (newDistance > thresholds[3]) {
                    break;
                }
                // Uses the incident's own equality. The old TrafficEntry object and its accepted
                // flag are kept.
                if (oldItem.equals(newItem)) {
                    oldItem.setStartIndex(newItem.getPriority());
                    result.addElement(oldItems.elementAt(i));
                    i++;
                    j++;
                } else {
                    // On equal distances the new item is added first.
                    if (newDistance > oldDistance) {
                        if (!oldEntry.stale) {
                            result.addElement(oldItems.elementAt(i));
                        }
                        i++;
                    } else {
                        addItem(newItem, result);
                        j++;
                    }
                }
            }
            // Copies the old entries left over, skipping any marked stale.
            while (i < oldItems.size()) {
                final TrafficEntry oldEntry = (TrafficEntry) oldItems.elementAt(i);
                if (!oldEntry.stale) {
                    result.addElement(oldItems.elementAt(i));
                }
                i++;
            }
            // Adds the remaining new items through addItem, so excluded keys stay out. It stops at
            // the first item beyond range, and every item after that one is dropped too.
            while (j < newItems.size()) {
                final TrafficIncident newItem = (TrafficIncident) newItems.elementAt(j);
                final int newDistance = state.computeDistance(newItem.getLinkId(), thresholds[3]);
                if (newDistance > 0 && newDistance > thresholds[3]) {
                    break;
                }
                addItem(newItem, result);
                j++;
            }
        }
        return result;
    }

    /**
     * Adds the delay to counter 11021 and records distinct state_priority keys per type bucket,
     * writing the bucket sizes back. alerts may hold TrafficIncident or TrafficEntry objects.
     */
    private static void reportStats(int delay, Vector alerts) {
        if (alerts != null) {
            final StatContainer stats = StatHolder.instance;
            // Nothing is recorded unless the global stat container exists and holds stat 731.
            if (stats != null && stats.hasStat(731)) {
                final Stat stat = stats.getStat(731);
                if (stat != null) {
                    if (delay > 0) {
                        stat.setValue(11020L, "Yes");
                        // Accumulates across responses: a stored 40 plus a delay of 15 becomes
                        // "55".
                        stat.setValue(11021L, "" + (stat.getInt(11021L, 0) + delay));
                    }
                    int default_New_old = stat.getInt(11022L, 0);
                    int trafficCam_new_old = stat.getInt(11023L, 0);
                    int construction_New_old = stat.getInt(11024L, 0);
                    // When all three stored counts read zero, the static sets are cleared, so
                    // counting starts again from the current alerts.
                    if (default_New_old == 0 && trafficCam_new_old == 0 && construction_New_old == 0) {
                        default_New.clear();
                        trafficCam_New.clear();
                        construction_New.clear();
                    }
                    for (int i = 0; i < alerts.size(); i++) {
                        final Object element = alerts.elementAt(i);
                        // Elements of any other type leave item null and are not counted.
                        TrafficIncident item = null;
                        if (element instanceof TrafficIncident) {
                            item = (TrafficIncident) element;
                        } else if (element instanceof TrafficEntry) {
                            TrafficEntry entry = (TrafficEntry) element;
                            if (entry != null && entry.item != null) {
                                item = entry.item;
                            }else{
                            	continue;
                            }
                        }
                        if (item != null) {
                            // Two alerts with the same state and rank give the same key, so they
                            // count once in their bucket.
                            final String key = item.getState() + "_" + item.getRank();
                            switch (item.getIndex()) {                                
                                case 7:
                                    if (!construction_New.containsKey(key)) {
                                        construction_New.put(key, key);
                                    }
                                    break;
                                case 8:
                                    if (!trafficCam_New.containsKey(key)) {
                                        trafficCam_New.put(key, key);
                                    }
                                    break;
                                default:
                                    if (!default_New.containsKey(key)) {
                                        default_New.put(key, key);
                                    }
                                    break;
                            }
                        }
                    }
                    stat.setValue(11024L, "" + construction_New.size()); // type 7, new and old
                    stat.setValue(11023L, "" + trafficCam_New.size()); // type 8, new and old
                    stat.setValue(11022L, "" + default_New.size()); // other types, new and old
                }
            }
        }
    }

    /**
     * Picks the entry to announce. It starts from the first pending entry with positive distance,
     * or keeps the first entry if none is ahead. Then it scans the other entries that are ahead
     * and less than thresholds[2] beyond that start. It counts them in candidateCount and keeps
     * the one with the lowest priority value. Example with thresholds[2] = 2000 and the start at
     * 1000: an entry at 2500 is counted (1500 < 2000), and one at 3500 is not (2500).
     */
    private void updateSelection(RouteProgress state) {
        candidateCount = 0;
        selected = null;
        if (pending != null && pending.size() > 0) {
            TrafficEntry tmpSelected = (TrafficEntry) pending.elementAt(0);
            int lastDistance = state.computeDistance(tmpSelected.item.getLinkId(), thresholds[3]);
            int start = 0;
            if (lastDistance <= 0) {
                for (int i = 1; i < pending.size(); i++) {
                    TrafficEntry entry = (TrafficEntry) pending.elementAt(i);
                    int distance = state.computeDistance(entry.item.getLinkId(), thresholds[3]);
                    if (distance > 0) {
                        tmpSelected = entry;
                        lastDistance = distance;
                        start = i;
                        break;
                    }
                }
            }
            candidateCount = 1;
            selected = tmpSelected;
            for (int i = 0; i < pending.size(); i++) {
                if (i != start) {
                    TrafficEntry entry = (TrafficEntry) pending.elementAt(i);
                    int distance = state.computeDistance(entry.item.getLinkId(), thresholds[3]);
                    if (distance - lastDistance < thresholds[2] && distance > 0) {
                        candidateCount++;
                        if (selected.item.getPriority() > entry.item.getPriority()) {
                            selected = entry;
                        }
                    }
                }
            }
    
            // If sendEntry declines because the entry is out of range, the method returns with
            // selected set but not accepted. The send is then retried on the next selection, and
            // the loop below is skipped.
            if (!selected.accepted) {
                int distance = state.computeDistance(selected.item.getLinkId(), thresholds[3]);
                if(!sendEntry(selected, distance))
                	return;
                selected.accepted = true;
            }

            // Marks the first candidateCount positions of pending as accepted. Type 7/8 entries
            // are left unaccepted because run announces them one at a time.
            for (int i = 0; i < candidateCount; i++) {
                TrafficEntry candidate = (TrafficEntry) pending.elementAt(i);
                if (candidate.item.getIndex() != 7 && candidate.item.getIndex() != 8) {
                    candidate.accepted = true;
                }
            }
        }
    }
    
    /**
     * After the first send, this sends at most one status event per 3500 ms. A call 2000 ms after
     * the last send returns without doing anything.
     */
    private void sendRequest(TrafficIncident item, int distance) {
        if (lastRequestTime > 0 && (System.currentTimeMillis() - lastRequestTime) < 3500) {
            return;
        }
        if (item != null) {
            // Type 7/8 items and a null item send count 0. Other items send their route distance.
            switch (item.getIndex()) {
                case 7:
                case 8:
                    event.setCount(0);
                    break;
                default:
                    event.setCount(distance);
                    break;
            }
        } else {
            event.setCount(0);
        }
        channel.onEvent(event);
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Wraps the incident in a new entry unless its unique key matches one in excludedKeys.
     */
    private void addItem(TrafficIncident item, Vector vector) {
        boolean exclude = false;
        if (excludedKeys != null) {
            for (int i = 0; i < excludedKeys.length; i++) {
                if (item.getUniqueKey().equals(excludedKeys[i])) {
                    exclude = true;
                }
            }
        }
        if (!exclude) {
            vector.addElement(new TrafficEntry(item));
        }
    }

    /**
     * Returns false when the entry cannot be announced yet: its distance is not positive, it is
     * beyond its type's range, or it fails the position checks. It returns true when it announced
     * the item, when it marked it accepted without announcing, or when there is no channel or
     * item.
     */
    private boolean sendEntry(TrafficEntry entry, int distance) {
        final TrafficIncident item = entry.item;
        if (channel != null && item != null) {
            int range = getRangeFor(item.getIndex());
            if(distance <= 0 || distance > range){
            	return false;
            }
            // && binds before ||, so this branch runs for non-7/8 items, or for a 7/8 item when no
            // 7/8 item has been announced yet.
            if (item.getIndex() != 7 && item.getIndex() != 8 || (lastSentX == 0 && lastSentY == 0)) {
                sendRequest(item, distance);
                // The status event goes out first, subject to its throttle. The result event, type
                // 0 with the distance, follows every time.
                request.setType((byte) 0);
                request.setSeverity(distance);
                request.setIncident(item);
                channel.onEvent(request);
                if (item.getIndex() == 7 || item.getIndex() == 8) {
                    lastSentX = item.mapX;
                    lastSentY = item.mapY;
                }
            } else {
                final RouteProgress state = controller.getNavState();
                // Later 7/8 items need a navigator with both a position and a segment. Without
                // them the item is declined and retried later.
                if (state == null || state.getPosition() == null || state.getSegment() == null) {
                    return false;
                }
                final int posx = state.getPosition().getTileX();
                final int posy = state.getPosition().getTileY();
                final int edgeX = state.getSegment().getX(0);
                final int edgeY = state.getSegment().getY(0);
                // A negative product means the driver and the item lie on opposite sides of the
                // segment start on that axis. For example, driver x at start+10 and item x at
                // start-5 give -50, so the item is declined.
                if ((posx - edgeX) * (item.mapX - edgeX) < 0 ||
                    (posy - edgeY) * (item.mapY - edgeY) < 0) {
                    return false;
                }
                // Rejected when the item's scaledLength value from the edge start is below the driver's,
                // or when its value from the driver exceeds the type range.
                final int dist1 = provider.getDataStore().scaledLength(posx - edgeX, posy - edgeY, provider.getDataStore().cosScale(item.mapX));
                final int dist2 = provider.getDataStore().scaledLength(item.mapX - edgeX, item.mapY - edgeY, provider.getDataStore().cosScale(item.mapX));
                if (dist2 < dist1) {
                    return false;
                }
                if (provider.getDataStore().scaledLength(item.mapX - posx, item.mapY - posy, provider.getDataStore().cosScale(item.mapX)) > range) {
                    return false;
                }                
                // An item within 250 of the last announced 7/8 item is treated as the same spot.
                // It is marked accepted without sending anything.
                final int dist3 = provider.getDataStore().scaledLength(item.mapX - lastSentX, item.mapY - lastSentY, provider.getDataStore().cosScale(item.mapX));
                if (dist3 < 250) {
                    entry.accepted = true;
                } else {
                    sendRequest(item, distance);
                    request.setType((byte) 0);
                    request.setSeverity(distance);
                    request.setIncident(item);
                    channel.onEvent(request);
                    if (item.getIndex() == 7 || item.getIndex() == 8) {
                        lastSentX = item.mapX;
                        lastSentY = item.mapY;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Type 7 uses 506 and type 8 uses 796. Every other type uses thresholds[3], which is also the
     * limit passed to computeDistance elsewhere.
     */
    private int getRangeFor(int typeIndex) {
        int range;
        switch (typeIndex) {
            case 7:
                range = 506;
                break;
            case 8:
                range = 796;
                break;
            default:
                range = thresholds[3];
                break;
        }
        return range;
    }

    /**
     * Matches by unique key. It accepts vectors of entries or of raw incidents, and skips entries
     * whose item is null.
     */
    private static boolean containsItem(TrafficIncident item, Vector items) {
        for (int i = 0; i < items.size(); i++) {
            Object element = items.elementAt(i);
            TrafficIncident other;
            if (element instanceof TrafficEntry) {
                other = ((TrafficEntry) element).item;
            } else {
                other = (TrafficIncident) element;
            }
            if (other != null && item.getUniqueKey().equals(other.getUniqueKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With thresholds[0] = 300 the interval is 300000 ms. The ping needs more than 450000 ms since
     * the last ping, but it is only checked when an update fires, so it goes out on roughly every
     * other update: at 0 s, not at about 301 s, again at about 602 s.
     */
    private void sendPeriodicUpdate() {
        final long now = System.currentTimeMillis();
        final long interval = thresholds[0] * 1000;
        if (lastUpdateTime == 0 || now - lastUpdateTime > interval) {
            lastUpdateTime = now;
            final RouteProgress state = controller.getNavState();
            if (state != null) {

                if (lastPingTime == 0 || (now - lastPingTime) > (((interval * 3) >> 1))) {
                    lastPingTime = now;
                    if (channel != null) {
                        request.setType((byte) 1);
                        channel.onEvent(request);
                    }
                }
                // Asks for new events only when the route count is positive. That count is also
                // passed as the first argument, and this worker is passed as the listener.
                if (state.getRoute().getCount() > 0) {
                    final int routeId = state.getRoute().getCount();
                    final int routeIndex = state.getSegmentIndex();
                    final int routeStart = state.getStepCount();
                    provider.request(commService, this).fetchEventCount(routeId, routeIndex, routeStart, null);
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Sets finished while holding the lock, and notify wakes run from its wait. The loop then
     * exits after at most the pass already in progress.
     */
    @Override
    public final void stop() {
        synchronized (lock) {
            clearItems();
            finished = true;
            lock.notify();
        }
    }

    @Override
    public final void onStatus(com.fenvovel.framework.serverproxy.ServerRequest request, byte state, byte data) {
    }

    /**
     * Handles only access point 2 and responses that isAcceptedResponse approves. The delay is
     * applied to the route before the null-navigator check below.
     */
    @Override
    public final void onResponse(com.fenvovel.framework.serverproxy.ServerRequest response, int accessPoint) {
        if (accessPoint == 2 && isAcceptedResponse(response)) {
            final int delay = ((com.fenvovel.framework.serverproxy.TrafficRequest) response).getTrafficLevel();
            responseFlag = ((com.fenvovel.framework.serverproxy.TrafficRequest) response).isComplete();
            final Vector items = ((com.fenvovel.framework.serverproxy.TrafficRequest) response).getAlerts();
            // The delay is spread over what is left: the route's length less the way driven
            // (getDistanceRemaining), e.g. total 10000 with 4000 driven gives 6000.
            if (controller.getNavState() != null && controller.getNavState().getRoute() != null) {
                final int tripDistance = controller.getNavState().getRoute().getStartIndex() - controller.getNavState().getDistanceRemaining(); 
                controller.getNavState().getRoute().setBounds(delay, tripDistance);
            }
            final RouteProgress state = controller.getNavState();
            if (state == null) {
                return;
            }
            // pending can be null here if a subclass or a later step clears it. Recreating it
            // keeps the split below working.
            if (pending == null) {
                pending = new Vector();
            }
            // Type 7/8 entries are kept across responses and only extended with keys not seen
            // before. The other entries are rebuilt through a merge.
            final Vector oldCamConIncidents = new Vector();
            final Vector oldOtherIncidents = new Vector();
            final Vector newOtherIncidents = new Vector();
            for (int i = 0; i < pending.size(); i++) {
                TrafficEntry entry = (TrafficEntry) pending.elementAt(i);
                if (entry.item != null && (entry.item.getIndex() == 7 || entry.item.getIndex() == 8)) {
                    oldCamConIncidents.addElement(entry);
                } else {
                    oldOtherIncidents.addElement(entry);
                }
            }
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    TrafficIncident entry = (TrafficIncident) items.elementAt(i);
                    switch (entry.getIndex()) {
                        case 7:
                        case 8:
                            if (!containsItem(entry, oldCamConIncidents)) {
                                oldCamConIncidents.addElement(new TrafficEntry(entry));
                            }
                            break;
                        default:
                            newOtherIncidents.addElement(entry);
                            break;
                    }
                }
            }
            Vector traffic;
            // A response with no other items leaves an empty list, so all old non-7/8 entries are
            // dropped.
            if (newOtherIncidents.size() == 0) {
                traffic = new Vector();
            } else {
                // Old entries missing from this response are marked stale, and mergeLists drops
                // them as it passes them.
                for (int i = 0; i < oldOtherIncidents.size(); i++) {
                    final TrafficEntry oldItem = (TrafficEntry) oldOtherIncidents.elementAt(i);
                    if (!containsItem(oldItem.item, newOtherIncidents)) {
                        oldItem.stale = true;
                    }
                }
                traffic = mergeLists(oldOtherIncidents, newOtherIncidents, state);
            }
            // Type 7/8 entries go first, so the removal loop in run and the candidate positions in
            // updateSelection see them before the merged entries.
            pending.removeAllElements();
            for (int i = 0; i < oldCamConIncidents.size(); i++) {
                pending.addElement(oldCamConIncidents.elementAt(i));
            }
            for (int i = 0; i < traffic.size(); i++) {
                pending.addElement(traffic.elementAt(i));
            }
            updateSelection(state);
            // Stats are counted from the raw response alerts, not from the rebuilt pending list.
            reportStats(delay, items);
        }
    }
    

    @Override
    public final void onProgress(com.fenvovel.framework.serverproxy.ServerRequest request, int sent, int total) {
    }

    /**
     * Filter that subclasses can override. The base worker accepts request id 64 only.
     */
    protected boolean isAcceptedResponse(com.fenvovel.framework.serverproxy.ServerRequest response) {
        return (response.getRequestId() == 64);
    }

    @Override
    public final void onError(com.fenvovel.framework.serverproxy.ServerRequest request, int errorCode) {
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * Returns a new vector of the entries' incidents, so later changes to pending do not alter it.
     * The incident objects themselves are shared.
     */
    @Override
    public final Vector getItems() {
        Vector items = new Vector();
        if (pending != null) {
            for (int i = 0; i < pending.size(); i++) {
                items.addElement(((TrafficEntry) pending.elementAt(i)).item);
            }
        }
        return items;
    }
    /**
     * The first wait of thresholds[1] seconds is cut short if stop notifies. If stopped during the
     * wait, no update is sent.
     */
    @Override
    public final void run(int delay) {
        running = true;
        synchronized (lock) {
            if (!finished) {
                try {
                    lock.wait((long)(thresholds[1] * 1000));
                } catch (Throwable z) {
                }
            }
        }
        if (!finished) {
            sendPeriodicUpdate();
        }
        while (!finished) {
            try {
                final RouteProgress state = controller.getNavState();
				// When the selected item's distance falls to zero or below, it has been passed. Up
				// to candidateCount non-7/8 entries are then removed and their keys remembered,
				// and a new selection is made.
				if (state != null && selected != null && state.computeDistance(
						selected.item.getLinkId(), getRangeFor(selected.item
								.getIndex())) <= 0) {
                    excludedKeys = new String[candidateCount];
                    int removed = 0;
                    // i advances only past kept 7/8 entries, because each removal shifts the next
                    // element into position i.
                    for (int i = 0; i < pending.size() && removed < candidateCount; ) {
                        final TrafficEntry itemToRevome = (TrafficEntry) pending.elementAt(i);
                        if (itemToRevome.item.getIndex() != 7 && itemToRevome.item.getIndex() != 8) {
                            excludedKeys[removed++] = itemToRevome.item.getUniqueKey();
                            pending.removeElementAt(i);
                        } else {
                            i++;
                        }
                    }
                    updateSelection(state);
                }
                // Resends the current distance on every pass. sendRequest's throttle limits this
                // to one send per 3500 ms.
                if (channel != null && state != null) {
                    final TrafficIncident item = getCurrentItem();
                    int distance = 0;
                    if (item != null) {
                        distance = state.computeDistance(
								item.getLinkId(), getRangeFor(item.getIndex()));
                    }
                    sendRequest(item, distance);
                }
                if (pending != null && pending.size() > 0) {
                    //find a closer incident
                    for (int k = pending.size() - 1; k >= 0; k--) {
                    	TrafficEntry candidateEntry = (TrafficEntry) pending.elementAt(k);
                        if (!candidateEntry.stale && !candidateEntry.accepted && candidateEntry.item != null && (candidateEntry.item.getIndex() == 7 || candidateEntry.item.getIndex() == 8)) {
                            int closerDistance;
                            final RouteProgress tmpState = controller.getNavState();
                            closerDistance = tmpState.computeDistance(candidateEntry.item.getLinkId(), getRangeFor(candidateEntry.item.getIndex()));
                            if (closerDistance > 0) {
                                //check range to see if can accept it.
                                if (sendEntry(candidateEntry, closerDistance)) {
                                    candidateEntry.accepted = true;
                                    break;
                                }
                            } else {
                                // mark the incident stale when no remaining route segment contains its link
                                int routeLoopIndex = tmpState.getSegmentIndex();
                                // The search runs from the current segment index to the last
                                // segment and compares each edge's size value with the item's link
                                // id.
                                boolean noThisIncidentInNav = true;
                                while (routeLoopIndex < tmpState.getRoute().getSegmentCount() && noThisIncidentInNav){
                                    final RouteInfo2 seg = tmpState.getRoute().getSegment(routeLoopIndex);
                                	for (int i = 0; i < seg.getLinkIdCount() && noThisIncidentInNav; i++) {
                                        final RouteEdge edge = seg.getSegment(i);
                                        if (edge != null) {
                                            if (edge.size() == candidateEntry.item.getLinkId()) {
                                                noThisIncidentInNav = false;
                                            }
                                        }
                                    }
                                	routeLoopIndex++;
                                }
                                if(noThisIncidentInNav)
                                    candidateEntry.stale = true;
                            }                       	                            
                        }
                    }
                }
                // Runs every pass but only sends when the interval has elapsed. Any throwable in
                // the pass is caught, so the loop continues.
                sendPeriodicUpdate();
            } catch (Throwable e) {

            }
            // One-second pause between passes, ended early by stop's notify.
            synchronized (lock) {
                if (!finished) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException z) {
                    }
                }
            }
        }
        running = false;
    }

    /**
     * Empties pending but leaves selected and candidateCount as they are.
     */
    public final void clearItems() {
        if (pending != null) {
            pending.removeAllElements();
        }
    }

    /**
     * Null until updateSelection has chosen an entry.
     */
    protected final TrafficIncident getCurrentItem() {
        return selected == null ? null : selected.item;
    }
    

    TrafficWorker(com.fenvovel.framework.module.ModuleCallback channel, TrafficController controller,
				com.fenvovel.framework.traffic.TrafficContext provider,
				com.fenvovel.framework.comm.ConnectionInfo commService,
				com.fenvovel.framework.module.ModuleNotifier moduleRef,
				com.fenvovel.framework.traffic.TrafficFactory factory) {
        this.channel = channel;
        // Copies the controller's array reference, so the controller must have loaded its
        // thresholds before building the worker.
        this.thresholds = controller.getThresholds();
        this.controller = controller;
        this.provider = provider;
        provider.getTrace();
        this.commService = commService;
        this.moduleRef = moduleRef;
        this.event = factory.getStatus();
        this.request = factory.getEvent();
        // Fills all three slots with default fixes so none of them is null.
        for (int i = 0; i < gpsSamples.length; i++) {
            gpsSamples[i] = provider.getGpsProvider().createDefaultFix();
        }
        // Registers this worker as the map model's listener. This happens last, after every field
        // is set.
        this.provider.getMapModel().setListener(this);
    }
}
