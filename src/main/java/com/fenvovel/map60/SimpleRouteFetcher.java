/*
 * A RouteFetcher whose onResponse treats a null or empty result list as nothing to store.
 * Otherwise, for each decoded tile with data and a kind other than 3, it clears the matching
 * pending entry and stores the data under its id if absent. It always notifies lock once at the
 * end.
 */
package com.fenvovel.map60;

import java.util.Vector;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.ServerRequest;

public final class SimpleRouteFetcher extends RouteFetcher {
    /**
     * Passes every argument unchanged to RouteFetcher.
     */
    protected SimpleRouteFetcher(MapController mapController,
    		ServiceLocator serviceLocator, 
    		HandlePool handlePool,
            RouteResult route,
            ObjectStore store,
            TileCodec tileCodec,
            Holder keyPool,
            ConnectionInfo connection,
            int maxItems,
            int radius,
            int limit,
            int step,
            int level,
            int band,
            long requestId,
            MapFactory factory) {
        super(mapController, serviceLocator, handlePool, route, store, tileCodec, keyPool, 
        		connection, maxItems, radius, limit, step, level, band, requestId, factory);
    }
    
    /**
     * Reads results only when the list is non-null and non-empty, but lock is notified in every
     * case so a waiting caller is released.
     */
    @Override
    public final void onResponse(ServerRequest request, int code) {
        Vector results = ((RouteListRequest)request).getResults();
        if(results != null && results.size() > 0) {
            for(int i = 0; i < results.size(); ++i) {
                DataBuffer buffer = (DataBuffer)results.elementAt(i);
                TileData tile = this.mapLoader.createTile(buffer);
                if(tile.getData() != null && tile.getKind() != 3) {
                    for(int j = 0; j < this.pendingPoints.size(); ++j){
                        long pendingId = ((long[]) this.pendingPoints.elementAt(j))[0];
                        // Only the first pending entry with this id is removed, even when the tile
                        // is already stored.
                        if(tile.getTimestamp() == pendingId) {
                        	this.pendingPoints.removeElementAt(j);
                            break;
                        }
                    }            

                    Long id = new Long(tile.getTimestamp());
                    // A tile already stored is not overwritten, and failures from put are
                    // swallowed so the remaining tiles are still handled.
                    if(!dataStore.containsKey(id)) {
                        try {
                        	this.dataStore.put(id, tile.getData());
                        }
                        catch(Throwable ignored) {
                        }
                    }
                }
            }
        }

        synchronized(this.lock) {
        	this.lock.notify();
        }

        return;
    }
}
