/*
 * Process-wide factory for traffic sessions, incidents and segments parsed from data buffers, one
 * shared cache, and fresh status and result events. getInstance and createCache both use
 * double-checked locking on the same static lock, and their fields are volatile so other threads
 * see a fully built object. createSegment parses a buffer whose first long is 55 and builds its
 * child incidents through createRoute, which accepts only buffers whose first long is 54. Each
 * session is given this factory, so its worker takes its events from here.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.traffic.TrafficCache;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.traffic.TrafficSession;
import com.fenvovel.ui.uilite.DimensionValues;

public final class TrafficServiceFactory implements TrafficFactory {
	 private volatile TrafficCache cachedService;
	private static Object lock = new Object();
	private static volatile TrafficFactory instance;
    
    private TrafficServiceFactory() {
        
    }

    /**
     * Reads the volatile field once into a local and takes the lock only when it is null. The
     * second check inside the lock means two racing callers end up with one instance.
     */
    public static TrafficFactory getInstance() {
        TrafficFactory result = instance;
        if (result == null) {
            synchronized(lock){
                result = instance;
                if (result == null) {
                    result = new TrafficServiceFactory();
                    instance = result;
                }
            }
        }
        return result;
    }

	@Override
	public final TrafficSession createSession(
    		int cap,
    		com.fenvovel.framework.traffic.TrafficContext provider,
			com.fenvovel.framework.module.ModuleNotifier moduleRef,
			com.fenvovel.framework.thread.ThreadManager threadManager,
			com.fenvovel.framework.comm.ConnectionInfo commService) {

		// The cap argument is not forwarded, and 0 is passed instead. Every session built here is
		// a TrafficControllerV2.
		return new TrafficControllerV2(
				0,
				provider,
				moduleRef,
				threadManager,
				commService,
				this);
	}

    @Override
    public final com.fenvovel.framework.traffic.TrafficIncident createRoute(
    		com.fenvovel.framework.data.DataBuffer id, 
    		com.fenvovel.framework.res.ResourceStore ct) {
        // Returns null for a null buffer or for one whose first long is not 54.
        TrafficIncident item = null;
        if (id != null) {
            if (id.readLong(0) == 54L) {
                item = new IncidentSyncer(id, ct);
                item.setIconSize(DimensionValues.iconSize);
            }
        }
        return item;
    }

	@Override
	public final com.fenvovel.framework.traffic.TrafficIncident createDefaultRoute(
			com.fenvovel.framework.res.ResourceStore ct
			) {
		TrafficIncident item = new IncidentSyncer(ct);		
		item.setIconSize(DimensionValues.iconSize);
		return item;
	}
	
    @Override
    public final TrafficSegment createSegment(
    		DataBuffer id, 
    		com.fenvovel.framework.data.DataFactory ft,
    		com.fenvovel.framework.res.ResourceStore ct) {
        TrafficInfo item = null;
        if (id != null) {
            // Long 0 is the tag. Longs 1, 2, 4, 5 and 7 fill fields, while 3, 6 and 8 are read and
            // discarded.
            if ((int) id.readLong(0) == 55) {
                item = new TrafficInfo(ft);
                item.type = (int) id.readLong(1);
                item.subtype = (int) id.readLong(2);
                id.readLong(3);
                item.sequence = (int) id.readLong(4);
                item.level = (int) id.readLong(5);
                id.readLong(6);
                item.count = (int) id.readLong(7);
                id.readLong(8);
                item.text = id.readString(0);
                // String 0 is the text and strings 1 to getStringCount()-1 are names, so a count of 3 gives two
                // names. With no names, the names field stays unset.
                final int nameCount = id.getStringCount() - 1;
                if (nameCount > 0) {
                    item.names = new String[nameCount];
                    for (int i = 0; i < nameCount; i++) {
                        item.names[i] = id.readString(i + 1);
                    }
                }

                // One slot is made per child. A child not tagged 54 leaves a null slot: children
                // tagged 54, 12, 54 give three slots with a null in the middle.
                item.entities = new TrafficIncident[id.getChildCount()];
                boolean hasRoutes = false;
                for (int i = 0; i < item.entities.length; i++) {
                    item.entities[i] = createRoute(id.getChild(i), ct);
                    if (item.entities[i] != null) {
                        hasRoutes = true;
                    }
                }
                // If every slot is null, the array is replaced by an empty one, so callers see
                // length 0 rather than an array of nulls.
                if (!hasRoutes) {
                    item.entities = new TrafficIncident[0];
                }
            }
        }
        return item;
    }

    @Override
    public final com.fenvovel.framework.traffic.TrafficCache createCache(
    		com.fenvovel.framework.data.BitOps bo, 
    		com.fenvovel.framework.data.HandlePool bnd, 
    		com.fenvovel.framework.map.ZoomLevels zl, 
    		com.fenvovel.framework.res.ResourceStore ct) {
        // Only the first call on this factory object builds the codec. Later calls return that
        // same codec and ignore their arguments.
        if (cachedService == null) {
            synchronized(lock){
                if (cachedService == null) {
                    cachedService = new TrafficMessageCodec(bo, bnd, zl, ct, this);
                }
            }
        }
        return cachedService;
    }
    
    @Override
    public final void refresh() {
        // Clears the singleton so the next getInstance builds a new factory. The cache belongs to
        // the old object, so the new factory creates its own cache on first use.
        instance = null;
    }
    
    @Override
    public final com.fenvovel.framework.traffic.TrafficStatus getStatus() {
        // A new object on each call, so each worker gets its own status event and does not share
        // it.
        return new TrafficStatusEvent();
    }

    @Override
    public final com.fenvovel.framework.traffic.TrafficEvent getEvent() {
        return new TrafficResultEvent();
    }
    
}
