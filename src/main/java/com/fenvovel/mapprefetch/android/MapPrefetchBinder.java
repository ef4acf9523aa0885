/*
 * Implements the prefetch Binder calls on top of the owning service. Page storage, lookup and
 * cache clearing go to its tile manager, and these calls return false or null when that manager is
 * absent. updateViewport re-plans prefetching in the service's planner when the reported position
 * differs from the planner's current one. keepAlive and startPrefetch share idleDeadline and the
 * timer: keepAlive moves the deadline five seconds ahead and drops any running timer, and
 * startPrefetch launches a fresh IdleTimer thread that clears the communication manager once that
 * deadline has passed.
 */
package com.fenvovel.mapprefetch.android;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.mapprefetch.PrefetchPlanner;
import com.fenvovel.module.map.sdkmap.MapLocationTracker;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.impl.map.TileDataCache;
import com.fenvovel.sdk.impl.map.TileKeyCalculator;
import com.fenvovel.sdk.impl.map.TileMapView;
import com.fenvovel.sdk.impl.map.TileMath;

final class MapPrefetchBinder
        extends IMapPrefetch.Stub {
    final AndroidMapPrefetchService service;
    /**
     * Read by IdleTimer's thread. It stays zero until the first keepAlive, so a timer started
     * before that ends its wait at once.
     */
    long idleDeadline = 0L;
    private IdleTimer timer;

    MapPrefetchBinder(AndroidMapPrefetchService service) {
        this.service = service;
    }

    @Override
    public final synchronized void startPrefetch() {
        // Cancelling the old timer before replacing it lets the previous thread stop without
        // clearing anything.
        if (timer != null) {
            timer.cancel();
        }
        timer = new IdleTimer(this);
        new Thread(timer).start();
    }

    @Override
    public final void updateViewport(int mapX, int mapY) {
        if (service.prefetcher != null) {
            PrefetchPlanner planner = service.prefetcher;
            // Re-planning happens only when the converted position differs from planRows or
            // planCols. An unchanged position skips straight to clearing the communication
            // manager.
            if (planner.planRows != TileMath.mercatorToLatitude(mapY) || planner.planCols != TileMath.degreesToPixel(mapX)) {
                planner.tileList.clear();
                // Both coordinates being zero means no position was given, so this branch plans
                // around the tracker's defaults and leaves pending as it was.
                if (mapX == 0 && mapY == 0) {
                    // no position given: fall back to the tracker's defaults
                    planner.planRows = TileMath.mercatorToLatitude(MapLocationTracker.defaultMapY);
                    planner.planCols = TileMath.degreesToPixel(MapLocationTracker.defaultMapX);
                    planner.prefetchNeighbors(planner.planRows, planner.planCols, TileMapView.DEFAULT_ZOOM_LEVEL);
                    planner.prefetchNeighbors(planner.planRows, planner.planCols, planner.mapView.getCenterX());
                } else {
                    planner.planRows = TileMath.mercatorToLatitude(mapY);
                    planner.planCols = TileMath.degreesToPixel(mapX);
                    planner.pending.clear();
                    int gridY = planner.planRows;
                    int gridX = planner.planCols;
                    int span = planner.blockSize;
                    int step = planner.zoomLevel;
                    // position (step << 3) grid units away, converted back to map units
                    int[] probe = {TileMath.degreesToPixel(mapX), TileMath.mercatorToLatitude(mapY)};
                    // The probe is shifted in x by step << 3 grid units before being converted
                    // back to map units; with a zoomLevel of 2 that is 16 units.
                    probe[0] = (step << 3) + probe[0];
                    probe[0] = TileMath.pixelToDegrees(probe[0]);
                    probe[1] = TileMath.latitudeToMercator(probe[1]);
                    // The distance is multiplied by 29919 and shifted right by 13, which is
                    // roughly times 3.65. If that comes to 1056, steps is 105600 / 1056 = 100.
                    int steps = 105600 / (int) (GeoMath.distance(probe[0] - mapX, probe[1] - mapY,
                            GeoMath.scaleAt(mapX)) * 29919L >> 13);
                    // count is how many blocks of side span fit in a steps by steps area; for
                    // example, steps 100 and span 10 give 100.
                    int count = steps * steps / (span * span);
                    LongArrayList keys = new LongArrayList(10);
                    // The renderer is set up as a 1 by 1 viewport at the planner's grid position
                    // with zoom 3, so computeTileKeys below works from that single cell.
                    planner.mapRenderer.setOffsetX(0);
                    planner.mapRenderer.setOffsetY(0);
                    planner.mapRenderer.setWidth(1);
                    planner.mapRenderer.setHeight(1);
                    planner.mapRenderer.setOriginY(gridY);
                    planner.mapRenderer.setOriginX(gridX);
                    planner.mapRenderer.setDensity(0);
                    planner.mapRenderer.setZoom(3);
                    TileKeyCalculator tileData = planner.neighborSearch;
                    Viewport viewport = planner.mapRenderer;
                    planner.mapView.invalidate();
                    tileData.computeTileKeys(viewport, 3);
                    tileData.writeVisibleKeys(keys);
                    // Only the first computed key is used, as the anchor for the neighbour
                    // offsets, and nothing is dropped when no key comes back.
                    if (keys.size() > 0) {
                        long firstKey = keys.get(0);
                        keys.clear();
                        int zoom = TileDataCache.extractZoom(firstKey);
                        // As the lookup below rebuilds it, the key packs zoom from bit 48 up, y in
                        // bits 24 to 47 and x in the low 24 bits; zoom 3, y 5 and x 7 give (3 <<
                        // 48) | (5 << 24) | 7.
                        int tileX = (int) (0xffffffL & firstKey);
                        int tileY = TileDataCache.extractTileY(firstKey);
                        // At most neighborOffsets.length offsets are visited, so a large count
                        // cannot index past the table.
                        int limit = count > planner.neighborOffsets.length ? planner.neighborOffsets.length : count;
                        for (int n = 0; n < limit; n++) {
                            int x = planner.neighborOffsets[n][0] * planner.blockSize + tileX;
                            int y = planner.neighborOffsets[n][1] * planner.blockSize + tileY;
                            // Each offset is scaled by blockSize, and a block whose anchor tile is
                            // not in the tile cache is passed to dropBlock.
                            if (!planner.tileCache.hasTile((long) zoom << 48 | (long) y << 24 | x)) {
                                planner.dropBlock(zoom, x, y);
                            }
                        }
                    }
                    planner.prefetchTile(planner.planRows, planner.planCols, 4);
                    planner.prefetchNeighbors(planner.planRows, planner.planCols, planner.mapView.getCenterX());
                    planner.prefetchNeighbors(planner.planRows, planner.planCols, TileMapView.DEFAULT_ZOOM_LEVEL);
                    // Queues the lower levels from getCenterX() - 2 down to 0, skipping 3 and 4;
                    // if getCenterX() returns 7, the queue gets 5, 2, 1 and 0.
                    for (int zoomLevel = planner.mapView.getCenterX() - 2; zoomLevel >= 0; zoomLevel--) {
                        if (zoomLevel != 3 && zoomLevel != 4) {
                            planner.pending.addElement(zoomLevel);
                        }
                    }
                }
            }
            // Runs after every viewport update while a prefetcher exists, whether or not a re-plan
            // happened.
            service.commManager.clear();
        }
    }

    @Override
    public final void putPage(int format, long tileKey, byte[] pixelData) {
        if (service.tileManager != null) {
            service.tileManager.cacheBytes(format, tileKey, pixelData);
        }
    }

    @Override
    public final boolean hasPage(long tileKey) {
        if (service.tileManager != null) {
            return service.tileManager.hasTile(tileKey);
        }
        return false;
    }

    @Override
    public final byte[] loadPage(int format, long tileKey) {
        if (service.tileManager != null) {
            return service.tileManager.getTileBytes(format, tileKey);
        }
        return null;
    }

    @Override
    public final byte[] loadPages(int format, long[] tileList) {
        if (service.tileManager != null) {
            return service.tileManager.getTilesBytes(format, tileList);
        }
        return null;
    }

    @Override
    public final void keepAlive() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }
        // The timer was just dropped, so the new deadline applies to a timer started by a later
        // startPrefetch, which then waits until five seconds from now.
        idleDeadline = (System.currentTimeMillis() + 5000L);
        if (service.mapCommunicator != null) {
            // The disconnect happens on every keepAlive while a communicator exists.
            service.mapCommunicator.disconnect();
        }
    }

    @Override
    public final boolean isRunning() {
        if (service.tileManager != null) {
            return service.tileManager.checkReady();
        }
        return false;
    }

    @Override
    public final void clearCache() {
        if (service.tileManager != null) {
            service.tileManager.clearCache();
        }
    }
}
