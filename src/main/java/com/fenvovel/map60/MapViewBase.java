/*
 * Runs the map view. It keeps the last requested MapModel, turns load requests into render tasks
 * queued on threadA, and builds its collaborators on first use: tile grid, two renderers, codec,
 * route controller, marker loader, traffic layer and tile cache. Instance objects are built under
 * double-checked locking on lock. The tile cache is a static shared by every instance and is built
 * under the class monitor; mapDataSource is also static and is overwritten by each constructor.
 * stop releases renderers and caches, start also cancels queued jobs, and tick drops every built
 * object so the getters rebuild them. applyState places labels, icons and the compass onto a
 * MapState.
 */
package com.fenvovel.map60;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsListener;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.ItemSource;
import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapEventStore;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.MapRouteController;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.TileLoader;
import com.fenvovel.framework.map.ToggleState;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.traffic.TrafficCache;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.KeyCodes;

import java.util.Vector;

public class MapViewBase implements GpsListener, MapController {

	private ItemSource locationListener;

	private GpsData gpsPosition;

	private boolean sceneReady;

	protected ObjectStore dataCallback;

	/**
	 * The last request, kept by startLoad and setModel. reset and resume replay it, and start
	 * clears it.
	 */
	private MapModel pendingRequest;

	/**
	 * The volatile fields below are filled by the double-checked getters and set back to null by
	 * tick.
	 */
	private volatile TileLoader markerSet;

	private volatile MapDrawHelper routeLayer;

	private volatile FeatureLayer trafficLayer;

	/**
	 * Set by setActive; resume skips its replay while this is true.
	 */
	private boolean suspended;

	private volatile MapViewState mapLoader;

	private volatile MapGrid tileLoader;

	private volatile MapRenderer primaryCache = null;

	private volatile MapRenderer secondaryCache = null;

	private MapView uiManager;

	private boolean cacheEnabled = false;

	protected Object lock = new Object();

	private volatile boolean updatePending = false;

	private Object stateLock = new Object();

	/**
	 * Written by setPaused and returned by isBusy.
	 */
	private boolean visible = false;

	/**
	 * Set by setSmooth; isTrafficVisible shows incidents of index 7 only while this is true.
	 */
	private boolean showTrafficA = false;

	/**
	 * Set by setVisibleFlag; it governs incidents of index 8 the same way.
	 */
	private boolean showTrafficB = false;

	private MapOverlay routeItem = null;

	private CompassLabel compassLabel = null;

	private LabelFeature iconItemA = null;

	private LabelFeature iconItemB = null;

	private LabelFeature iconItemC = null;

	private LabelFeature iconItemD = null;

	private RouteLayer infoItem = null;

	private LabelFeature titleItem = null;

	private FeatureStyle defaultStyle = null;

	private FeatureStyle alternateStyle = null;

	protected ServiceLocator serviceLocator;

	protected BitOps dataSet;

	protected ConnectionInfo commChannel;

	private ThreadManager threadA;

	protected ThreadManager threadB;

	protected ComponentFactory uiState;

	protected MapFactory featureFactory;

	/**
	 * Shared by every instance and by TrafficMapView's static helpers. Whichever getTileCache
	 * override runs first decides the concrete class.
	 */
	protected static volatile MapTileCache layerManager;

	/**
	 * Replaced by each constructor, so the newest instance's zoom levels serve all instances.
	 */
	protected static ZoomLevels mapDataSource;

	protected HandlePool mapData;

	protected int tileWidth;

	protected int tileHeight;

	protected volatile TileCodec mapView;

	private TrafficCache trafficManager;

	protected volatile MapRouteController mapUpdater;

	protected Holder cursorLayer;

	protected Holder cursorLayerAlt;

	protected Holder cursorLayerNext;

	protected Holder cursorLayerLast;

	public static boolean paused = false;

	private MapEventStore events;

	private boolean panning;

	/**
	 * getEvents returns null while this is false.
	 */
	private boolean cameraAlerts = true;

	/**
	 * A daemon timer shared by all instances; scheduled refreshes run on its single background
	 * thread.
	 */
	private static final java.util.Timer refreshTimer = new java.util.Timer(true);

	/**
	 * Set on every startLoad call, including rejected ones, and shared by all instances.
	 */
	private static long lastTouchTime = 0L;

	public MapViewBase(ServiceLocator locator, ThreadManager mainThreads,
			ThreadManager auxThreads, ConnectionInfo connection,
			HandlePool handles, int tileWidthParam, int tileHeightParam,
			MapFactory factory, ZoomLevels zoomParam) {
		this.serviceLocator = locator;
		this.dataSet = locator.getDataStore();
		this.commChannel = connection;
		this.threadA = mainThreads;
		this.threadA.useQueueOrder(false);
		this.threadB = auxThreads;
		this.uiState = locator.getScreen();
		this.featureFactory = factory;
		this.mapData = handles;
		this.tileWidth = tileWidthParam;
		this.tileHeight = tileHeightParam;
		// With no zoom levels given, a MapGeometry built from the locator's modules and
		// preferences is used.
		mapDataSource = (zoomParam != null ? zoomParam : new MapGeometry(
				locator.getModules(), locator.getPreferences()));
		ResourceStore rs = locator.getScreen().getResources();
		// A traffic cache is made only when the locator offers traffic; otherwise
		// getTrafficManager returns null.
		if (locator.getTraffic() != null) {
			this.trafficManager = locator.getTraffic().createCache(
					this.dataSet, handles, zoomParam, rs);
		}
		this.events = new MapEventStore(locator.getTraffic(), rs);
		// Registering lets onFix receive positions, which getTiles then uses to pick a tile.
		locator.getLocation().register(this);
	}

	/**
	 * Unlike getMapLoader's grid, this one is given its level and band from tileWidth and
	 * tileHeight before it is published.
	 */
	private MapGrid getTileLoader() {
		MapGrid result = this.tileLoader;
		// The volatile read lets later callers skip the lock. The second read inside the lock
		// stops two threads from both building an object; every lazy getter here follows this
		// pattern.
		if (result == null) {
			synchronized (this.lock) {
				result = this.tileLoader;
				if (result == null) {
					result = new MapViewState(this.mapData,
							mapDataSource, this.dataSet);
					result.setLevel(this.tileWidth);
					result.setBand(this.tileHeight);
					this.tileLoader = result;
				}
			}
		}
		return result;
	}

	/**
	 * A renderer separate from getRenderer's, used by queryTiles so that its current tile does not
	 * move the primary one.
	 */
	private MapRenderer getSecondaryCache() {
		MapRenderer result = this.secondaryCache;
		if (result == null) {
			synchronized (this.lock) {
				result = this.secondaryCache;
				if (result == null) {
					result = this.featureFactory.createRenderer(
							mapDataSource, this.mapData);
					this.secondaryCache = result;
				}
			}
		}
		return result;
	}

	@Override
	public final int findModel(MapModel model, boolean z) {
		// Queues the model as a replacing, unforced load.
		startLoad(model, true, false);
		return 0;
	}

	@Override
	public final ZoomLevels getZoomLevels() {
		return mapDataSource;
	}

	public final LongIndex getTiles(int index) {
		LongIndex tiles;
		// Without a GPS fix, the primary renderer's current tile is returned. With a fix, tile Y
		// and tile X, each times ten, are packed into one long key for findTile.
		if (this.gpsPosition == null) {
			tiles = getRenderer().getCurrentTile();
		} else {
			long packed = FenvoVel.OrientationChangeCallback.packLongs(
					this.gpsPosition.getTileY() * 10,
					this.gpsPosition.getTileX() * 10);
			tiles = getRenderer().findTile(packed);
		}
		return tiles;
	}

	protected final MapOverlay createOverlay(int first, int second) {
		return new MapOverlay(getUiManager(), 10863, 36);
	}

	@Override
	public final void reset() {
		if (this.pendingRequest != null) {
			// The replay is forced, so it is queued even while threadA is busy and does not store
			// pendingRequest again.
			startLoad(this.pendingRequest, true, true);
		}
	}

	@Override
	public final void attachComm(ConnectionInfo connection) {
		this.commChannel = connection;
	}

	@Override
	public final void setSource(ObjectStore source) {
		this.dataCallback = source;
	}

	@Override
	public final void load(DataBuffer buffer, boolean notify, int flags) {
		// The buffer is decoded by the codec (built on first use) and stored in the shared tile
		// cache.
		TileData tile = getCodec().createTile(buffer);
		getTileCache().storeTile(tile, true, 0);
	}

	@Override
	public final void onFix(GpsData position) {
		this.gpsPosition = position;
	}

	@Override
	public final void setListener(ItemSource locationListener) {
		this.locationListener = locationListener;
	}

	@Override
	public final void setModel(MapModel pendingRequest) {
		this.pendingRequest = pendingRequest;
	}

	@Override
	public final void setActive(boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public final void setSmooth(boolean smooth) {
		this.showTrafficA = smooth;
	}

	@Override
	public final void setPaused(boolean visible) {
		this.visible = visible;
	}

	@Override
	public final void setVisibleFlag(boolean visibleFlag) {
		this.showTrafficB = visibleFlag;
	}

	public final boolean isShowingTrafficA() {
		return this.showTrafficA;
	}

	public final boolean isShowingTrafficB() {
		return this.showTrafficB;
	}

	public final int getGridLevel() {
		return getMapLoader().getLevel();
	}

	public final int getGridBand() {
		return getMapLoader().getBand();
	}

	public final Display2 getDisplay() {
		// Throws ClassCastException unless the view passed to setView is a MapViewController.
		return ((MapViewController) this.uiManager).getOverlayBuffer();
	}

	protected final void startLoad(MapModel model, boolean replace, boolean force) {
		// Set before any check, so rejected requests are still recorded.
		lastTouchTime = System.currentTimeMillis();
		// A null model, a model whose detail and LOD level are both 0, or a call while
		// isSyncLocked is true is ignored.
		if ((model == null)
				|| ((model.getDetail() == 0) && (model.getLodLevel() == 0))
				|| (isSyncLocked())) {
			return;
		}
		// Only a replacing, unforced load updates pendingRequest, so reset's forced replay keeps
		// the same request.
		if ((replace) && (!force)) {
			this.pendingRequest = model;
		}
		Task task;
		if (model.isEnabledState()) {
			task = createRenderTask(model, 0);
			if (model.getRouteHint() != null) {
				model.getRouteHint().toString();
			}
		} else {
			task = createRenderTask(model, 0);
		}
		// An animated model cancels every queued job so only its task runs. Other models are
		// queued only when threadA is idle or the load is forced, and are otherwise dropped.
		if (model.isAnimated()) {
			this.threadA.stopAll();
			this.threadA.addJob(task);
		} else if ((this.threadA.isIdle()) || (force)) {
			this.threadA.addJob(task);
		}
	}

	private boolean isSyncLocked() {
		boolean syncLocked;
		synchronized (this.stateLock) {
			syncLocked = false;
		}
		return syncLocked;
	}

	@Override
	public final MapView getView() {
		return this.uiManager;
	}

	/**
	 * The controller registered with this view through setView.
	 */
	public final MapViewController getController() {
		return (MapViewController) this.uiManager;
	}

	protected final void setView(MapView view) {
		this.uiManager = view;
	}

	private FeatureLabelRenderer getUiManager() {
		// The view's comm channel must be a FeatureLabelRenderer; every label built below depends
		// on it.
		return (FeatureLabelRenderer) this.uiManager.getCommChannel();
	}

	public final int getCount() {
		return this.serviceLocator.getLocation().getCount();
	}

	public final HandlePool getMapData() {
		return this.mapData;
	}

	private Task createRenderTask(MapModel model, int priority) {
		// Each task captures this controller and the locator's GPS status.
		return new MapRenderTask(model, this,
				this.serviceLocator.getGpsStatus(), 0);
	}

	@Override
	public final boolean isBusy() {
		return this.visible;
	}

	public final boolean isSuspended() {
		return this.suspended;
	}

	public final void resume() {
		// Runs under stateLock, the same monitor isSyncLocked uses. The last request is replayed
		// unless setActive(true) left the view suspended.
		synchronized (this.stateLock) {
			this.updatePending = false;
			if (!isSuspended()) {
				reset();
			}
		}
	}

	public final ItemSource getLocationListener() {
		return this.locationListener;
	}

	@Override
	public final void start() {
		// Clearing the request first means a later reset or resume has nothing to replay until a
		// new load arrives.
		this.pendingRequest = null;
		this.threadA.stopAll();
		// uiManager must be set; after tick this line throws until setView is called again.
		this.uiManager.update();
		if (layerManager != null) {
			layerManager.flushAllCaches();
		}
		stop();
	}

	@Override
	public final void stop() {
		// A Throwable from any step ends the sequence there and is not passed to the caller.
		try {
			// The route is cleared only if its controller already exists, because flush would
			// otherwise build one.
			if (this.mapUpdater != null) {
				flush();
			}
			if (layerManager != null) {
				layerManager.clearCaches();
			}
			if (this.routeLayer != null) {
				this.routeLayer.refresh();
			}
			if (this.primaryCache != null) {
				this.primaryCache.release();
			}
			if (this.secondaryCache != null) {
				this.secondaryCache.release();
			}
			this.uiManager.start();
		} catch (Throwable localThrowable) {
		}
	}

	public final boolean isSceneReady() {
		return this.sceneReady;
	}

	@Override
	public final void tick() {
		// stop runs first, while the objects still exist. Afterwards every lazily built object,
		// the view and the static tile cache are set to null, which affects all instances.
		stop();
		if (layerManager != null) {
			layerManager.flushRouteAndAll();
		}
		this.routeLayer = null;
		this.trafficLayer = null;
		this.mapUpdater = null;
		this.mapView = null;
		this.mapLoader = null;
		this.tileLoader = null;
		this.markerSet = null;
		layerManager = null;
		this.primaryCache = null;
		this.secondaryCache = null;
		this.uiManager = null;
	}

	public final boolean isTrafficVisible(TrafficIncident incident) {
		boolean result;
		// Index 7 follows setSmooth, index 8 follows setVisibleFlag, and every other index is
		// shown.
		switch (incident.getIndex()) {
		case 7:
			result = this.showTrafficA;
			break;
		case 8:
			result = this.showTrafficB;
			break;
		default:
			result = true;
		}
		return result;
	}

	@Override
	public TileCodec getCodec() {
		TileCodec result = this.mapView;
		if (result == null) {
			synchronized (this.lock) {
				result = this.mapView;
				if (result == null) {
					// Throws ClassCastException unless featureFactory is this package's
					// MapFactory. TrafficMapView overrides this getter with its own codec.
					result = ((com.fenvovel.map60.MapFactory) this.featureFactory)
							.createCodec(this.mapData, this.cursorLayer,
									this.cursorLayerAlt,
									this.cursorLayerNext, this.dataSet,
									mapDataSource, this.serviceLocator);
					this.mapView = result;
				}
			}
		}
		return result;
	}

	protected final MapDrawHelper getRouteLayer() {
		MapDrawHelper result = this.routeLayer;
		if (result == null) {
			synchronized (this.lock) {
				result = this.routeLayer;
				if (result == null) {
					result = new MapDrawHelper(this, this.serviceLocator);
					this.routeLayer = result;
				}
			}
		}
		return result;
	}

	protected final FeatureLayer getTrafficLayer() {
		FeatureLayer result = this.trafficLayer;
		if (result == null) {
			synchronized (this.lock) {
				result = this.trafficLayer;
				if (result == null) {
					result = new FeatureLayer(mapDataSource,
							this.mapData, this.dataSet, (byte) 16);
					this.trafficLayer = result;
				}
			}
		}
		return result;
	}

	protected MapRouteController getRouteController() {
		MapRouteController result = this.mapUpdater;
		if (result == null) {
			synchronized (this.lock) {
				result = this.mapUpdater;
				if (result == null) {
					// This runs while holding this.lock, and getTileCache may then take the class
					// monitor. Code elsewhere must not take the two locks in the reverse order.
					ObjectStore store = getTileCache()
							.getRouteTileCache();
					result = new MapRouteController(this,
							this.serviceLocator, this.threadB,
							this.mapData, store,
							this.cursorLayerLast, this.commChannel,
							store.capacity(), this.tileWidth,
							this.tileHeight, 2000L, this.featureFactory);
					this.mapUpdater = result;
				}
			}
		}
		return result;
	}

	@Override
	public final void flush() {
		// Builds the route controller if it does not exist yet.
		getRouteController().clearRoute();
	}

	public final TrafficCache getTrafficManager() {
		return this.trafficManager;
	}

	/**
	 * Built without a level or band; getGridLevel and getGridBand read from it.
	 */
	public final MapGrid getMapLoader() {
		MapViewState result = this.mapLoader;
		if (result == null) {
			synchronized (this.lock) {
				result = this.mapLoader;
				if (result == null) {
					result = new MapViewState(this.mapData,
							mapDataSource, this.dataSet);
					this.mapLoader = result;
				}
			}
		}
		return result;
	}

	@Override
	public final TileData[] queryTiles(int x, int y, int offset, int range) {
		MapGrid tileLoaderA = getTileLoader();
		// Aims the grid at the cell with offset 0, depth 400 and a 45 by 45 range, then resets it
		// before rendering.
		tileLoaderA.setCell(x, y);
		tileLoaderA.setOffset(0);
		tileLoaderA.setDepth(400);
		tileLoaderA.setDepth(400);
		tileLoaderA.fillRange(45, 45, 0);
		tileLoaderA.reset();
		MapRenderer renderer = getSecondaryCache();
		// Makes sure the codec exists before rendering and before the cache lookups.
		getCodec();
		renderer.render(tileLoaderA, offset, true, false);
		LongIndex tiles = renderer.getCurrentTile();
		int levels = tiles.getLength();
		MapTileCache tileCache = getTileCache();
		Vector<TileData> output = new Vector<TileData>();
		// Each key of the rendered index is looked up, using the index's length as the level.
		// Tiles the cache lacks are skipped, so the array can be shorter than getCount or empty.
		for (int cellIndex = 0; cellIndex < tiles.getCount(); cellIndex++) {
			TileData tileData = tileCache.getTileWithNeighbors(
					tiles.getLongAt(cellIndex), levels, false);
			if (tileData != null) {
				output.addElement(tileData);
			}
		}
		TileData[] tileArray = new TileData[output.size()];
		output.copyInto(tileArray);
		return tileArray;
	}

	public final TileLoader getMarkerSet() {
		TileLoader result = this.markerSet;
		if (result == null) {
			synchronized (this.lock) {
				result = this.markerSet;
				if (result == null) {
					result = new TileLoader(this.mapData,
							this.cursorLayer, this);
					this.markerSet = result;
				}
			}
		}
		return result;
	}

	public MapTileCache getTileCache() {
		MapTileCache result = layerManager;
		if (result == null) {
			// Synchronised on the class because layerManager is static. Capacity comes from
			// routing when routing exists, and the volume level and three accounts are copied only
			// when a locator is present.
			synchronized (MapViewBase.class) {
				result = layerManager;
				if (result == null) {
					result = new MapTileCache(this, this.serviceLocator,
							this.commChannel, this.mapData,
							this.cursorLayerAlt, this.cursorLayerNext, null);
					if ((this.serviceLocator != null)
							&& (this.serviceLocator.getRouting() != null)) {
						result.setCacheCapacity(this.serviceLocator
								.getRouting().getCacheCapacity());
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

	public final void setSceneReady(boolean sceneReady) {
		this.sceneReady = sceneReady;
	}

	@Override
	public final MapRenderer getRenderer() {
		MapRenderer result = this.primaryCache;
		if (result == null) {
			synchronized (this.lock) {
				result = this.primaryCache;
				if (result == null) {
					result = this.featureFactory.createRenderer(
							mapDataSource, this.mapData);
					this.primaryCache = result;
				}
			}
		}
		return result;
	}

	public final LongIndex getDefaultTiles() {
		return getTiles(10);
	}

	public final void prefetch() {
		getTileCache().prefetchTiles();
	}

	boolean applyState(MapState state) {
		if (this.routeItem == null) {
			this.routeItem = new CopyrightLabel(getUiManager(),
					MapConfig.skinName, this.uiState, 40).setDefaultOffset(3, 3);
		}
		state.accept(this.routeItem);
		ToggleState toggles = state.getToggles();
		// The compass is added only while toggles are locked, sized by isEnabled.
		if (toggles.isLocked()) {
			state.accept((FeatureRenderer) getCompassLabel(toggles.isEnabled()));
			getCompassLabel(toggles.isEnabled()).setMargin(10);
		}
		if (this.uiManager.isLoading()) {
			int lower = ((MapViewController) this.uiManager).mapListener
					.getMinZoomLevel();
			int upper = ((MapViewController) this.uiManager).mapListener
					.getMaxZoomLevel();
			int offset = mapDataSource.offsetFor(state.getMarginLeft());
			// All four arrow icons are removed first so that exactly one of each pair is added
			// back. Example: min zoom 2, max 18 and offset 2 add getIconItem(false), since 2 is
			// not above 2, and getIconItemAlt(true), since 2 is below 18.
			state.removeFeature(getIconItem(true));
			state.removeFeature(getIconItem(false));
			state.removeFeature(getIconItemAlt(true));
			state.removeFeature(getIconItemAlt(false));
			if (offset > lower) {
				state.accept((FeatureRenderer) getIconItem(true));
			} else {
				state.accept((FeatureRenderer) getIconItem(false));
			}
			if (offset < upper) {
				state.accept((FeatureRenderer) getIconItemAlt(true));
			} else {
				state.accept((FeatureRenderer) getIconItemAlt(false));
			}
			// When the state is active, the title item is always added. The info item is added
			// only if detail, LOD level or left margin is non-zero.
			if (state.active) {
				getInfoItem();
				boolean needsInfo = (state != null)
						&& ((state.getDetail() != 0)
								|| (state.getLodLevel() != 0) || (state
								.getMarginLeft() != 0));
				if (needsInfo) {
					state.accept((FeatureRenderer) getInfoItem());
				}
				state.accept((FeatureRenderer) getTitleItem());
			}
		}
		// Always returns true; TrafficMapView ORs its overlay result into this value.
		return true;
	}

	public final CompassLabel getCompassLabel(boolean large) {
		// The label is rebuilt when the requested size differs from the cached one, which also
		// drops any labels set on the old object.
		if ((this.compassLabel == null) || (this.compassLabel.large != large)) {
			this.compassLabel = ((CompassLabel) new CompassLabel(
					(FeatureLabelRenderer) this.uiManager.getCommChannel(),
					this.uiState, 24, large).setPosition(0, 5));
		}
		CompassLabel compass = this.compassLabel;
		ResourceStore rs = BaseApplication.getInstance().getResourceStore();
		String region = AppSettings.getInstance().region;
		// For these region names, the eight labels are reloaded from resource strings 500 to 507
		// on every call.
		if (("Rogers".equalsIgnoreCase(region))
				|| ("Fido".equalsIgnoreCase(region))
				|| ("BellMob".equalsIgnoreCase(region))) {
			compass.compassLabels = new String[] {
					rs.getString(500), rs.getString(501), rs.getString(502),
					rs.getString(503), rs.getString(504), rs.getString(505),
					rs.getString(506), rs.getString(507) };
		}
		CompassLabel compass2 = this.compassLabel;
		int count = getCount();
		// Index = (2·count + 765) / 90 mod 8. Counts 0 to 22 give 0, 23 to 67 give 1, and 68 gives
		// 2. Each label therefore covers 45 units centred on a multiple of 45, repeating every
		// 360; below -382 the index turns negative.
		compass2.text = compass2.compassLabels[((count << 1) + 765) / 90 % 8];
		if (!compass2.lastText.equals(compass2.text)) {
		}
		return this.compassLabel;
	}

	/**
	 * Each label is created once and cached. The true variant uses keyLeft and the false one
	 * keyRight, both at (10, 10).
	 */
	public final LabelFeature getIconItem(boolean primary) {
		LabelFeature result;
		if (primary) {
			if (this.iconItemA == null) {
				this.iconItemA = createLabel(KeyCodes.keyLeft, 232, 20)
						.setPosition(10, 10);
			}
			result = this.iconItemA;
		} else {
			if (this.iconItemB == null) {
				this.iconItemB = createLabel(KeyCodes.keyRight,
						KeyCodes.keyRight, 20).setPosition(10, 10);
			}
			result = this.iconItemB;
		}
		return result;
	}

	/**
	 * Same pattern as getIconItem, with keyUp and keyDown at (10, 70).
	 */
	public final LabelFeature getIconItemAlt(boolean primary) {
		LabelFeature result;
		if (primary) {
			if (this.iconItemC == null) {
				this.iconItemC = createLabel(KeyCodes.keyUp, 231, 20)
						.setPosition(10, 70);
			}
			result = this.iconItemC;
		} else {
			if (this.iconItemD == null) {
				this.iconItemD = createLabel(KeyCodes.keyDown,
						KeyCodes.keyDown, 20).setPosition(10, 70);
			}
			result = this.iconItemD;
		}
		return result;
	}

	private LabelFeature createLabel(int code, int width, int height) {
		return new LabelFeature(getUiManager(), code, width, height);
	}

	final FeatureStyle getDefaultStyle() {
		if (this.defaultStyle == null) {
			this.defaultStyle = new FeatureStyle();
			this.defaultStyle.category = 10;
		}
		return this.defaultStyle;
	}

	public final LabelFeature getIconA() {
		return getIconItem(true);
	}

	public final LabelFeature getIconB() {
		return getIconItemAlt(true);
	}

	public final RouteLayer getInfoItem() {
		// Built once with keyCenter and keyHome at (10, 140), in category 8.
		if (this.infoItem == null) {
			int centerKey = KeyCodes.keyCenter;

			int homeKey = KeyCodes.keyHome;

			this.infoItem = new RouteLayer(getUiManager(), centerKey,
					homeKey, 20);
			this.infoItem.setPosition(10, 140);
			this.infoItem.category = 8;
		}
		return this.infoItem;
	}

	final LabelFeature getTitleItem() {
		// Built once at (10, 5) in category 9, using renderer 7 as its font.
		if (this.titleItem == null) {
			this.titleItem = createLabel(KeyCodes.keyPage,
					KeyCodes.keyInfo, 24).setPosition(10, 5);
			this.titleItem.category = 9;
			this.titleItem.label = "      ";
			this.titleItem.font = this.uiState.createRenderer(7);
			LabelFeature item = this.titleItem;
			item.normalColor = 3355443;
			item.selectedColor = 16777215;
		}
		return this.titleItem;
	}

	/**
	 * The timed events (cameras, speed traps) that the render task puts on the map; null while
	 * camera alerts are off.
	 */
	public final MapEventStore getEvents() {
		return this.cameraAlerts ? this.events : null;
	}

	@Override
	public final void setCameraAlertsEnabled(boolean enabled) {
		this.cameraAlerts = enabled;
	}

	@Override
	public final void clearTraffic() {
		if (layerManager != null) {
			layerManager.clearTraffic();
		}
		refresh();
	}

	@Override
	public final MapEventStore getLocation() {
		// Unlike getEvents, this always returns the store, whether or not camera alerts are on.
		return this.events;
	}

	/** The mode of the last requested load, or -1 before any. */
	public final int getFrameIndex() {
		MapModel request = this.pendingRequest;
		return request == null ? -1 : request.getMode();
	}

	/** While the user pans, the map does not follow the position. */
	public final void setPanning(boolean panning) {
		this.panning = panning;
	}

	public final boolean isTracking() {
		return !this.panning;
	}

	/** True while render jobs are queued or running. */
	public final boolean isPainting() {
		return !this.threadA.isIdle();
	}

	/** Replays the last load after the given delay. */
	public final void scheduleRefresh(long delay) {
		// refresh runs on the shared timer thread, not on the caller's thread.
		refreshTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				refresh();
			}
		}, delay);
	}

	public final boolean isOnlineMode() {
		// False when no locator is present.
		return this.serviceLocator != null && this.serviceLocator.isOnline();
	}

	/** The last requested load shows search results (its layers hold the result features). */
	public final boolean isSearching() {
		MapModel request = this.pendingRequest;
		return request != null && request.getLayers() != null
				&& !request.getLayers().isEmpty();
	}

	/** The last requested load shows a route. */
	public final boolean isRouting() {
		MapModel request = this.pendingRequest;
		return request != null && request.getRouteHint() != null;
	}

	/**
	 * The result feature at the point that the last load marks (getMinZoom, getMaxZoom: the
	 * type-4 marker), or null.
	 */
	public final RoadFeature getCallout() {
		MapModel request = this.pendingRequest;
		Vector layers = request == null ? null : request.getLayers();
		if (layers != null) {
			// The first matching feature wins. Every element must be a RoadFeature, and a non-null
			// geometry needs at least two entries.
			for (int i = 0; i < layers.size(); i++) {
				RoadFeature feature = (RoadFeature) layers.elementAt(i);
				int[] point = feature.getGeometry();
				if (point != null && point[0] == request.getMinZoom()
						&& point[1] == request.getMaxZoom()) {
					return feature;
				}
			}
		}
		return null;
	}
}
