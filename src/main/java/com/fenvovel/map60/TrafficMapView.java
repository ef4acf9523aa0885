/*
 * Specialises the map view with its own codec, route controller and tile cache variant. It passes
 * the data factory and the last cursor layer to that cache. On each applyState it first recomputes
 * day or night from the state's position. It then adds the base labels and, when toggles are
 * active, a route overlay. Its static methods act on the shared tile cache only when one exists.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.MapRouteController;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.thread.ThreadManager;

public final class TrafficMapView extends MapViewBase implements MapController {

	/**
	 * Built lazily under lock by getRouteOverlay, then reused.
	 */
	private volatile MapOverlay routeLayerCache = null;

	/**
	 * Passed only to the DefaultMapTileCache built by getOrCreateTileCache.
	 */
	private DataFactory dataRef = null;

	public TrafficMapView(ServiceLocator locator, ThreadManager mainThreads,
			ThreadManager auxThreads, ConnectionInfo connection,
			HandlePool handles, int tileWidth, int tileHeight,
			MapFactory factory, ZoomLevels zoomLevels, DataFactory dataFactory) {
		super(locator, mainThreads, auxThreads, connection, handles, tileWidth,
				tileHeight, factory, zoomLevels);
		this.dataRef = dataFactory;
	}

	public static void applyTileCacheLimit() {
		// Does nothing until some view has built the shared cache.
		if (layerManager != null) {
			layerManager.applyCacheLimit();
		}
	}

	/** The moving map's names for applyTileCacheLimit and setDefaultCapacity. */
	public static void refreshAll() {
		applyTileCacheLimit();
	}

	public static void setLevel(int capacity) {
		setDefaultCapacity(capacity);
	}

	public static void release(int capacity) {
		setDefaultCapacity(capacity);
	}

	private MapOverlay getRouteOverlay() {
		// Double-checked on the volatile field under the instance lock; the overlay sits at
		// default offset (3, 3).
		if (this.routeLayerCache == null) {
			synchronized (this.lock) {
				if (this.routeLayerCache == null) {
					this.routeLayerCache = createOverlay(10863, 36)
							.setDefaultOffset(3, 3);
				}
			}
		}
		return this.routeLayerCache;
	}

	private MapTileCache getOrCreateTileCache() {
		MapTileCache result = layerManager;
		if (result == null) {
			// Uses the same class monitor as the base getTileCache, so the two variants never both
			// build a cache. If a base-class instance built the cache first, this view uses that
			// MapTileCache instead.
			synchronized (MapViewBase.class) {
				result = layerManager;
				if (result == null) {
					result = new DefaultMapTileCache(this,
							this.serviceLocator, this.commChannel, this.mapData,
							this.cursorLayerLast, this.cursorLayerAlt,
							this.cursorLayerNext, this.dataRef);
					if ((this.serviceLocator != null)
							&& (this.serviceLocator.getRouting() != null)) {
						result
								.setCacheCapacity(this.serviceLocator.getRouting()
										.getCacheCapacity());
					}
					if (this.serviceLocator != null) {
						result.setHandset(this.serviceLocator.getVolumeLevel());
						result.setOfflineAccount(this.serviceLocator
								.getAccount());
						result.setOnlineAccount(this.serviceLocator
								.getGuestAccount());
						result.setFallbackAccount(this.serviceLocator
								.getAccountStore());
					}
					layerManager = result;
				}
			}
		}
		return result;
	}

	public static void setDefaultCapacity(int ignored) {
		// Whatever the argument, the shared cache's capacity becomes 20; with no cache the call
		// does nothing.
		if (layerManager != null) {
			layerManager.setCacheCapacity(20);
		}
	}

	/**
	 * The cast throws unless mapDataSource is a LiteDataLoader. getDetail() goes in as latitude
	 * and getLodLevel() as longitude, both in E5 units.
	 */
	@Override
	final boolean applyState(MapState state) {
		((LiteDataLoader) mapDataSource).clampIndex(state.getDetail(),
				state.getLodLevel());
		// The non-short-circuit | makes the overlay step run even though super.applyState returns
		// true. The && still skips accept when toggles are not active.
		return super.applyState(state)
				| ((state.getToggles().isActive()) && (state
						.accept(getRouteOverlay())));
	}

	@Override
	public final TileCodec getCodec() {
		TileCodec result = this.mapView;
		if (result == null) {
			synchronized (this.lock) {
				result = this.mapView;
				if (result == null) {
					// This is always a StandardMapCodec, so here featureFactory need not be this
					// package's MapFactory.
					result = new StandardMapCodec(
							this.mapData, this.cursorLayer,
							this.cursorLayerAlt, this.cursorLayerNext,
							this.dataSet, mapDataSource, this.serviceLocator);
					this.mapView = result;
				}
			}
		}
		return result;
	}

	@Override
	protected final MapRouteController getRouteController() {
		MapRouteController result = this.mapUpdater;
		if (result == null) {
			synchronized (this.lock) {
				result = this.mapUpdater;
				if (result == null) {
					// Holds this.lock and then lets getTileCache take the class monitor, the same
					// lock order as the base class.
					ObjectStore store = getTileCache()
							.getRouteTileCache();
					result = new RouteUpdateTask(
							this, this.serviceLocator, this.threadB,
							this.mapData, store, this.cursorLayerLast,
							this.commChannel, store.capacity(),
							this.tileWidth, this.tileHeight, 2000L,
							this.featureFactory);
					this.mapUpdater = result;
				}
			}
		}
		return result;
	}

	@Override
	public final MapTileCache getTileCache() {
		return getOrCreateTileCache();
	}
}
