/*
 * Draws a tiled map and turns touch input into panning, flinging and pinch zooming. The
 * constructor starts a one-thread worker that runs an AnimationQueueThread, which plays the queued
 * MapCallback animations (fling, pan, zoom, decoration slide). It also creates three layers from
 * the map factory plus a decoration overlay. Each paint in setCamera refreshes viewportState from
 * the center and zoom, copies it into the inherited viewport, lists the visible tile keys, updates
 * every ready layer, and then paints either directly or through an offscreen buffer. Pointer
 * events move viewportState's offsets through setPivot, and zoom changes go through setFlag or
 * onDragEnd. State these paths share is changed under lock.
 */
package com.fenvovel.sdk.impl.map;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.framework.account.AccountFeature;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadFactory;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.image.BitmapImage;
import com.fenvovel.sdk.framework.image.ImageFactory;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapCallback;
import com.fenvovel.sdk.framework.map.MapFactory;
import com.fenvovel.sdk.framework.map.MapLayer;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.map.MapOverlay;
import com.fenvovel.sdk.framework.map.MapOverlayListener;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.MapTileLayer;
import com.fenvovel.sdk.framework.map.Renderable;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.data.MapDataSource;
import com.fenvovel.sdk.framework.map.ObjectCache;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements DragListener so that the DragTracker held in gestureHandler, which the constructor
 * points back at this view, reports pinch progress through onDragBegin, onDragMove and onDragEnd.
 */
public final class TileMapView extends BaseMapView implements MapEngine, DragListener {

    public static int DEFAULT_ZOOM_LEVEL = 6;

    /**
     * Frame count used by recycle() when it slides the decoration layer off. Every other animation
     * in this class passes its own literal frame counts and durations.
     */
    public static int ANIMATION_FRAMES = 20;

    /**
     * Total time in milliseconds of that decoration slide.
     */
    public static int ANIMATION_DURATION = 600;

    /**
     * When true, the next setCamera cuts the offscreen buffer into per-tile images stored in
     * heldTiles. setCamera then clears the flag, whether or not the cut succeeded.
     */
    protected boolean tileCacheDirty;

    /**
     * Scale applied when the offscreen buffer is drawn into the back buffer during that tile cut.
     * onDragEnd has a local variable of the same name, which does not touch this field.
     */
    protected float tileScale;

    /**
     * Set once both pointers are down while the zoom gesture is enabled. While it is set,
     * onPointerMove feeds the pinch tracker instead of scrolling. Only onPointerUp with stop set
     * clears it.
     */
    private boolean twoPointerActive;

    /**
     * Result of the last clampViewport call: true when that call had to shift the offsets to keep
     * the content in view. isActive reports it.
     */
    private boolean viewportClamped;

    /**
     * Tracks the two-finger pinch. onPointerDown starts it, onPointerMove updates it, and
     * onPointerUp stops it.
     */
    private DragTracker gestureHandler = new DragTracker();

    /** One-finger scrolling and two-finger pinch zoom; both on until switched off. */
    private final Gesture panGesture = new Gesture();

    private final Gesture zoomGesture = new Gesture();

    /**
     * setCenter adds to this the map-pixel shift of the center plus the pending X offset.
     * refreshOffscreenBuffer overwrites it with the current X offset.
     */
    private int contentWidth = Integer.MAX_VALUE;

    /**
     * Vertical counterpart of contentWidth, kept the same way from the Y shift and Y offset.
     */
    private int contentHeight = Integer.MAX_VALUE;

    /**
     * Set by property 9. When false, the tile cut does not allocate its back buffer on the first
     * attempt.
     */
    private boolean overlaysEnabled = true;

    /**
     * Scale at which the offscreen buffer is drawn while the cached-tile path is painting.
     * onDragBegin resets it to 1, and onDragMove sets it to the live pinch ratio.
     */
    private float zoomScale = 1.0F;

    /**
     * Set by property 7. It enables the offscreen buffer allocation and the buffered paint
     * branches in setCamera.
     */
    private boolean bufferEnabled;

    /**
     * Offscreen image used for buffered painting and sliding. It is recycled and nulled by
     * start(), by a resize and after a tile cut, and setCamera reallocates it on demand.
     */
    private BitmapImage offscreenBuffer;

    /**
     * Painter wrapping offscreenBuffer. The code keeps it null whenever the buffer is null.
     */
    private CanvasPainter offscreenGraphics;

    /**
     * Set by setFlag when the change is animated, and by onDragBegin. The next buffered paint
     * calls refreshOffscreenBuffer to redraw the tiles at previousZoom and then clears it.
     */
    private boolean zoomChanged;

    /**
     * Zoom level in effect before the current animated or pinch zoom. refreshOffscreenBuffer
     * renders the old tiles at this level.
     */
    private int previousZoom;

    static {
        // Called only for its side effect, since the returned instance is discarded.
        com.fenvovel.thread.ThreadManager.getInstance();
    }

    /**
     * Animation queue running on workerThread. animateTo, removeLayer and onPointerDown use it,
     * and resumeMap replaces it with a fresh one.
     */
    private AnimationQueueThread eventHandler;

    /**
     * Single-thread manager that hosts eventHandler. pause stops it and resumeMap restarts it.
     */
    private com.fenvovel.framework.thread.ThreadManager workerThread;

    // viewportState holds the origin and scroll offsets; the inherited viewport gets a copy of it on
    // every paint.
    private Viewport viewportState;

    /**
     * When true, clampViewport uses its mirrored formulas, which correct by the size difference
     * between view and region rather than by the edge gap.
     */
    private boolean reversed;

    /**
     * Set once recycle() has queued the decoration slide, so that later calls do not queue another
     * one.
     */
    private boolean slidePending;

    /**
     * Zoom level captured by setFlag just before it changes zoomLevel. It is handed to
     * ZoomAnimation as the animation's start.
     */
    private int startZoom;

    /**
     * While non-null, setCamera tracks how long the view stays on the same first visible tile.
     */
    private Object pendingRequest;

    /**
     * In buffered mode, true paints the layers straight onto the painter. False draws the tile
     * cache and then the scaled offscreen buffer.
     */
    private boolean directPaint = true;

    /**
     * Set by redrawPending. After a complete paint, setCamera calls reset() once more and clears
     * it.
     */
    private boolean redrawRequested;

    /**
     * Base tile layer, created by mapFactory.createMapView with id 1. It stays enabled, whereas
     * the other two layers start disabled.
     */
    private TileLayer tileLayer;

    /**
     * Layer created with id 2. setCamera pulls MapTileLayer tiles from its data source to fill
     * overlayList.
     */
    private ImageLayer routeLayer;

    /**
     * Layer created with id 3, fed by setOverlaySource.
     */
    private FeatureLayer overlayLayer;

    /**
     * Builds the worker threads, the two viewports and the layer stack. The factory must return
     * the TileLayer, ImageLayer and FeatureLayer types, or the casts below throw
     * ClassCastException.
     */
    protected TileMapView(Renderable parent, AccountFeature account, DataFactory dataFactory, ThreadFactory threadFactory,
            ImageFactory imageFactory, DecorationFactory decorationFactory, MapFactory mapFactory, Object config) {
        super(parent, account, dataFactory, threadFactory, imageFactory, decorationFactory, mapFactory, config);
        // Without a thread factory no animation queue or worker exists, so eventHandler and
        // workerThread stay null.
        if (threadFactory != null) {
            workerThread = threadFactory.createManager(1, false, null, (byte) 1);
            workerThread.start();
            // The animation queue runs as a job on the worker, so animations advance off the
            // caller's thread.
            eventHandler = new AnimationQueueThread(this);
            workerThread.addJob(eventHandler);
            // The inherited threadManager gets a second, separate one-thread manager.
            threadManager = threadFactory.createManager(1, false, null, (byte) 1);
            threadManager.start();
        }
        // viewportState holds the authoritative origin and offsets. viewport is the per-paint copy
        // handed to the layers.
        viewportState = mapFactory.createViewport();
        viewport = mapFactory.createViewport();
        // set tile properties
        this.tileSizeExponent = 6;
        // The tile edge is 1 << 6, that is 64 pixels. clampViewport, drawTileCache and the tile
        // cut all rely on this size.
        this.tileSize = 1 << this.tileSizeExponent;
        // TileMath is configured through a static call, so its shift is not held per instance.
        TileMath.setShift(this.tileSizeExponent);
        // setting layers
        tileLayer = (TileLayer) mapFactory.createMapView(1, this);
        attachComponent(tileLayer);
        routeLayer = (ImageLayer) mapFactory.createMapView(2, this);
        routeLayer.setEnabled(false);
        attachComponent(routeLayer);
        overlayLayer = (FeatureLayer) mapFactory.createMapView(3, this);
        overlayLayer.setEnabled(false);
        attachComponent(overlayLayer);
        // The decoration layer is not passed to attachComponent, so the component loops never see
        // it. setCamera styles and paints it separately after the layers.
        decorationLayer = new DecorationOverlay(this);
        decorationLayer.setEnabled(false);
        // Registers this view for the pinch callbacks onDragBegin, onDragMove and onDragEnd.
        gestureHandler.setListener(this);
    }

    /**
     * True only when the view reports busy and interaction is allowed. It gates overlay
     * collection, and the drawing and viewport updates of overlays and listeners.
     */
    private boolean isLayerVisible() {
        return isBusy() && isInteractionAllowed();
    }

    /**
     * Adjusts viewportState to within content boundaries.
     */
    private void clampViewport() {
        // Runs under lock. When setPivot calls it, setPivot already holds lock, and Java monitors
        // allow it to be re-entered.
        synchronized (lock) {
            Viewport state = viewportState;
            // bounds is read as top, left, bottom, right. It is converted to global pixels and
            // then to view-relative map coordinates.
            int clampTop = this.bounds[0];
            int clampLeft = this.bounds[1];
            int clampBottom = this.bounds[2];
            int clampRight = this.bounds[3];
            clampLeft = TileMath.degreesToPixel(clampLeft);
            clampTop = TileMath.mercatorToLatitude(clampTop);
            clampRight = TileMath.degreesToPixel(clampRight);
            clampBottom = TileMath.mercatorToLatitude(clampBottom);
            // the content region (with global pixel coordinates)
            int mapLeft = state.toMapX(clampLeft);
            int mapTop = state.toMapY(clampTop);
            int mapRight = state.toMapX(clampRight);
            int mapBottom = state.toMapY(clampBottom);
            // min and max are used because the coordinate conversion can reverse the order of the
            // edges.
            int regionLeft = Math.min(mapLeft, mapRight);
            int regionTop = Math.min(mapTop, mapBottom);
            int regionRight = Math.max(mapLeft, mapRight);
            int regionBottom = Math.max(mapTop, mapBottom);
            int regionWidth = regionRight - regionLeft;
            int regionHeight = regionBottom - regionTop;
            // the view (with unchanged global pixel coordinates)
            int viewLeft = 0;
            int viewWidth = getViewWidth();
            int viewTop = 0;
            int viewHeight = getViewHeight();
            int viewRight = viewWidth + viewLeft;
            int viewBottom = viewHeight + viewTop;
            int adjustH = 0;
            int adjustV = 0;
            // A region narrower than the view is centred. For example, a view 480 wide and a
            // region spanning 100 to 400 give adjustH = (480 - 300) / 2 - 100 = -10.
            if (viewWidth > regionWidth) { // if screen wider than region
                adjustH = (viewWidth - regionWidth) / 2 - regionLeft;
            } else if (reversed) {
                if (regionLeft > viewLeft) {
                    adjustH = viewWidth - regionWidth;
                } else if (viewRight > regionRight) {
                    adjustH = regionWidth - viewWidth;
                }
            } else {
                // When the region starts at 20, a gap opens on the left, so adjustH = 0 - 20 =
                // -20. When instead the view's right edge 480 passes a region right edge of 450,
                // adjustH = 30.
                if (regionLeft > viewLeft) { // fix the left edge
                    adjustH = viewLeft - regionLeft;
                } else if (viewRight > regionRight) { // fix the right edge
                    adjustH = viewRight - regionRight;
                }
            }
            // The vertical axis follows the same rules as the horizontal one, using heights and
            // the top and bottom edges.
            if (viewHeight > regionHeight) { // if screen taller than region
                adjustV = (viewHeight - regionHeight) / 2 - regionTop;
            } else if (reversed) {
                if (regionTop > viewTop) {
                    adjustV = viewHeight - regionHeight;
                } else if (viewBottom > regionBottom) {
                    adjustV = regionHeight - viewHeight;
                }
            } else {
                if (regionTop > viewTop) { // fix the top edge
                    adjustV = viewTop - regionTop;
                } else if (viewBottom > regionBottom) { // fix the bottom edge
                    adjustV = viewBottom - regionBottom;
                }
            }
            int offsetX = state.getOffsetX();
            int offsetY = state.getOffsetY();
            // isActive reports whether this call had to move the view at all.
            if (adjustH == 0 && adjustV == 0) {
                this.viewportClamped = false;
            } else {
                this.viewportClamped = true;
            }
            // The correction is subtracted from the stored offsets. A zero adjustment leaves them
            // unchanged.
            state.setOffsetX(offsetX - adjustH);
            state.setOffsetY(offsetY - adjustV);
        }
    }

    /**
     * Updates the offscreen buffer for sliding.
     */
    private void refreshOffscreenBuffer() {
        try {
            // render the old tiles
            if (this.offscreenBuffer != null && this.viewportState != null) {
                // A temporary viewport copy carries the old zoom, so viewportState keeps the
                // current one.
                Viewport state = mapFactory.createViewport();
                this.viewportState.copyTo(state);
                state.setOriginX(centerX);
                state.setOriginY(centerY);
                state.setZoom(previousZoom);
                LongArrayList visibleTiles = new LongArrayList(30);
                // loadVisibleTiles also clamps viewportState, not this copy, before it computes
                // the tile keys.
                this.loadVisibleTiles(state, visibleTiles, previousZoom);
                this.offscreenBuffer.erase();
                CanvasPainter g = offscreenGraphics;
                int z = previousZoom;
                try {
                    // getState is used here as the number of attached components.
                    int count = getState();
                    for (int in = 0; in < count; in++) {
                        MapComponent layer = getComponent(in);
                        if (layer.isReady()) {
                            if (layer instanceof MapLayer) {
                                // For each ready MapLayer it is tileLayer that renders and paints,
                                // with false passed to paintTiles, unlike the true used in
                                // drawOverlays.
                                this.tileLayer.render(state, visibleTiles, z);
                                this.tileLayer.paintTiles(g, false);
                            }
                        }
                    }
                } catch (Throwable t) {
                }
            }
            // Releases every held tile image from an earlier tile cut, as cancelPendingTiles does.
            Enumeration tiles = this.heldTiles.elements();
            while (tiles.hasMoreElements()) {
                Object tile = tiles.nextElement();
                if (tile instanceof TileImageHolder) {
                    TileImageHolder holder = (TileImageHolder) tile;
                    holder.release();
                }
            }
            this.heldTiles.clear();
        } catch (Exception e) {
        }
        // The content size fields end up equal to the current X and Y offsets.
        this.contentWidth = viewportState.getOffsetX();
        this.contentHeight = viewportState.getOffsetY();
    }

    /**
     * Screen y position of the view's vertical center.
     */
    private int centerPixelX() {
        Viewport state = viewportState;
        getViewWidth();
        // Callers pass this value to TileMath.latitudeToMercator to get the first coordinate of
        // the center.
        return state.toScreenY(getViewHeight() / 2);
    }

    /**
     * Screen x position of the view's horizontal center.
     */
    private int centerPixelY() {
        Viewport state = viewportState;
        int x = getViewWidth() / 2;
        getViewHeight();
        // Callers pass this value to TileMath.pixelToDegrees to get the second coordinate of the
        // center.
        return state.toScreenX(x);
    }

    /**
     * Moves the center to the current view center when the view is offset.
     */
    private void recordCenter() {
        // Skipped when both offsets are zero. Otherwise setCenter moves the origin to the current
        // view center and zeroes the offsets. For example, an X offset of 64 moves the origin by
        // that much and leaves offset 0.
        if ((viewportState.getOffsetX() != 0) || (viewportState.getOffsetY() != 0)) {
            int mapX = TileMath.latitudeToMercator(this.centerPixelX());
            int mapY = TileMath.pixelToDegrees(this.centerPixelY());
            setCenter(mapX, mapY);
        }
    }

    // dragging related
    private int firstPointerX, firstPointerY;

    private int secondPointerX, secondPointerY;

    private int lastPointerX, lastPointerY;

    /**
     * Time passed with the first pointer's down event. Fling speed is measured from it.
     */
    private long gestureStartTime;

    private boolean firstPointerDown;

    private boolean secondPointerDown;

    /**
     * View offsets at the start of the gesture, read through getCenterY and getTilt, which return
     * the X and Y offsets.
     */
    private int scrollStartX;

    private int scrollStartY;

    /**
     * Distance in pixels, set by property 20. A lift within this distance of the down point on
     * both axes counts as a tap and starts no fling.
     */
    private int scrollSlop = 30;

    private boolean isInteractionAllowed() {
        // True whenever the view is enabled. Otherwise it is true only while the view is not busy.
        return enabled ? true : !busy;
    }

    // property fields
    private int maxFlingSpeed = 1000;

    // input fields
    private long stalledKey = 0;

    private long stalledSince = 0;

    /**
     * Reused for every paint, so tile keys are not reallocated each frame.
     */
    private LongArrayList visibleTiles = new LongArrayList(50);

    // objects used for rendering
    private TileKeyCalculator tileRenderer = new TileKeyCalculator();

    /**
     * Filled during each paint with the MapTileLayer tiles found for the visible keys. It is
     * emptied at the start and at the end of a completed paint.
     */
    private Vector overlayList = new Vector(128);

    /**
     * Last fling started by onPointerUp. The next pointer down cancels it.
     */
    private MapCallback pendingAnimation;

    @Override
    public final BitmapImage newImageBuffer() {
        if (this.renderMode != -1) {
            // The icon is decoded once and reused, and it is rebuilt only when missing or
            // recycled. With iconId -1 the current image is returned unchanged.
            if ((image == null || image.isRecycled())) {
                this.image = this.imageFactory.createFromObject(
                        ComponentRegistry.getInstance().getComponent(this.renderMode).getCanvas());
            }
        }
        return this.image;
    }

    /**
     * Repaints the view, and once more right after a paint in progress.
     */
    private void redrawPending() {
        this.redrawRequested = true;
        reset();
    }

    /**
     * The tile shift changed (BaseMapView updated tileSize and TileMath): images held at the old
     * size are dropped and the view is repainted.
     */
    @Override
    protected final void onZoomChanged(int shift) {
        this.cancelPendingTiles();
        reset();
    }

    /**
     * Later calls to onDragBegin and onDragMove overwrite this value.
     */
    public final void setZoomScale(float tileScale) {
        this.zoomScale = tileScale;
    }

    @Override
    public final void setZoom(int zoomLevel) {
        this.setFlag(zoomLevel, true);
    }

    @Override
    public final void setCenter(int lat, int lng) {
        synchronized (lock) {
            Viewport state = viewportState;
            // The old center's map position, together with the new one, gives the shift added to
            // contentWidth and contentHeight.
            int sdx = state.toMapX(centerX);
            int sdy = state.toMapY(centerY);
            this.centerX = TileMath.degreesToPixel(lng);
            this.centerY = TileMath.mercatorToLatitude(lat);
            int ddx = state.toMapX(centerX);
            int ddy = state.toMapY(centerY);
            contentWidth = (ddx - sdx) + contentWidth;
            contentHeight += (ddy - sdy);
            // Pending offsets are folded into the content size, and the origin then takes over the
            // new center with the offsets zeroed.
            contentWidth += state.getOffsetX();
            contentHeight += state.getOffsetY();
            state.setOriginX(centerX);
            state.setOriginY(centerY);
            state.setOffsetX(0);
            state.setOffsetY(0);
        }
    }

    @Override
    public final void onPointerMove(int firstX, int firstY, int secondX, int secondY) {
        // Through removeLayer, queued animations matching mask 1 are cancelled as soon as a
        // pointer moves.
        removeLayer(1);
        if (this.twoPointerActive) {
            // The pinch only updates while both pointers are still down.
            if (this.firstPointerDown && this.secondPointerDown) {
                this.gestureHandler.panning(firstX, firstY, secondX, secondY);
            }
        } else {
            markBusy();
            lastTime = System.currentTimeMillis();

            // A decoration picked up in onPointerDown follows the finger instead of the map
            // scrolling.
            if (this.decorationLayer.getDecoration() != null) {
                this.decorationLayer.setOrigin(firstX, firstY);
            } else {
                if (isEnabled() && this.panGesture.isEnabled()) {
                    // The new offset is the starting offset minus the finger's travel. For
                    // example, a start offset of 100 and a finger moved from 200 to 230 give 70,
                    // which setPivot then clamps.
                    this.setPivot(scrollStartX - (firstX - lastPointerX), scrollStartY - (firstY - lastPointerY));
                    mapView.invalidateAll();
                }
            }
        }
    }

    @Override
    public final void onPointerDown(int deltaX, int deltaY, int xDelta, int yDelta, long time) {
        // pointer 1
        // mark first pointer coordinates
        if (deltaX >= 0 && deltaY >= 0 && !this.firstPointerDown) {
            this.firstPointerX = deltaX;
            this.lastPointerX = deltaX;
            this.firstPointerY = deltaY;
            this.lastPointerY = deltaY;
            this.gestureStartTime = time;
            this.firstPointerDown = true;
        }
        // pointer 2
        // mark second pointer coordinates (if any)
        if (xDelta >= 0 && yDelta >= 0 && !this.secondPointerDown) {
            this.secondPointerX = xDelta;
            this.secondPointerY = yDelta;
            this.secondPointerDown = true;
        }
        // initialize pinch zooming
        if (this.firstPointerDown && this.secondPointerDown && this.zoomGesture.isEnabled()) {
            this.twoPointerActive = true;
            this.gestureHandler.reset();
            this.gestureHandler.start(this.firstPointerX, this.firstPointerY, this.secondPointerX, this.secondPointerY);
        }
        // cancel any pending flings
        if (this.pendingAnimation != null) {
            this.eventHandler.cancelFor(this.pendingAnimation);
        }
        // record the offsets at gesture start
        this.scrollStartX = getCenterY();
        this.scrollStartY = getTilt();
        this.lastTime = System.currentTimeMillis();
        // Hit-tests decorations at the first pointer's position. During a two-finger press, a miss
        // keeps the current decoration.
        if (this.decorationLayer.isReady()) {
            Decoration comp = this.decorationLayer.findDecoration(deltaX, deltaY);
            if (comp instanceof PositionedDecoration) {
                this.decorationLayer.setDecoration((PositionedDecoration) comp);
                this.decorationLayer.setSize(deltaX, deltaY);
            } else if (!this.firstPointerDown || !this.secondPointerDown) {
                this.decorationLayer.setDecoration((PositionedDecoration) null);
            }
        } else {
            this.decorationLayer.setDecoration((PositionedDecoration) null);
        }
        // Requests a repaint so the new touch state shows at once.
        reset();
    }

    @Override
    public final void onPointerUp(int x1, int y1, int x2, int y2, long ctime, boolean stop) {
        // The pinch state is captured before the flags below change, so a pinch ended by this
        // event can still be stopped.
        boolean pinch1 = this.firstPointerDown && this.secondPointerDown;
        if (x1 >= 0 && y1 >= 0) {
            this.firstPointerDown = false;
        }
        if (x2 >= 0 && y2 >= 0) {
            this.secondPointerDown = false;
        }
        if (this.twoPointerActive && pinch1) {
            this.gestureHandler.stop();
        }
        // Captured before stop clears it, so a lift that ends a pinch never turns into a fling.
        boolean pinch2 = this.twoPointerActive;
        if (stop) {
            this.firstPointerDown = false;
            this.secondPointerDown = false;
            this.twoPointerActive = false;
        }
        // Dropping a decoration stores the lift position on the decoration layer and repaints.
        if (this.decorationLayer.getDecoration() != null) {
            this.lastTime = System.currentTimeMillis();
            this.decorationLayer.setPadding(x1, y1);
            this.redrawPending();
        } else if (!isEnabled()) {
            this.redrawPending();
        } else {
            // No fling happens for a tap within scrollSlop, while either pointer remains down, or
            // after a pinch.
            if ((Math.abs(x1 - lastPointerX) <= scrollSlop && Math.abs(y1 - lastPointerY) <= scrollSlop)
                    || this.firstPointerDown || this.secondPointerDown || pinch2) {
                this.redrawPending();
            } else {
                // Sets the final scroll position before measuring how far the view actually moved,
                // after clamping.
                this.setPivot(scrollStartX - (x1 - lastPointerX), scrollStartY - (y1 - lastPointerY));
                mapView.invalidateAll();
                long gestureTime = ctime - this.gestureStartTime;
                int dx = getCenterY() - this.scrollStartX;
                int dy = getTilt() - this.scrollStartY;
                // Speed is the distance moved divided by the gesture's seconds. For example, dx
                // 300 and dy 400 over 250 ms give 500 / 0.25 = 2000 px/s. A gestureTime of 0 makes
                // the speed infinite.
                float speed = ((float) Math.sqrt(dx * dx + dy * dy)) / (gestureTime / 1000.0F);
                // The speed is capped at maxFlingSpeed, so the example above gives 1000 ms. The
                // division and multiplication by 1000 cancel, so the time in milliseconds equals
                // the capped speed.
                long flingTime =
                        (long) ((speed > this.maxFlingSpeed ? this.maxFlingSpeed : speed) / 1000.0F * 1000.0F);
                this.pendingAnimation =
                        new FlingAnimation(this, dx, dy, gestureTime, this.maxFlingSpeed);
                // One frame every 20 ms, so a 1000 ms fling gets 50 frames.
                this.animateTo(pendingAnimation, (int) (flingTime / 20L), flingTime, false);
            }
        }
    }

    @Override
    public final void setCenterAndListen(int mapX, int mapY, int zoomLevel, MapLifecycle observer) {
        animateToPoint(mapX, mapY, zoomLevel, 600L, observer);
    }

    /**
     * Pans to the given point, or only zooms when already centered there.
     */
    private void animateToPoint(int mapX, int mapY, int zoomLevel, long milis, MapLifecycle listener) {
        // The current center in map coordinates, derived from the screen center so that pending
        // offsets are included.
        int dx = TileMath.latitudeToMercator(this.centerPixelX());
        int dy = TileMath.pixelToDegrees(this.centerPixelY());
        if (dx != mapX || dy != mapY) {
            this.removeLayer(1);
            // The frame count is the duration divided by 20 ms, so 600 ms gives 30 frames.
            int duration = (int) milis / 20;
            PanAnimation animation =
                    new PanAnimation(listener, this, dx, dy, mapX, mapY, this.getZoomLevel(), zoomLevel);
            this.animateTo(animation, duration, milis, false);
        } else {
            // Already centred there: only the zoom animates, and only if the level differs.
            if (this.getZoomLevel() != zoomLevel) {
                this.setFlag(zoomLevel, true);
            }
        }
    }

    /**
     * Draws the cached tile image, or a placeholder, for every visible tile.
     */
    private void drawTileCache(CanvasPainter g, Viewport viewport, LongArrayList visibleTiles, int dz) {
        int b = g.getColor();
        g.setColor(-1);
        try {
            long firstKey = visibleTiles.get(0);
            int tfirstX = TileMath.extractX(firstKey);
            int tfirstY = TileMath.extractY(firstKey);
            // The first tile's index is shifted by the zoom to get its global pixel position,
            // which is then converted to view coordinates.
            int bfirstX = TileMath.shiftLeftByLevel(tfirstX, dz);
            int bfirstY = TileMath.shiftLeftByLevel(tfirstY, dz);
            int wfirstX = viewport.toMapX(bfirstY);
            int wfirstY = viewport.toMapY(bfirstX);
            for (int i = 0; i < visibleTiles.size(); i++) {
                long key = visibleTiles.get(i);
                int kfirstX = TileMath.extractX(key);
                int kfirstY = TileMath.extractY(key);
                // Each tile is offset from the first by its index difference times tileSize. A
                // difference of 2 gives 128 pixels at the 64-pixel tile size.
                int mapdx = (kfirstY - tfirstY) * tileSize;
                int mapdy = (kfirstX - tfirstX) * tileSize;
                int wx = mapdx + wfirstX;
                int wy = mapdy + wfirstY;
                if (this.newImageBuffer() != null && newImageBuffer().getBitmap() != null) {
                    g.drawImageAligned(newImageBuffer(), wx, wy, 20);
                } else {
                    // Without an image, the tile is filled with the view color forced opaque,
                    // outlined in gray, and labelled at its center.
                    g.setColor(0xFF000000 | getColor());
                    g.fillRect(wx, wy, tileSize, tileSize);
                    g.setColor(0xFF808080);
                    g.strokeRect(wx, wy, tileSize, tileSize);
                    g.setColor(0xFFA0A0A0);
                    g.drawText("Loading", wx + (tileSize / 2), wy + (tileSize / 2), 17);
                }
            }
        } catch (Throwable t) {
            // failed to render from cache
            return;
        } finally {
            g.setColor(b);
        }
    }

    /**
     * Render overlay data.
     *
     * @param viewport2 the viewport to render with
     */
    private void drawOverlays(CanvasPainter g, Viewport viewport, Vector overlays) {
        try {
            // render layers
            for (int i = 0; i < getState(); i++) {
                // Rendering is checked for release before each layer. The first pass returns and
                // the second breaks, and both leave the rest undrawn.
                if (released) { // interrupt rendering when requested
                    return;
                }

                MapComponent layer = getComponent(i);
                if (layer.isReady()) {
                    if (layer instanceof MapOverlay) {
                        if (isLayerVisible()) { // if active
                            ((MapOverlay) layer).drawOverlay(g, viewport, overlays);
                        }
                    } else if (layer instanceof MapOverlayListener) {
                        if (isLayerVisible()) { // if active
                            ((MapOverlayListener) layer).setView(g, viewport, false);
                        }
                    } else if (layer instanceof MapController) {
                        ((MapController) layer).setView(g, viewport, false);
                    } else if (layer instanceof MapLayer) {
                        // Ready MapLayers paint through tileLayer, with true passed to paintTiles.
                        this.tileLayer.paintTiles(g, true);
                    }
                }
            }

            for (int i = 0; i < getState(); i++) {
                if (released) {
                    break;
                }
                MapComponent layer = getComponent(i);
                if (layer.isReady()) {
                    if (layer instanceof MapOverlayListener) {
                        if (isLayerVisible()) { // if active
                            ((MapOverlayListener) layer).setView(g, viewport, true);
                        }
                    } else if (layer instanceof MapController) {
                        ((MapController) layer).setView(g, viewport, true);
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    private void loadVisibleTiles(Viewport viewport, LongArrayList visibleTiles, int dz) {
        // Clamping changes viewportState, not the viewport passed in, which setCamera has already
        // copied.
        this.clampViewport();
        TileKeyCalculator renderer = this.tileRenderer;
        // The reused list is cleared before the calculator writes the new keys into it.
        visibleTiles.clear();
        renderer.computeTileKeys(viewport, dz);
        this.tileRenderer.writeVisibleKeys(visibleTiles);
    }

    private void cancelPendingTiles() {
        // Releases every TileImageHolder in heldTiles and empties the table. A null table is
        // skipped. Zoom changes, start() and each new tile cut call this.
        if (heldTiles != null) {
            Enumeration keys = heldTiles.elements();
            while (keys.hasMoreElements()) {
                Object hashKey = keys.nextElement();
                if (hashKey instanceof TileImageHolder) {
                    TileImageHolder holder = (TileImageHolder) hashKey;
                    holder.release();
                }
            }
            heldTiles.clear();
        }
    }

    /**
     * Renders the map into the given painter.
     */
    @Override
    public final void setCamera(final CanvasPainter g) {
        System.currentTimeMillis();
        final int clipWidth = getViewWidth();
        final int clipHeight = getViewHeight();
        g.translate(0, 0);
        // Clipping to the view keeps layers from drawing outside it.
        g.clipRect(0, 0, clipWidth, clipHeight);

        if (this.bufferEnabled) {
            // double-buffer puts paint operation into the offscreen buffer
            synchronized (lock) {
                int perceivedRequiredWidth = getViewWidth();
                int perceivedRequiredHeight = getViewHeight();
                // Allocates the buffer when there is none, or when its bitmap has been released.
                if (this.offscreenBuffer == null || this.offscreenBuffer.getBitmap() == null) {
                    try {
                        this.offscreenBuffer = this.imageFactory.create(perceivedRequiredWidth,
                                perceivedRequiredHeight, 1);
                    } catch (OutOfMemoryError e) {
                        this.stop();
                        System.gc();
                        GeoMath.sleepBriefly(100L);
                        try {
                            this.offscreenBuffer =
                                    this.imageFactory.create(perceivedRequiredWidth, perceivedRequiredHeight, 1);
                        } catch (OutOfMemoryError e2) {
                        }
                    }
                    this.offscreenGraphics = this.offscreenBuffer != null ? g.wrapBitmap(this.offscreenBuffer) : null;
                }

                int viewportWidth =
                        this.offscreenBuffer != null ? this.offscreenBuffer.getWidth() : perceivedRequiredWidth;
                int viewportHeight =
                        this.offscreenBuffer != null ? this.offscreenBuffer.getHeight() : perceivedRequiredHeight;

                // reallocate if necessary
                if (perceivedRequiredWidth != viewportWidth || perceivedRequiredHeight != viewportHeight) {
                    if (this.offscreenBuffer != null) {
                        this.offscreenBuffer.recycle();
                        this.offscreenGraphics = null;
                        this.offscreenBuffer = null;
                        if (gcEnabled) {
                            System.gc();
                        }
                    }
                    try {
                        this.offscreenBuffer =
                                this.imageFactory.create(perceivedRequiredWidth, perceivedRequiredHeight, 1);
                    } catch (OutOfMemoryError e) {
                        this.stop();
                        System.gc();
                        GeoMath.sleepBriefly(100L);
                        try {
                            this.offscreenBuffer =
                                    this.imageFactory.create(perceivedRequiredWidth, perceivedRequiredHeight, 1);
                        } catch (OutOfMemoryError e2) {
                        }
                    }
                    this.offscreenGraphics = this.offscreenBuffer != null ? g.wrapBitmap(this.offscreenBuffer) : null;
                }
            }
        }
        final boolean negotiatedBuffering = this.bufferEnabled;
        // Rebuilds viewportState from the current size, center and zoom before copying it, so
        // every layer sees the same values for this frame.
        viewportState.setWidth(clipWidth);
        viewportState.setHeight(clipHeight);
        viewportState.setOriginX(centerX);
        viewportState.setOriginY(centerY);
        viewportState.setDensity(0);
        viewportState.setZoom(zoomLevel);
        viewportState.copyTo(this.viewport);
        Viewport view = this.viewport;
        this.loadVisibleTiles(view, this.visibleTiles, zoomLevel);
        this.overlayList.removeAllElements();
        // Overlays are collected only while the view is busy and interaction is allowed.
        if (this.isLayerVisible()) {
            LongArrayList tiles = this.visibleTiles;
            Vector overlays = this.overlayList;
            // collect the overlay objects
            int count = tiles.size();
            boolean cacheMiss = true;
            int tileCount = 0;
            for (int index = 0; index < count; index++) {
                long code = tiles.get(index);
                MapTile tile =
                        this.routeLayer.dataSource.getTileListener().getTile(code);
                // The instanceof test excludes null, so any tile found sets cacheMiss to false.
                // cacheMiss stays true only when no MapTileLayer is found.
                if (tile != null && tile instanceof MapTileLayer) {
                    MapTile objectMap = (MapTileLayer) tile;
                    overlays.addElement(objectMap);
                    if (this.pendingRequest != null) {
                        cacheMiss &= (objectMap == null);
                        if (objectMap != null && objectMap.getData() == null) {
                            tileCount++;
                        }
                    }
                }
            }
            // A new first visible key restarts the timer. On the same key, tracking resets when
            // every visible tile lacks data, or after 20000 ms with no tile found.
            if (this.pendingRequest != null) {
                long key = tiles.get(0);
                if (this.stalledKey != key) {
                    this.stalledKey = key;
                    this.stalledSince = System.currentTimeMillis();
                } else {
                    if (tileCount == count
                            || (cacheMiss && (System.currentTimeMillis() - this.stalledSince) > 20000L)) {
                        this.stalledKey = 0L;
                        this.stalledSince = 0L;
                    }
                }
            }
        }

        // split the offscreen buffer into cached tile images
        if (this.tileCacheDirty) {
            try {
                if (this.offscreenBuffer != null) {
                    // Columns are the view width in tiles plus one, plus another for a partial
                    // tile. For example, 480 / 64 = 7 with remainder 32 gives 9, and 448 gives 8.
                    int cols = (getViewWidth() / tileSize) + 1;
                    if (getViewWidth() % tileSize != 0) {
                        cols++;
                    }
                    int rows = (getViewHeight() / tileSize) + 1;
                    if (getViewHeight() % tileSize != 0) {
                        rows++;
                    }
                    // Old holders are released before the new cut replaces them.
                    this.cancelPendingTiles();
                    BitmapImage backBuffer = null;
                    try {
                        backBuffer =
                                (this.overlaysEnabled) ? this.imageFactory.create(tileSize * cols, tileSize * rows, 1)
                                        : null;
                    } catch (OutOfMemoryError e) {
                        this.stop();
                        System.gc();
                        GeoMath.sleepBriefly(100L);
                        backBuffer = null;
                        try {
                            backBuffer = this.imageFactory.create(tileSize * cols, tileSize * rows, 1);
                        } catch (OutOfMemoryError e2) {
                        }
                    }

                    if (backBuffer != null && this.offscreenGraphics != null) {
                        CanvasPainter gg = this.offscreenGraphics.wrapBitmap(backBuffer);
                        // The view origin's screen position, shifted right by the zoom, gives the
                        // first tile's indices. Shifting back gives that tile's exact pixel start.
                        int originX = view.toScreenX(0);
                        int originY = view.toScreenY(0);
                        int firstTileX = TileMath.shiftRightByLevel(originY, zoomLevel);
                        int firstTileY = TileMath.shiftRightByLevel(originX, zoomLevel);
                        int originOffsetX = TileMath.shiftLeftByLevel(firstTileY, zoomLevel);
                        int originOffsetY = TileMath.shiftLeftByLevel(firstTileX, zoomLevel);

                        // Translates so the buffer lands aligned to the tile grid inside the back
                        // buffer.
                        gg.translate((originX - originOffsetX) >> zoomLevel, (originY
                                - originOffsetY) >> zoomLevel);
                        gg.drawScaledBitmap(this.offscreenBuffer, 0, 0, tileScale, tileScale);
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < cols; col++) {
                                // Every holder shares the same back buffer and records its own
                                // pixel offset inside it, one entry per grid cell.
                                Long key =
                                        new Long(TileMath.packTileKey((long) (firstTileX + row),
                                                (long) (firstTileY + col), zoomLevel));
                                TileImageHolder hold = new TileImageHolder(this);
                                hold.image = backBuffer;
                                hold.tileX = tileSize * col;
                                hold.tileY = tileSize * row;
                                this.heldTiles.put(key, hold);
                            }
                        }
                        // clear temporary buffer
                        this.offscreenBuffer.recycle();
                        this.offscreenBuffer = null;
                        this.offscreenGraphics = null;
                    }
                }
            } catch (Exception e) {
            }
            // Cleared even when the cut failed or was skipped, so a cut is tried only once per
            // request.
            this.tileCacheDirty = false;
        }

        // update layers; stop without painting when cancelled
        int layerCount = this.getState();
        boolean cancelled = false;
        for (int index = 0; index < layerCount; index++) {
            // A release during the layer updates skips all painting, although the clip is still
            // restored below.
            if (this.released) { // interrupt rendering when requested
                cancelled = true;
                break;
            }
            MapComponent layer = getComponent(index);
            if (layer.isReady()) {
                if (layer instanceof MapLayer) {
                    MapLayer tiles = (MapLayer) layer;
                    tiles.render(view, this.visibleTiles, zoomLevel);
                } else if (layer instanceof MapOverlayListener) {
                    if (this.isLayerVisible()) { // if active
                        ((MapOverlayListener) layer).onViewportChanged(view, this.visibleTiles);
                    }
                } else if (layer instanceof MapController) {
                    ((MapController) layer).setStyle(view);
                }
            }
        }

        if (!cancelled) {
            this.decorationLayer.setStyle(view);
            // Without buffering, the layers paint directly every frame.
            if (!negotiatedBuffering) { // direct paints straight in
                this.drawOverlays(g, view, this.overlayList);
            } else {
                // directPaint is true outside a pan. Even then, a pending zoom change still
                // refreshes the buffer before the layers paint.
                if (this.directPaint) {
                    if (this.zoomChanged) {
                        this.refreshOffscreenBuffer();
                        this.zoomChanged = false;
                    }
                    this.drawOverlays(g, view, this.overlayList);
                } else {
                    // During a pan, the cached tiles are drawn first and the offscreen buffer is
                    // drawn over them at zoomScale.
                    this.drawTileCache(g, view, this.visibleTiles, zoomLevel);

                    if (this.zoomChanged) {
                        this.refreshOffscreenBuffer();
                        this.zoomChanged = false;
                    }

                    if (this.offscreenBuffer != null) {
                        g.drawScaledBitmap(offscreenBuffer, 0, 0, zoomScale, zoomScale);
                    }
                }
            }
            // The decoration layer paints last, above all layers.
            if (this.decorationLayer.isReady()) {
                this.decorationLayer.setView(g, view, true);
            }

            // A redraw requested during this paint triggers one more reset after it completes.
            if (this.redrawRequested) {
                this.reset();
                this.redrawRequested = false;
            }
            this.overlayList.removeAllElements();
        }
        g.restore(); // restores real origin
        g.translate(0, 0);
        System.currentTimeMillis();
    }

    public final void setTileSource(final MapDataSource dataSource) {
        // Assigning the source is followed by rebuilding the loaders for every layer that has a
        // source.
        this.tileLayer.dataSource = dataSource;
        // refreshDataSources takes each layer's tile type from its loader; the value passed is unused.
        this.refreshDataSources(dataSource.getSource().getLevel());
    }

    @Override
    public final ObjectCache getObjectCache() {
        // Returns null when no tile source has been set.
        final MapDataSource source = this.tileLayer.dataSource;
        return source == null ? null : source.getTileListener().getCache();
    }

    public final void setOverlaySource(final MapDataSource overlays, final MapDataSource optional) {
        // Only the first argument is stored.
        this.overlayLayer.dataSource = overlays;
    }

    @Override
    public final boolean isActive() {
        return this.viewportClamped;
    }

    @Override
    public final void onDragBegin() {
        this.previousZoom = this.zoomLevel;
        this.zoomScale = 1.0F;
        this.zoomChanged = true;
        this.setLocked(false);
        this.reset();
    }

    @Override
    public final int getZoom() {
        return TileMath.latitudeToMercator(this.centerPixelX());
    }

    @Override
    public final void setPivot(int offX, int offY) {
        synchronized (lock) {
            this.viewportState.setOffsetX(offX);
            this.viewportState.setOffsetY(offY);
            this.clampViewport();
        }
    }

    @Override
    public final void setAnchor(int mapX, int mapY, int zoomLevel) {
        this.animateToPoint(mapX, mapY, zoomLevel, 600L, null);
    }

    /**
     * Called by PanAnimation: while a pan runs the view is drawn from the tile cache path, and the
     * layers are painted straight onto the painter again once the pan has finished.
     */
    final void setPanFinished(final boolean finished) {
        this.directPaint = finished;
    }

    public final void setRouteSource(final MapDataSource routeSource) {
        // Only the source is stored here. Loaders are rebuilt for it only by a later
        // setTileSource.
        this.routeLayer.dataSource = routeSource;
    }

    @Override
    public final int getRotation() {
        return TileMath.pixelToDegrees(centerPixelY());
    }

    @Override
    public final int[] getPointAt(final int screenX, final int screenY) {
        int dx = screenX;
        int dy = screenY;
        int clipX = getViewWidth() / 2;
        int clipY = getViewHeight() / 2;
        // The point is taken relative to the view center, then scaled up by 2 to the zoomLevel.
        // For example, at zoomLevel 2, a point 10 pixels right of center becomes 40 map pixels.
        dx = dx - clipX;
        dy = dy - clipY;
        dx = dx << zoomLevel;
        dy = dy << zoomLevel;
        // The scaled vertical distance is added to centerPixelX and the horizontal distance to
        // centerPixelY, matching how those helpers feed TileMath.
        dy = this.centerPixelX() + dy;
        dx = this.centerPixelY() + dx;
        int mapX = TileMath.latitudeToMercator(dy);
        int mapY = TileMath.pixelToDegrees(dx);
        return (new int[] { mapX, mapY });
    }

    @Override
    public final void removeLayer(final int layerId) {
        this.eventHandler.cancelByMask(1);
    }

    /**
     * For each layer with a source, installs a fresh loader from mapFactory. Its type is the
     * current viewport's limit, or a fixed default when the source has no viewport yet.
     */
    private void refreshDataSources(int type) {
        if (this.tileLayer.dataSource != null) {
            MapDataSource source = this.tileLayer.dataSource;
            int tileType = source.getViewport() == null ? 1260 : source.getViewport().getLimit();
            source.setViewport(mapFactory.createTileLoader(this, tileType));
        }
        if (this.routeLayer.dataSource != null) {
            MapDataSource source = this.routeLayer.dataSource;
            int vecType = source.getViewport() == null ? 1261 : source.getViewport().getLimit();
            source.setViewport(mapFactory.createTileLoader(this, vecType));
        }
        if (this.overlayLayer.dataSource != null) {
            MapDataSource source = this.overlayLayer.dataSource;
            int overlayType = source.getViewport() == null ? 1243 : source.getViewport().getLimit();
            source.setViewport(mapFactory.createTileLoader(this, overlayType));
        }
    }

    @Override
    public final void setFlag(final int newZoom, final boolean blurred) {
        if (newZoom >= 0 && newZoom <= this.maxDepth) {
            synchronized (lock) {
                if (zoomLevel != newZoom) {
                    // With blurred set, the old level is kept so a buffered paint can show the old
                    // tiles while the zoom animates.
                    if (blurred) {
                        this.zoomChanged = true;
                        this.previousZoom = zoomLevel;
                    }
                    this.startZoom = zoomLevel;
                    // The offsets are folded into the center before zoomLevel changes, so the view
                    // stays on the same spot.
                    recordCenter();
                    zoomLevel = newZoom;
                    if (blurred) {
                        // The animation runs 10 frames over 400 ms, and it is queued while lock is
                        // held.
                        int duration = 10;
                        ZoomAnimation animation = new ZoomAnimation(this, startZoom, newZoom);
                        this.animateTo(animation, duration, 400L, true);
                        this.reset();
                    } else {
                        this.reset();
                    }
                }
            }
        }
    }

    @Override
    public final void setProperty(int propertyId, Object value) {
        super.setProperty(propertyId, value);
        switch (propertyId) {
            case 1:
                try {
                    // Property 1 sets the tile size of the base layer's tile listener.
                    Integer arg = (Integer) value;
                    this.tileLayer.dataSource.getTileListener().setTileSize(arg.intValue());
                } catch (Throwable t) {
                }
                break;
            case 2:
                try {
                    Integer arg = (Integer) value;
                    this.tileLayer.setCacheSize(arg.intValue());
                } catch (Throwable t) {
                }
                break;
            case 7:
                try {
                    // Takes effect at the next paint. Switching it on allocates the buffer there.
                    this.bufferEnabled = (Boolean) value;
                } catch (Throwable t) {
                }
                break;
            case 9:
                try {
                    this.overlaysEnabled = (Boolean) value;
                } catch (Throwable t) {
                }
                break;
            case 11:
                try {
                    Integer arg = (Integer) value;
                    this.tileLayer.dataSource.getTileListener().setDepth(arg.intValue());
                } catch (Throwable t) {
                }
                break;
            case 13:
                try {
                    Integer arg = (Integer) value;
                    this.routeLayer.cacheSize = arg;
                } catch (Throwable t) {
                }
                break;
            case 19:
                try {
                    ((Boolean) value).booleanValue();
                } catch (Throwable t) {
                }
                break;
            case 20:
                try {
                    this.scrollSlop = (Integer) value;
                } catch (Throwable t) {
                }
                break;
            case 23:
                try {
                    ((TileDataCache) this.tileLayer.dataSource.getTileListener()).compressed = (Boolean) value;
                } catch (Throwable t) {
                }
                break;
            case 24:
                try {
                    ((TileDataCache) this.tileLayer.dataSource.getTileListener()).setMaxSize(((Integer) value)
                            .intValue() * 1024);
                } catch (Throwable t) {
                }
                break;
            case 25:
                try {
                    ((TileDataCache) this.tileLayer.dataSource.getTileListener()).setLastUpdate(((Long) value)
                            .longValue());
                } catch (Throwable t) {
                }
                break;
            case 26:
                try {
                    ((TileDataCache) this.tileLayer.dataSource.getTileListener()).setCacheType(((Integer) value)
                            .intValue());
                } catch (Throwable t) {
                }
                break;
            case 27:
                try {
                    ((TileDataCache) this.tileLayer.dataSource.getTileListener()).depth = (Integer) value;
                } catch (Throwable t) {
                }
                break;
            case 28:
                try {
                    ((TileDataCache) this.tileLayer.dataSource.getTileListener()).syncEnabled = (Boolean) value;
                } catch (Throwable t) {
                }
                break;
            case 30:
                try {
                    Integer arg = (Integer) value;
                    this.routeLayer.dataSource.getTileListener().setTileSize(arg.intValue());
                } catch (Throwable t) {
                }
                break;
            case 33:
                try {
                    Integer arg = (Integer) value;
                    this.overlayLayer.dataSource.getTileListener().setTileSize(arg.intValue());
                } catch (Throwable t) {
                }
                break;
            case 34:
                try {
                    this.maxFlingSpeed = (Integer) value;
                } catch (Throwable t) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void animateTo(final MapCallback itemCallback, final int frameCount, final long frameDelay,
            final boolean locked) {
        this.eventHandler.enqueue(itemCallback, frameCount, frameDelay, locked);
    }

    @Override
    public final void onDragEnd(int horzScale, int vertScale) {
        // The pinch ratio is computed in float, so a vertScale of 0 yields infinity or NaN rather
        // than an exception. That case is rejected just below.
        float tileScale = (float) horzScale / vertScale;

        // A zero or tiny ratio just locks the view without changing the zoom.
        if (vertScale == 0 || tileScale < 0.01F) {
            this.setLocked(true);
        } else {
            int dz = 0;
            // Whole zoom steps are counted by halving or doubling until the ratio crosses 1. For
            // example, 2.5 becomes 1.25 and then 0.625, giving dz = -2. A ratio of 0.3 becomes 0.6
            // and then 1.2, giving dz = +2. Ratios between 0.8 and 1.3 give 0.
            if (tileScale > 1.3F) {
                for (float t = tileScale; t > 1.0F; t = t / 2) {
                    dz--;
                }
            } else if (tileScale < 0.8F) {
                for (float t = tileScale; t < 1.0F; t = t * 2) {
                    dz++;
                }
            }
            int newZoom = zoomLevel + dz;
            // The new level is kept within 0 to maxDepth, and dz is recomputed to the step
            // actually taken.
            if (newZoom < 0) {
                newZoom = 0;
                dz = 0 - zoomLevel;
            }
            if (newZoom > this.maxDepth) {
                newZoom = this.maxDepth;
                dz = newZoom - zoomLevel;
            }
            final int duration = 20;
            // The scale the view must reach is 2 to the power -dz. For example, dz = -2 gives 4
            // and dz = +2 gives 0.25.
            float targetScale;
            if (dz > 0) {
                targetScale = 1;
                for (int i = dz; i > 0; i--) {
                    targetScale /= 2;
                }
            } else {
                targetScale = 1;
                for (int i = dz; i < 0; i++) {
                    targetScale *= 2;
                }
            }
            // A pinch already within 0.01 of the target snaps without animation.
            if (Math.abs(tileScale - targetScale) < 0.01F) {
                this.setFlag(newZoom, false);
                this.setLocked(true);
            } else {
                // Otherwise zoomLevel is set directly, not through setFlag. The animation runs
                // from the current ratio to the target over 20 frames in 300 ms.
                this.recordCenter();
                this.previousZoom = zoomLevel;
                zoomLevel = newZoom;
                int wheelDuration = 300;
                ZoomAnimation animation = new ZoomAnimation(this, tileScale, targetScale);
                this.animateTo(animation, duration, wheelDuration, true);
            }
        }
    }

    @Override
    public final int getCenterY() {
        // Returns the horizontal scroll offset. The drag and fling code uses it as the X scroll
        // position.
        return this.viewportState.getOffsetX();
    }

    @Override
    public final void onDragMove(int dx, int dy) {
        // Updates the live pinch scale used by the buffered paint. A zero divisor is ignored.
        if (dy != 0) {
            this.zoomScale = (float) dx / dy;
            this.reset();
        }
    }

    @Override
    public final int getTilt() {
        // Returns the vertical scroll offset, the counterpart of getCenterY.
        return this.viewportState.getOffsetY();
    }

    @Override
    public final MapLayer getOptions() {
        return this.tileLayer;
    }

    @Override
    public final MapOverlay getSettings() {
        return this.routeLayer;
    }

    @Override
    public final MapOverlayListener getStyle() {
        return this.overlayLayer;
    }

    @Override
    public final void pause() {
        super.pause();
        if (this.workerThread != null) {
            this.workerThread.stop();
        }
    }

    @Override
    public final void resumeMap() {
        super.resumeMap();
        // After the restart, stopAll drops the old jobs. A fresh animation queue replaces the
        // previous one, so animations queued earlier are lost.
        if (this.workerThread != null) {
            this.workerThread.start();
            this.workerThread.stopAll();
            this.eventHandler = new AnimationQueueThread(this);
            this.workerThread.addJob(this.eventHandler);
        }
    }

    @Override
    public final void start() {
        synchronized (lock) {
            if (this.offscreenBuffer != null) {
                if (this.getUiPoster() != null) {
                    final Vector list = new Vector();
                    list.addElement(this.offscreenBuffer);
                    this.getUiPoster().post(new ImageRecycler(list));
                } else {
                    this.offscreenBuffer.recycle();
                }
                this.offscreenGraphics = null;
                this.offscreenBuffer = null;
            }
        }
        this.cancelPendingTiles();
    }

    @Override
    public final void stop() {
        this.tileLayer.clearCache();
        this.routeLayer.releaseImages();
        this.start();
    }

    @Override
    public final void recycle() {
        if (!slidePending && !slidePending && this.decorationLayer.isReady()) {
            this.touchPending(8);
            int verticalSize = getViewHeight() - this.decorationLayer.getHeight();
            getViewHeight();
            // slide the decorations off the screen
            DecorationSlider slider = new DecorationSlider(this, decorationLayer, true);
            this.animateTo(slider, ANIMATION_FRAMES, ANIMATION_DURATION, false);
            slidePending = true;
        }
    }

    /** Switch for one kind of touch gesture: while off, onPointerMove/onPointerDown skip it. */
    public static final class Gesture {
        /**
         * Every gesture starts enabled.
         */
        private boolean enabled = true;

        public final void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public final boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Returns the live switch. Disabling it stops one-finger scrolling in onPointerMove.
     */
    public final Gesture getPanGesture() {
        return panGesture;
    }

    /**
     * Returns the live switch. Disabling it stops new pinches from starting in onPointerDown,
     * while a pinch already active continues.
     */
    public final Gesture getZoomGesture() {
        return zoomGesture;
    }
}
