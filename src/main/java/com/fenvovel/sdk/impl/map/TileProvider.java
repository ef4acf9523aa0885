package com.fenvovel.sdk.impl.map;

import java.util.Vector;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.sdk.framework.comm.CommBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.comm.CommListener;
import com.fenvovel.sdk.framework.map.TileLoader;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.data.MapDataSource;

/**
 * a CommBuffer that supplies encoded requests for the missing map tiles.
 * 
 */
public class TileProvider implements CommBuffer {

	/*
	 * renderer
	 */
	protected final BaseMapView renderer;

	/**
	 * live is kept as deferred and cannot change afterwards.
	 */
	public TileProvider(BaseMapView renderer, MapDataSource data, MapDataSource overlay, boolean live) {
		this.renderer = renderer;
		dataSource = data;
		overlaySource = overlay;
		deferred = live;
	}

	/** tile tracker */
	private TileKeyCalculator tileTracker = new TileKeyCalculator();

	/*
	 * the vp
	 */
	private Viewport renderParams;

	/*
	 * center cache
	 */
	private LongArrayList visibleCache = new LongArrayList(50);

	/*
	 * current cache
	 */
	private LongArrayList pendingCache = new LongArrayList(50);

	/*
	 * loaded cache
	 */
	private LongArrayList loadedCache = new LongArrayList(50);

	/** the tile data source */
	protected MapDataSource dataSource;
	private MapDataSource overlaySource;
	private final boolean deferred;

	/**
	 * collects the missing tiles for the given position and encodes them into
	 * a request. The map's loops call it at once and share its caches, so one runs it at a time.
	 * 
	 * @param position
	 *            the request position; its remainder by the current level
	 *            selects the subset of tiles
	 * @return the encoded request, or <code>null</code> if there is nothing to
	 *         request
	 */
	@Override
	public synchronized byte[] readBlock(int position) {
		// null means there is nothing to send for this call.
		byte[] ret = null;
		System.currentTimeMillis();

		// is this mfc in idle
		if (!renderer.isAutoRefresh()) {
			// no request is built while auto refresh is off.
			return ret;
		}

		// in deferred mode requests are only built while the renderer is busy.
		if (deferred && !renderer.isBusy()) {
			return ret;
		} else {

			// select the subset of tiles for this position
			int vectorCount = currentLevel();
			// the level must not be 0. E.g. level 4 and position 6 select subset 2; level 1 always
			// selects subset 0.
			int vector = position % vectorCount;

			// keep the mzMapZoomLevel
			int zoomLevel = renderer.getZoomLevel();

			// reset the buffer (the layer has none before its first tile is looked up)
			if (renderer.getObjectCache() != null) {
				renderer.getObjectCache().clear();
			}
			// the viewport is created once and reused; its fields are overwritten on every call.
			if (renderParams == null) {
				renderParams = renderer.getMapParams().createViewport();
			}

			long[] updateOffsets = null;
			// only when the map origin is set
			if (renderer.centerX != 0 || renderer.centerY != 0) {

				// an origin of (0, 0) counts as unset, and the current view is then skipped.
				renderer.getRenderer().copyTo(renderParams);
				renderParams.setWidth(renderer.getViewWidth());
				renderParams.setHeight(renderer.getViewHeight());
				renderParams.setOriginX(renderer.centerX);
				renderParams.setOriginY(renderer.centerY);
				renderParams.setDensity(0);// no extra density
				renderParams.setZoom(zoomLevel);
				tileTracker.computeTileKeys(renderParams, zoomLevel);
				tileTracker.writeVisibleKeys(pendingCache);
				tileTracker.writeCenterKeys(visibleCache);
				// collect the offsets
				updateOffsets = collectTiles(vector, pendingCache, visibleCache, false);
			}

			// the renderer's item limit applies unless a queued area is served below.
			int itemCount = renderer.getItemLimit();

			Vector[] queues = renderer.getLayerQueues();
			// nothing to request for the current view: use the first queued
			// area of this subset
			if ((updateOffsets == null || updateOffsets.length == 0) && queues != null && vector < queues.length
					&& queues[vector].size() > 0) {
				// each queued entry is an int[] of at least 4: [0] y, [1] x, [2] zoom, [3] attempt
				// count. It is changed in place, so the count persists across calls.
				int[] attachments = (int[]) queues[vector].elementAt(0);
				// count the attempts for this entry
				attachments[3]++;
				int overlayY = attachments[0];
				int overlayX = attachments[1];
				int offsetZoom = attachments[2];
				int offsetCnter = attachments[3];
				int redrawPointX = TileMath.degreesToPixel(overlayX);
				int redrawPointY = TileMath.mercatorToLatitude(overlayY);

				// reset the offsets
				renderParams.setOffsetX(0);
				// offsets are cleared so the queued origin alone defines the area.
				renderParams.setOffsetY(0);
				// set the size to the mfc
				renderParams.setWidth(renderer.getViewWidth());
				renderParams.setHeight(renderer.getViewHeight());
				// update the vp
				renderParams.setOriginX(redrawPointX);
				renderParams.setOriginY(redrawPointY);
				renderParams.setDensity(0);// no extra density
				renderParams.setZoom(offsetZoom);
				tileTracker.computeTileKeys(renderParams, offsetZoom);
				tileTracker.writeVisibleKeys(pendingCache);
				tileTracker.writeCenterKeys(visibleCache);
				// collect the offsets using forced mode, this will force the
				// map
				// to draw whatever it has available
				updateOffsets = collectTiles(vector, pendingCache, visibleCache, true);
				// the entry is dropped once nothing is missing or after more than 10 attempts, so
				// a queued area cannot block its subset forever.
				if (updateOffsets.length == 0 || offsetCnter > 10) {
					try {
						if (queues[vector].size() > 0) {
							queues[vector].removeElementAt(0);
						}
					} catch (Exception e) {
						// ignored
					}
				}
				// requests for queued areas are not limited by item count.
				itemCount = Integer.MAX_VALUE;
			}

			// only when we have offsets, we should check for drawings
			if (updateOffsets != null && updateOffsets.length > 0) {
				int blockSize = dataSource.getViewport().getCount();
				// only as many tiles as the loader accepts are sent; the rest stay uncached, so a
				// later call collects them again.
				if (updateOffsets.length > blockSize) {
					// create the sub array
					long[] subset = new long[blockSize];
					System.arraycopy(updateOffsets, 0, subset, 0, subset.length);
					updateOffsets = subset;
				}

				// if it is a deferred one
				if (deferred) {
					// deferred requests are only encoded while downloading; otherwise ret stays
					// null.
					if (renderer.isDownloading()) {
						// encode the series of blocks
						ret = dataSource.getViewport().encodeTile(updateOffsets, renderer.getData(), itemCount);
					}

					if (renderer.isServerBusy()) {
						if (deferred) {

							// extract the data source from the overlay
							CommListener server = null;
							TileLoader loader = null;
							com.fenvovel.sdk.impl.map.TileLoader queue = null;
							CommIndexProvider cacher = null;
							// without an overlay source, server stays null and nothing is queued.
							if (overlaySource != null) {
								server = overlaySource.getSource();
								queue = (com.fenvovel.sdk.impl.map.TileLoader) overlaySource.getObserver();
								cacher = overlaySource.getHandler();
								loader = overlaySource.getViewport();
							}

							if (server != null) {
								int blockHeight = loader.getCount();
								// send the tiles in chunks of the loader's size
								if (updateOffsets.length > blockHeight) {
									// e.g. 10 offsets with a block height of 4 are sent as chunks
									// of 4, 4 and 2.
									for (int i = 0; i < updateOffsets.length; i += blockHeight) {
										int count = Math.min(updateOffsets.length - i, blockHeight);
										long[] rsts = new long[count];
										System.arraycopy(updateOffsets, i, rsts, 0, count);
										queue.enqueue(rsts, itemCount);
										server.resolveStatus(queue, cacher);
									}
								} else {
									queue.enqueue(updateOffsets, itemCount);
									server.resolveStatus(queue, cacher);
								}
							}
						}
					}
				} else {
					// outside deferred mode the request is always encoded.
					ret = dataSource.getViewport().encodeTile(updateOffsets, renderer.getData(), itemCount);
				}
			}
		}
		return ret;
	}

	/**
	 * try to determine if we will draw the tile.
	 * 
	 * @param tileId
	 * @param vector
	 * @param vectorCount
	 * @return
	 */
	private static boolean isTileInRange(long tileId, int vector, int vectorCount) {
		// splits tiles into subsets by the parity of x and y so successive positions request
		// different tiles.
		if (vectorCount == 1) {
			return true;
		} else {
			int tileY = TileMath.extractY(tileId);
			int tileX = TileMath.extractX(tileId);
			int dif1 = (tileY & 1);
			int dif2 = (tileX & 1);
			// subset = y parity in bit 0 and x parity in bit 1, e.g. x 3, y 2 goes to subset 2.
			if (vectorCount == 4) {
				return ((dif1 | (dif2 << 1)) == vector);
			} else if (vectorCount == 2) {
				// a checkerboard: subset 0 takes tiles whose x and y parities differ, subset 1 the
				// rest. Any other count takes every tile.
				return vector == 0 ? dif1 != dif2 : dif1 == dif2;
			} else {
				return true;
			}
		}
	}

	/**
	 * collecting the tiles that are not cached yet, according to the center
	 * and current viewport keys.
	 * 
	 * @param vector
	 * @param current
	 * @param center
	 * @param skipCenter
	 *            boolean indicating whether the center keys are skipped
	 * @return
	 */
	private long[] collectTiles(int vector, LongArrayList current, LongArrayList center, boolean skipCenter) {
		// loadedCache is scratch space, cleared on entry and exit. Center keys are added first so
		// they survive the trim to the loader's size.
		loadedCache.clear();
		int vectorCount = currentLevel();
		com.fenvovel.sdk.framework.map.MapModel cache = dataSource.getTileListener();
		// add from the current center block
		if (!skipCenter) {// whether to draw the center piece
			for (int i = 0; i < center.size(); i++) {
				long key = center.get(i);
				// key 0 is skipped, as are tiles already cached and duplicates.
				if (isTileInRange(key, vector, vectorCount) && key != 0 && !cache.hasTile(key)
						&& !loadedCache.contains(key)) {
					loadedCache.add(key);
				}
			}
		}
		// collect tiles that are avaialble for update from the current tile
		for (int i = 0; i < current.size(); i++) {
			long key = current.get(i);
			if (isTileInRange(key, vector, vectorCount) && key != 0 && !cache.hasTile(key) && !loadedCache.contains(key)) {
				loadedCache.add(key);
			}
		}
		long[] tileIDs = new long[loadedCache.size()];
		for (int i = 0; i < tileIDs.length; i++) {
			tileIDs[i] = loadedCache.get(i);
		}
		loadedCache.clear();
		return tileIDs;
	}

	/**
	 * get the current level.
	 * 
	 * @return
	 */
	private int currentLevel() {
		// the level comes from the data source's server and is used as a divisor, so it must not
		// be 0.
		MapDataSource ds = dataSource;
		CommListener srv = ds.getSource();
		return srv.getLevel();
	}

	/** flush the data */
	@Override
	public void flush() {
	}
}
