package com.fenvovel.ui.uilite.android.inner;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.sdk.impl.map.TileDataCache;
import com.fenvovel.sdk.impl.map.TileLoader;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.uilite.UiConstants;

import java.lang.reflect.Method;
import java.util.Vector;

public final class MapView extends ImageView implements View.OnTouchListener, com.fenvovel.framework.uilite.android.ComponentView
{
    private com.fenvovel.framework.uilite.Component host;
    /**
     * Ordered list of the decorations last passed to setDecorations; selectNext, selectPrevious,
     * hasNext and hasPrevious step through it by the index of selectedDecoration.
     */
    private Vector decorations;
    private com.fenvovel.sdk.impl.map.TileMapView mapController;
    private com.fenvovel.sdk.impl.map.comm.AbstractCommService tileComm;
    private com.fenvovel.sdk.impl.map.comm.AbstractCommService dataComm;
    private com.fenvovel.sdk.impl.map.comm.AbstractCommService optionalComm;
    private com.fenvovel.sdk.api.map.MapController decorationGroup;
    private com.fenvovel.sdk.api.map.MapController overlayLayer;
    private com.fenvovel.map.decoration.ScrollingTextDecoration infoOverlay;
    private com.fenvovel.sdk.api.map.MapController overlayStack;
    private com.fenvovel.map.decoration.ZoomControlDecoration locationController;
    /**
     * Created lazily by showLocation and null until then, so callers of getLocationMarker can get
     * null before the first showLocation call.
     */
    private com.fenvovel.map.decoration.GpsLocationDecoration locationMarker;
    /**
     * Built in the constructor but added to the top layer only by setDecorations, when a location
     * marker exists and the list is not empty; hideCrosshair and an empty list remove it.
     */
    private com.fenvovel.map.decoration.ToggleDecoration crosshair;
    private com.fenvovel.map.decoration.StepCounterDecoration rangeOverlay;
    /**
     * The single selected decoration; selectDecoration replaces it and deselects the previous one,
     * and a tap on nothing and stopRequests set it to null.
     */
    private com.fenvovel.sdk.framework.map.decoration.Decoration selectedDecoration;
    /**
     * Found by reflection in the constructor; null below API level 5 or when the lookup fails, in
     * which case onTouch reports no second pointer (-1).
     */
    private Method getPointerCountMethod;
    private Method getXMethod;
    private Method getYMethod;
    /**
     * MotionEvent constants read by reflection; they stay 0 without multi-touch, and then the
     * pointer-down and pointer-up branches of onTouch never match, because action 0 is taken by
     * the down branch first.
     */
    private int actionMask;
    private int actionPointerDown;
    private int actionPointerUp;
    private int actionPointerIdShift;
    private boolean hasMultiTouch;
    /**
     * When false, an up event still ends the drag in the controller but is never treated as a tap
     * or a double tap.
     */
    public boolean clickEnabled;
    /**
     * When false, moves are sent with the second pointer as -1, so only the first pointer's
     * position reaches onPointerMove.
     */
    public boolean trackPointers;
    /**
     * Time and position of the last down event; they drive the tap test and the 12-pixel move
     * threshold, and touchDownTime is reset to 0 on every up.
     */
    private long touchDownTime;
    private int touchDownX;
    private int touchDownY;
    /**
     * Time and place of the last single tap, used to spot a second tap; a completed double tap
     * resets lastTapTime to 0, so a third tap starts a new pair.
     */
    private long lastTapTime;
    private int lastTapX;
    private int lastTapY;
    /**
     * Renderer and paint kept across frames by onDraw, both created on the first draw.
     */
    private com.fenvovel.sdk.framework.map.CanvasPainter canvasDrawer;
    private Paint paint;
    private Toolkit overlayFactory;

    /**
     * tileSizeExponent sets the tile edge as a power of two. A value of 6 drops the third channel
     * and selects the small-tile style, 7 and 8 add a property 33 value, and any value other than
     * 6 or 7 uses the large-tile style.
     */
    public MapView(final Context context, final com.fenvovel.framework.uilite.Component host, final int tileSizeExponent, final Toolkit overlayFactory) {
        super(context);
        this.decorations = new Vector();
        this.actionMask = 0;
        this.actionPointerDown = 0;
        this.actionPointerUp = 0;
        this.actionPointerIdShift = 0;
        this.hasMultiTouch = false;
        this.clickEnabled = true;
        this.trackPointers = true;
        // Multi-touch members are looked up reflectively so older API levels still work
        try {
            final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // Multi-touch members appeared in API level 5. hasMultiTouch is set last, so any
            // failed lookup leaves it false even if some methods were already found.
            if (sdkVersion >= 5) {
                this.getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount", new Class[0]);
                this.getXMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
                this.getYMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);
                this.actionMask = MotionEvent.class.getField("ACTION_MASK").getInt(null);
                this.actionPointerDown = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
                this.actionPointerUp = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
                this.actionPointerIdShift = MotionEvent.class.getField("ACTION_POINTER_ID_SHIFT").getInt(null);
                this.hasMultiTouch = true;
            }
        }
        catch (Exception ex) {}
        // The view handles its own touches and takes focus, so that onKeyDown and onKeyUp receive
        // the D-pad and Enter keys.
        this.setOnTouchListener((View.OnTouchListener)this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.host = host;
        this.overlayFactory = overlayFactory;
        // Tile cache sizes depend on the heap available to the application
        final int maxTileCacheSize;
        final int size;
        // getMemoryClass gives the per-app heap limit in megabytes. For example, 16 gives 64 and
        // 32, 24 gives 96 and 32, and 48 gives 128 and 64; below API level 5 the smallest pair is
        // used.
        if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
            final int memoryClass = ((ActivityManager)AndroidDataManager.getInstance().context.getSystemService("activity")).getMemoryClass();
            if (memoryClass < 24) {
                maxTileCacheSize = 64;
                size = 32;
            }
            else if (memoryClass < 32) {
                maxTileCacheSize = 96;
                size = 32;
            }
            else {
                maxTileCacheSize = 128;
                size = 64;
            }
        }
        else {
            maxTileCacheSize = 64;
            size = 32;
        }
        BaseApplication.getInstance();
        // Every channel gets the same host, port, path and resource from the connection info
        // registered for the "Map" action, stored under the four CommListener state keys.
        final com.fenvovel.framework.comm.ConnectionInfo mapConfig = BaseApplication.getInstance().getServiceLocator().createHostByAction("Map");
        (this.tileComm = new com.fenvovel.sdk.impl.map.comm.HttpCommChannel(2, 201)).setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_IDLE, mapConfig.getHost());
        this.tileComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_CONNECTING, mapConfig.getPort());
        this.tileComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_CONNECTED, mapConfig.getPath());
        this.tileComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_ERROR, mapConfig.getResource());
        (this.dataComm = new com.fenvovel.sdk.impl.map.comm.HttpCommChannel(2, 5)).setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_IDLE, mapConfig.getHost());
        this.dataComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_CONNECTING, mapConfig.getPort());
        this.dataComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_CONNECTED, mapConfig.getPath());
        this.dataComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_ERROR, mapConfig.getResource());
        // The third channel and its source exist only when tileSizeExponent is not 6. Otherwise
        // optionalComm and optionalSource stay null.
        if (tileSizeExponent != 6) {
            (this.optionalComm = new com.fenvovel.sdk.impl.map.comm.HttpCommChannel(2, 4)).setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_IDLE, mapConfig.getHost());
            this.optionalComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_CONNECTING, mapConfig.getPort());
            this.optionalComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_CONNECTED, mapConfig.getPath());
            this.optionalComm.setValue(com.fenvovel.sdk.framework.comm.CommListener.STATE_ERROR, mapConfig.getResource());
        }
        AppContext.getInstance();
        // The map's listener is the prefetch engine (MapEngine.instance, the tile store on the
        // device): tileComm gets it below, and its loops read stored tiles through it.
        (this.mapController = (com.fenvovel.sdk.impl.map.TileMapView)AppContext.getMapSdk().createMap((com.fenvovel.sdk.framework.map.Renderable)this.host, null, com.fenvovel.map.decoration.DecorationProvider.getFactory(), AndroidDataManager.getInstance())).setOverlay(this.mapController.getTileStore());
        this.mapController.setStyle(com.fenvovel.sdk.framework.map.MapStyle.DEFAULT);
        final com.fenvovel.sdk.impl.map.TileMapView controllerImpl = this.mapController;
        AppContext.getInstance();
        final com.fenvovel.sdk.framework.map.MapFactory mapSdk = AppContext.getMapSdk();
        final com.fenvovel.sdk.impl.map.comm.AbstractCommService tileComm = this.tileComm;
        final com.fenvovel.sdk.impl.map.comm.AbstractCommService dataComm = this.dataComm;
        final com.fenvovel.sdk.impl.map.comm.AbstractCommService optionalComm = this.optionalComm;
        com.fenvovel.sdk.framework.map.data.MapDataSource tileSource = null;
        com.fenvovel.sdk.framework.map.data.MapDataSource dataSource = null;
        com.fenvovel.sdk.framework.map.data.MapDataSource optionalSource = null;
        // tileComm and dataComm are always created above, so only the optionalComm checks can
        // fail. Each channel is attached to the map and wrapped in its own CommContext, and only
        // the tile channel gets the map's listener.
        if (tileComm != null) {
            tileComm.attachMap(controllerImpl);
            tileComm.setListener(controllerImpl.getListener());
            tileSource = new com.fenvovel.sdk.impl.map.comm.CommContext(controllerImpl);
        }
        if (dataComm != null) {
            dataComm.attachMap(controllerImpl);
            dataSource = new com.fenvovel.sdk.impl.map.comm.CommContext(controllerImpl);
        }
        if (optionalComm != null) {
            optionalComm.attachMap(controllerImpl);
            optionalSource = new com.fenvovel.sdk.impl.map.comm.CommContext(controllerImpl);
        }
        // Each source gets the same five parts: its channel, a loader from createTileLoader, an
        // observer, a DataResolver and a TileDataCache. Only the tile source's cache gets a store
        // name and a false last flag; the other two pass null and true.
        if (tileComm != null) {
            final com.fenvovel.sdk.framework.map.TileLoader tileStore = mapSdk.createTileLoader(controllerImpl, 1260);
            // optionalSource is null here when tileSizeExponent is 6.
            // The base provider works out the view's missing tiles (a TileLoader only sends the keys queued into it).
            final com.fenvovel.sdk.impl.map.TileProvider rasterLoader = new com.fenvovel.sdk.impl.map.TileProvider(controllerImpl, tileSource, optionalSource, false);
            final com.fenvovel.sdk.impl.map.tn60.DataResolver decoder = new com.fenvovel.sdk.impl.map.tn60.DataResolver(controllerImpl, tileSource);
            final TileDataCache tileDataCache = new TileDataCache(controllerImpl, 3, "map_store", false);
            tileSource.setSource(tileComm);
            tileSource.setViewport(tileStore);
            tileSource.setObserver(rasterLoader);
            tileSource.setHandler(decoder);
            tileSource.setTileListener(tileDataCache);
            // The finished source becomes the map's tile source; below, the data source becomes
            // the route source, and the optional source is registered as the overlay source
            // together with the data source.
            controllerImpl.setTileSource(tileSource);
        }
        if (dataComm != null) {
            final com.fenvovel.sdk.framework.map.TileLoader tileStore2 = mapSdk.createTileLoader(controllerImpl, 1261);
            // Like the tile provider, it also receives optionalSource, which is null when
            // tileSizeExponent is 6, but it passes true where the tile provider passes false.
            final com.fenvovel.sdk.impl.map.TileProvider rasterLoader2 = new com.fenvovel.sdk.impl.map.TileProvider(controllerImpl, dataSource, optionalSource, true);
            final com.fenvovel.sdk.impl.map.tn60.DataResolver decoder2 = new com.fenvovel.sdk.impl.map.tn60.DataResolver(controllerImpl, dataSource);
            final TileDataCache tileDataCache2 = new TileDataCache(controllerImpl, 3, null, true);
            dataSource.setSource(dataComm);
            dataSource.setViewport(tileStore2);
            dataSource.setObserver(rasterLoader2);
            dataSource.setHandler(decoder2);
            dataSource.setTileListener(tileDataCache2);
            controllerImpl.setRouteSource(dataSource);
        }
        if (optionalComm != null) {
            final com.fenvovel.sdk.framework.map.TileLoader tileStore3 = mapSdk.createTileLoader(controllerImpl, 1245);
            // The optional source uses a TileLoader as its observer and passes itself as both
            // source arguments.
            final TileLoader tileLoader = new TileLoader(controllerImpl, optionalSource, optionalSource, true);
            final com.fenvovel.sdk.impl.map.tn60.DataResolver decoder3 = new com.fenvovel.sdk.impl.map.tn60.DataResolver(controllerImpl, optionalSource);
            final TileDataCache tileDataCache3 = new TileDataCache(controllerImpl, 3, null, true);
            optionalSource.setSource(optionalComm);
            optionalSource.setViewport(tileStore3);
            optionalSource.setObserver(tileLoader);
            optionalSource.setHandler(decoder3);
            optionalSource.setTileListener(tileDataCache3);
            controllerImpl.setOverlaySource(optionalSource, dataSource);
        }
        this.mapController.setTileSizeExponent(tileSizeExponent);
        this.mapController.setProperty(26, new Integer(4));
        this.mapController.setProperty(1, new Integer(maxTileCacheSize));
        this.mapController.setProperty(30, new Integer(size));
        // Property 33 scales the cache size with the tile exponent: a size of 32 gives 160 at
        // exponent 7 and 800 at exponent 8, and other exponents leave it unset.
        if (tileSizeExponent == 7) {
            this.mapController.setProperty(33, new Integer(size * 5));
        }
        else if (tileSizeExponent == 8) {
            this.mapController.setProperty(33, new Integer(size * 25));
        }
        this.mapController.setProperty(3, new Integer(tileSizeExponent));
        this.mapController.setProperty(4, new Integer(16));
        this.mapController.setProperty(7, new Boolean(true));
        // Scaled by screen density, so a density of 1.5 gives 1500.
        this.mapController.setProperty(34, new Integer((int)(1000.0f * com.fenvovel.framework.uilite.android.ScreenHelper.getInstance().getDensity())));
        this.mapController.setProperty(32, com.fenvovel.serverproxy.ServerProxyFactory.getInstance().createProfileRequest(BaseApplication.getInstance().getDataFactory()));
        this.mapController.setEnabledState(false);
        final int screenWidth = com.fenvovel.framework.uilite.android.ScreenHelper.getInstance().getScreenWidth();
        final int screenHeight = com.fenvovel.framework.uilite.android.ScreenHelper.getInstance().getScreenHeight();
        // The tile edge is 2^tileSizeExponent pixels, and each axis count is rounded up by one tile. For
        // example, tileSizeExponent 7 gives 128-pixel tiles, so a 480x800 screen needs 480/128+1 = 4
        // across and 800/128+1 = 7 down. That sets 28 for property 13 and twice that, 56, for
        // property 2.
        final int tileSize = 1 << tileSizeExponent;
        final int tilesAcross = screenWidth / tileSize + 1;
        final int tilesDown = screenHeight / tileSize + 1;
        this.mapController.setProperty(2, new Integer(2 * tilesAcross * tilesDown));
        this.mapController.setProperty(13, new Integer(tilesAcross * tilesDown));
        // Exponent 6 maps to the small-tile style, 7 to medium, and anything else to large.
        this.mapController.setProperty(6, (tileSizeExponent == 6) ? UiConstants.MAP_STYLE_SMALL_TILES : ((tileSizeExponent == 7) ? UiConstants.MAP_STYLE_MEDIUM_TILES : UiConstants.MAP_STYLE_LARGE_TILES));
        this.mapController.getPanGesture().setEnabled(true);
        this.mapController.getZoomGesture().setEnabled(true);
        // These are static fields, so every TileMapView in the process gets the values 5 and 250,
        // not only this one.
        com.fenvovel.sdk.impl.map.TileMapView.ANIMATION_FRAMES = 5;
        com.fenvovel.sdk.impl.map.TileMapView.ANIMATION_DURATION = 250;
        AppContext.getInstance();
        this.decorationGroup = (com.fenvovel.sdk.api.map.MapController)AppContext.getMapSdk().createMapView(4, this.mapController);
        this.mapController.attachComponent(this.decorationGroup);
        AppContext.getInstance();
        this.overlayLayer = (com.fenvovel.sdk.api.map.MapController)AppContext.getMapSdk().createMapView(4, this.mapController);
        this.mapController.attachComponent(this.overlayLayer);
        // The layer's first decoration is the map data's copyright (MovingMapUtil keeps it when it
        // clears the layers): the provider's logo and name, chosen as the entry screen chooses
        // them. It draws with the toolkit's label font (MAP_LABEL_FONT is its fallback).
        final String provider = com.fenvovel.serverproxy.wrapper.UserAccountCache.getUserName();
        // The logo is chosen by comparing the cached user name, ignoring case, with a fixed
        // provider name, and the same name string is shown beside the logo.
        final com.fenvovel.framework.ui.Display2 providerLogo = this.overlayFactory.loadImage("Navteq".equalsIgnoreCase(provider) ? com.fenvovel.ui.uilite.KeyCodes.NAVTEQ_LOGO : com.fenvovel.ui.uilite.KeyCodes.OTHER_LOGO, 0, this.overlayFactory.getResources());
        this.overlayLayer.addDecoration(new com.fenvovel.map.decoration.CopyrightDecoration(this.mapController, providerLogo, provider, this.overlayFactory));
        this.infoOverlay = new com.fenvovel.map.decoration.ScrollingTextDecoration(this.mapController, this.overlayFactory);
        this.overlayLayer.insertDecoration(this.infoOverlay, this.overlayLayer.getCount());
        // The config layer holds the positioned location control and, when present, the crosshair
        // and the range overlay; its active decoration is what onTouch reads to route single taps.
        this.overlayStack = this.mapController.getConfig();
        AppContext.getInstance();
        final com.fenvovel.sdk.framework.map.decoration.PositionedDecoration locationItem = com.fenvovel.map.decoration.DecorationProvider.getFactory().createPositionedDecoration(this.mapController);
        // The factory's positioned decoration is cast to ZoomControlDecoration, and
        // updateLocation, clearLocationState and showLocation rely on that type.
        this.locationController = (com.fenvovel.map.decoration.ZoomControlDecoration)locationItem;
        this.overlayStack.addDecoration(locationItem);
        this.crosshair = new com.fenvovel.map.decoration.ToggleDecoration(5, UiConstants.CROSSHAIR_IMAGE, 20, this.mapController, 0, 0);
        this.overlayStack.setEnabled(true);
    }
    
    /**
     * Sends a type-11 event with the given command and decoration to the host model's listener,
     * and nothing when the model has no listener. Command 1 is used for a pin label and 11 for an
     * active toggle.
     */
    private void showDecorationOverlay(final int command, final com.fenvovel.sdk.framework.map.decoration.Decoration decoration) {
        final com.fenvovel.framework.ui.EventFilter dispatcher = this.getUiRoot().getListener();
        if (dispatcher != null) {
            final com.fenvovel.framework.ui.InputEvent event = this.overlayFactory.createEvent(11, command, -1, this.getUiRoot());
            event.setExtra(decoration);
            dispatcher.accept(event);
        }
    }
    
    /**
     * Makes decoration, which must not be null, the single selected one; the previous one is
     * deselected unless it is the same object. Callouts also send command 12 and recenter the map
     * with a fade animation, and any other type clears the config layer's active decoration.
     */
    private void selectDecoration(final com.fenvovel.sdk.framework.map.decoration.Decoration decoration) {
        if (this.selectedDecoration != null && this.selectedDecoration != decoration) {
            this.selectedDecoration.setSelected(false);
        }
        decoration.setSelected(true);
        this.selectedDecoration = decoration;
        if (decoration instanceof com.fenvovel.map.decoration.PoiCalloutDecoration) {
            final com.fenvovel.map.decoration.PoiCalloutDecoration anchored = (com.fenvovel.map.decoration.PoiCalloutDecoration)decoration;
            this.showSelectedOverlay(12);
            int latitude = 0;
            if (this.mapController instanceof com.fenvovel.sdk.impl.map.TileMapView) {
                final com.fenvovel.sdk.impl.map.TileMapView controllerImpl = this.mapController;
                // The pin shift is scaled by 2 to the zoom level before it is subtracted; for
                // example, a shift of 40 at zoom level 3 subtracts 320 from the converted
                // coordinate.
                final int popupHeight = anchored.pinShift;
                // Shift the target up so the popup above the decoration stays visible
                final int[] position = { TileMath.mercatorToLatitude(decoration.getX()), TileMath.degreesToPixel(decoration.getY()) };
                position[0] -= popupHeight << controllerImpl.getZoomLevel();
                latitude = TileMath.latitudeToMercator(position[0]);
            }
            // Only the first coordinate is adjusted; the second stays the decoration's own Y.
            this.mapController.setCenter(latitude, decoration.getY());
            final com.fenvovel.map.decoration.AlphaFadeListener animation = new com.fenvovel.map.decoration.AlphaFadeListener(this.mapController, (com.fenvovel.map.decoration.BubbleDecoration)decoration, false);
            this.mapController.animateTo(animation, 10, 400L, false);
        }
        else {
            this.mapController.getConfig().setDecoration(null);
        }
    }
    
    /**
     * Resolves a tap at view coordinates against the decoration found there. A selected bubble is
     * checked first: its bubble area sends command 1, and its press and release areas step to the
     * next or previous decoration. Pins, toggles and the GPS marker each get their own handling,
     * any other enabled decoration is just selected, and a tap on nothing or on a disabled
     * decoration clears the selection.
     */
    private void handleTap(final int x, final int y) {
        final com.fenvovel.sdk.framework.map.decoration.Decoration touched = this.mapController.findDecorationAt(x, y);
        boolean markerExpanded;
        if (touched != null && touched.isEnabled()) {
            // This branch and the next take the same action for a selected bubble, matched either
            // by its own bounds or because it is the touched decoration. A bubble whose
            // getLength() is 8 falls through to the type checks below.
            if (this.selectedDecoration != null && this.selectedDecoration.contains(x, y) && this.selectedDecoration instanceof com.fenvovel.map.decoration.BubbleDecoration && this.selectedDecoration.getLength() != 8) {
                final com.fenvovel.map.decoration.BubbleDecoration popup = (com.fenvovel.map.decoration.BubbleDecoration)this.selectedDecoration;
                if (popup.isOnBubble(x, y)) {
                    this.showSelectedOverlay(1);
                }
                else if (popup.onPress(x, y)) {
                    this.selectNext(2);
                }
                else if (popup.onRelease(x, y)) {
                    this.selectPrevious(3);
                }
                markerExpanded = false;
            }
            else if (this.selectedDecoration == touched && touched instanceof com.fenvovel.map.decoration.BubbleDecoration && this.selectedDecoration.getLength() != 8) {
                final com.fenvovel.map.decoration.BubbleDecoration popup = (com.fenvovel.map.decoration.BubbleDecoration)touched;
                if (popup.isOnBubble(x, y)) {
                    this.showSelectedOverlay(1);
                }
                else if (popup.onPress(x, y)) {
                    this.selectNext(2);
                }
                else if (popup.onRelease(x, y)) {
                    this.selectPrevious(3);
                }
                markerExpanded = false;
            }
            else if (touched instanceof com.fenvovel.map.decoration.PinDecoration) {
                final com.fenvovel.map.decoration.PinDecoration pin = (com.fenvovel.map.decoration.PinDecoration)touched;
                // A locked pin is still selected, but it neither opens its label nor expands.
                if (!pin.isLocked()) {
                    if (pin.isOnLabel(x, y)) {
                        this.showDecorationOverlay(1, touched);
                    }
                    else {
                        pin.expand();
                    }
                }
                this.selectDecoration(touched);
                markerExpanded = false;
            }
            else if (touched instanceof com.fenvovel.map.decoration.ToggleDecoration) {
                final com.fenvovel.map.decoration.ToggleDecoration toggle = (com.fenvovel.map.decoration.ToggleDecoration)touched;
                // Option 0 if the tap lands on the first option, otherwise option 1.
                toggle.setActiveOption(toggle.isOnFirstOption(x, y) ? 0 : 1);
                this.selectDecoration(touched);
                markerExpanded = false;
            }
            else if (touched instanceof com.fenvovel.map.decoration.GpsLocationDecoration) {
                final com.fenvovel.map.decoration.GpsLocationDecoration marker = (com.fenvovel.map.decoration.GpsLocationDecoration)touched;
                // markerExpanded is true only here, where the GPS marker is tapped outside its
                // bubble and asked for a location; that keeps the final step from clearing it.
                if (marker.isOnBubble(x, y)) {
                    this.showSelectedOverlay(1);
                    markerExpanded = false;
                }
                else {
                    marker.requestLocation();
                    this.selectDecoration(touched);
                    markerExpanded = true;
                }
            }
            else {
                this.selectDecoration(touched);
                markerExpanded = false;
            }
        }
        else {
            // On an empty tap the selection is dropped; a pin keeps its own selected flag even
            // though the view no longer references it.
            this.overlayStack.setEnabled(true);
            if (this.selectedDecoration != null && this.selectedDecoration.isSelected()) {
                if (!(this.selectedDecoration instanceof com.fenvovel.map.decoration.PinDecoration)) {
                    this.selectedDecoration.setSelected(false);
                }
                this.selectedDecoration = null;
                this.mapController.getConfig().setDecoration(null);
            }
            markerExpanded = false;
        }
        // After every tap the GPS marker is deselected and cleared, unless it is the selected
        // decoration or was just expanded.
        if (this.locationMarker != null && (this.selectedDecoration == null || !this.locationMarker.equals(this.selectedDecoration)) && !markerExpanded) {
            this.locationMarker.setSelected(false);
            this.locationMarker.clear();
        }
    }
    
    /**
     * Same as showDecorationOverlay but carries selectedDecoration, which may be null. onTouch
     * sends 5 on each down and 4 on each up, and 2 and 3 report that no next or previous
     * decoration exists.
     */
    private void showSelectedOverlay(final int command) {
        final com.fenvovel.framework.ui.EventFilter dispatcher = this.getUiRoot().getListener();
        if (dispatcher != null) {
            final com.fenvovel.framework.ui.InputEvent event = this.overlayFactory.createEvent(11, command, -1, this.getUiRoot());
            event.setExtra(this.selectedDecoration);
            dispatcher.accept(event);
        }
    }
    
    /**
     * Halves with a shift, so an odd width of 481 gives 240.
     */
    private int[] getCenterPoint() {
        return new int[] { this.getWidth() >> 1, this.getHeight() >> 1 };
    }
    
    private com.fenvovel.framework.uilite.Model getUiRoot() {
        return this.host.getModel();
    }
    
    @Override
    public final com.fenvovel.framework.uilite.Component getComponent() {
        return this.host;
    }
    
    public final void selectNext(final int command) {
        // indexOf gives -1 when the selected decoration is not in the list, so the first element
        // is chosen whenever the list is not empty. With three decorations and the last one
        // selected, 2 < 2 fails and command 2 is sent instead.
        final int index = this.decorations.indexOf(this.selectedDecoration);
        if (index < -1 + this.decorations.size()) {
            this.selectDecoration((com.fenvovel.sdk.framework.map.decoration.Decoration)this.decorations.elementAt(index + 1));
            return;
        }
        this.showSelectedOverlay(2);
    }
    
    /**
     * The first call creates the step counter and adds it to the config layer. Later calls only
     * update its current and total steps in place, until clearRangeOverlay removes it.
     */
    public final void setRangeOverlay(final int start, final int end) {
        if (this.rangeOverlay == null) {
            this.rangeOverlay = new com.fenvovel.map.decoration.StepCounterDecoration(this.mapController, start, end);
            this.overlayStack.addDecoration(this.rangeOverlay);
            return;
        }
        this.rangeOverlay.currentStep = start;
        this.rangeOverlay.totalSteps = end;
    }
    
    public final void updateLocation(final int latitude, final int longitude, final int heading) {
        this.locationController.setTarget(latitude, longitude, heading);
    }
    
    public final void showInfo(final String text, final boolean persistent) {
        this.infoOverlay.setText(text, persistent);
    }
    
    /**
     * Replaces the selectable decorations in the group layer and the navigation list, keeping
     * their order. When a location marker exists, a non-empty list stops location following and
     * shows the crosshair, and an empty one removes it. If several entries are already marked
     * selected, the last one becomes the selection.
     */
    public final void setDecorations(final Vector vector) {
        final com.fenvovel.sdk.api.map.MapController topLayer = this.mapController.getConfig();
        if (this.locationMarker != null) {
            if (vector.size() == 0) {
                topLayer.removeDecoration(this.crosshair);
            }
            else {
                this.setLocationFollowing(false);
                topLayer.addDecoration(this.crosshair);
            }
        }
        this.decorationGroup.clear();
        this.decorations.removeAllElements();
        int selectedIndex = -1;
        for (int i = 0; i < vector.size(); ++i) {
            final com.fenvovel.sdk.framework.map.decoration.Decoration decoration = (com.fenvovel.sdk.framework.map.decoration.Decoration)vector.elementAt(i);
            this.decorationGroup.addDecoration(decoration);
            this.decorations.addElement(decoration);
            if (decoration.isSelected()) {
                selectedIndex = i;
            }
        }
        if (selectedIndex != -1) {
            this.selectDecoration((com.fenvovel.sdk.framework.map.decoration.Decoration)vector.elementAt(selectedIndex));
        }
    }
    
    /**
     * The marker is made once: it is seeded with the GPS provider's last fix, registered for
     * location updates and set as the location control's listener. Every call then inserts it at
     * index 0 of the overlay layer and sets its active flag.
     */
    public final void showLocation(final boolean visible) {
        if (this.locationMarker == null) {
            (this.locationMarker = new com.fenvovel.map.decoration.GpsLocationDecoration(this.mapController)).setLocation(BaseApplication.getInstance().getGpsProvider().getLastFix());
            BaseApplication.getInstance().getLocationManager().addListener(this.locationMarker);
            this.locationController.listener = this.locationMarker;
        }
        this.overlayLayer.insertDecoration(this.locationMarker, 0);
        this.locationMarker.setActive(visible);
    }
    
    /**
     * Connects the channels before resuming the map; stopRequests disconnects them in the same
     * order and pauses the map last.
     */
    public final void startRequests() {
        this.tileComm.connect();
        this.dataComm.connect();
        if (this.optionalComm != null) {
            this.optionalComm.connect();
        }
        this.mapController.resumeMap();
    }
    
    public final void selectPrevious(final int command) {
        // An index of 0, or -1 when the selected decoration is not in the list, sends command 3
        // instead.
        final int index = this.decorations.indexOf(this.selectedDecoration);
        if (index > 0) {
            this.selectDecoration((com.fenvovel.sdk.framework.map.decoration.Decoration)this.decorations.elementAt(index - 1));
            return;
        }
        this.showSelectedOverlay(3);
    }
    
    public final void setLocationFollowing(final boolean following) {
        if (this.locationMarker != null) {
            this.locationMarker.setFollowing(following);
        }
    }
    
    /**
     * Besides disconnecting, this clears every selection, so a later startRequests begins with
     * nothing selected.
     */
    public final void stopRequests() {
        this.tileComm.disconnect();
        this.dataComm.disconnect();
        if (this.optionalComm != null) {
            this.optionalComm.disconnect();
        }
        if (this.locationMarker != null) {
            this.locationMarker.setSelected(false);
        }
        if (this.selectedDecoration != null) {
            this.selectedDecoration.setSelected(false);
            this.selectedDecoration = null;
        }
        this.mapController.pause();
    }
    
    @Override
    public final View getPrimaryView() {
        return this;
    }
    
    @Override
    public final View getSecondaryView() {
        return this;
    }
    
    @Override
    public final void refresh() {
        this.invalidate();
    }
    
    /**
     * Uses the same test as selectNext, so it is true for any non-empty list with no selected
     * entry in it.
     */
    public final boolean hasNext() {
        return this.decorations.indexOf(this.selectedDecoration) < -1 + this.decorations.size();
    }
    
    /**
     * Uses the same test as selectPrevious: false when the list is empty, when the first entry is
     * selected or when the selected decoration is not in the list.
     */
    public final boolean hasPrevious() {
        return this.decorations.indexOf(this.selectedDecoration) > 0;
    }
    
    public final void hideCrosshair() {
        this.mapController.getConfig().removeDecoration(this.crosshair);
    }
    
    public final com.fenvovel.sdk.api.map.MapEngine getMapController() {
        return this.mapController;
    }
    
    public final void clearRangeOverlay() {
        if (this.rangeOverlay != null) {
            this.overlayStack.removeDecoration(this.rangeOverlay);
            this.rangeOverlay = null;
        }
    }
    
    public final void clearLocationState() {
        this.locationController.clearOffset(0);
    }
    
    public final void clearInfo() {
        this.infoOverlay.clear();
    }
    
    public final com.fenvovel.map.decoration.GpsLocationDecoration getLocationMarker() {
        return this.locationMarker;
    }
    
    public final com.fenvovel.map.decoration.ScrollingTextDecoration getInfoOverlay() {
        return this.infoOverlay;
    }
    
    /**
     * The paint is reset to the default typeface at size 12 on each frame, the renderer is made on
     * the first draw and then pointed at the current canvas, and setCamera hands it to the map
     * controller. Any Throwable is caught, so a failing frame does not propagate to the view
     * system.
     */
    @Override
    protected final void onDraw(final Canvas canvas) {
        try {
            if (this.paint == null) {
                this.paint = new Paint();
            }
            this.paint.reset();
            this.paint.setTypeface(Typeface.DEFAULT);
            this.paint.setTextSize(12.0f);
            if (this.canvasDrawer == null) {
                AppContext.getInstance();
                this.canvasDrawer = AppContext.getMapSdk().createRenderer(canvas, this.paint);
            }
            this.canvasDrawer.setCanvas(canvas);
            this.canvasDrawer.setPaint(this.paint);
            this.mapController.setCamera(this.canvasDrawer);
        }
        catch (Throwable t) {}
    }
    
    /**
     * Maps D-pad codes to -3 to -6, and center or Enter to -2. Direction keys stop location
     * following and replay a 20-pixel drag from the view center: left drags by +20 on x, and up
     * drags by +20 on y. Center and Enter also stop following and are consumed, but the tap itself
     * happens on key up. Other keys return false.
     */
    @Override
    public final boolean onKeyDown(int code, final KeyEvent keyEvent) {
        final int[] centerPoint = this.getCenterPoint();
        int keyCode = keyEvent.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            keyCode = -2;
        }
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                code = -3;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                code = -4;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                code = -5;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                code = -6;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                code = -2;
                break;
            }
        }
        boolean handled;
        if (code != -5 && code != -6 && code != -3 && code != -4 && code != -2 && keyCode != -2) {
            handled = false;
        }
        else {
            int dy;
            int dx;
            if (code == -5) {
                dy = 0;
                dx = 0 + 20;
            }
            else if (code == -6) {
                dy = 0;
                dx = 0 - 20;
            }
            else if (code == -3) {
                dy = 0 + 20;
                dx = 0;
            }
            else if (code == -4) {
                dy = 0 - 20;
                dx = 0;
            }
            else {
                dy = 0;
                dx = 0;
            }
            if (this.locationMarker != null) {
                this.locationMarker.setFollowing(false);
            }
            // Directional keys pan the map by simulating a short drag from the center
            if (dx != 0 || dy != 0) {
                this.mapController.onPointerDown(centerPoint[0], centerPoint[1], -1, -1, System.currentTimeMillis());
                this.mapController.onPointerMove(centerPoint[0] + dx, centerPoint[1] + dy, -1, -1);
                this.mapController.onPointerUp(centerPoint[0] + dx, centerPoint[1] + dy, -1, -1, System.currentTimeMillis(), true);
            }
            handled = true;
        }
        return handled;
    }
    
    @Override
    public final boolean onKeyUp(final int code, final KeyEvent keyEvent) {
        boolean b = false;
        if (code != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                return b;
            }
        }
        final int[] centerPoint = this.getCenterPoint();
        this.handleTap(centerPoint[0], centerPoint[1]);
        b = true;
        return b;
    }
    
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A preferred size below 2147483646 on both axes is taken as fixed; otherwise the measure
        // spec sizes are used. The controller's view size is updated in both cases. As in
        // AndroidComponent, getHeight() holds the preferred width and getWidth() the height.
        if (this.host.getWidth() < 2147483646 && this.host.getHeight() < 2147483646) {
            this.setMeasuredDimension(this.host.getHeight(), this.host.getWidth());
            this.mapController.setSize(this.host.getHeight(), this.host.getWidth());
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            final int height = View.MeasureSpec.getSize(heightMeasureSpec);
            this.mapController.setSize(width, height);
        }
    }
    
    /**
     * Turns motion events into controller pointer calls and tap detection. The first pointer comes
     * from getX and getY, and the second, when present, from the reflected methods, with -1
     * meaning absent. Always returns true, so the view keeps receiving the whole gesture.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        int secondX;
        int actionType;
        int secondY = secondX = -1;
        final int x = (int)motionEvent.getX();
        final int y = (int)motionEvent.getY();
        final long eventTime = motionEvent.getEventTime();
        try {
            if (this.hasMultiTouch && this.getPointerCountMethod != null && ((Integer)this.getPointerCountMethod.invoke(motionEvent, new Object[0])).intValue() > 1) {
                secondX = ((Float)this.getXMethod.invoke(motionEvent, new Integer(1))).intValue();
                secondY = ((Float)this.getYMethod.invoke(motionEvent, new Integer(1))).intValue();
            }
        }
        catch (Exception ex2) {}
        final int action = motionEvent.getAction();
        int pointerId;
        if (this.hasMultiTouch) {
            actionType = (action & this.actionMask);
            // The shift keeps the pointer index bits; with the usual mask 0xff and shift 8, an
            // action of 0x105 gives type 5 (pointer down) and index 1.
            pointerId = action >> this.actionPointerIdShift;
        }
        else {
            actionType = action;
            pointerId = -1;
        }
        if (actionType == 0) {
            this.mapController.onPointerDown(x, y, secondX, secondY, eventTime);
            this.touchDownTime = System.currentTimeMillis();
            this.touchDownX = x;
            this.touchDownY = y;
            this.showSelectedOverlay(5);
        }
        else if (actionType == 1) {
            this.mapController.onPointerUp(x, y, secondX, secondY, eventTime, true);
            // A tap needs clickEnabled, less than 800 ms since the down and less than 30 pixels of
            // travel on each axis; for example, a down at (100, 100) and an up at (120, 110) 300
            // ms later counts.
            if (this.clickEnabled && System.currentTimeMillis() - this.touchDownTime < 800L && Math.abs(x - this.touchDownX) < 30 && Math.abs(y - this.touchDownY) < 30) {
                // A second tap within 600 ms and 45 pixels of the last one is a double tap.
                if (System.currentTimeMillis() - this.lastTapTime < 600L && Math.abs(this.lastTapX - x) < 45 && Math.abs(this.lastTapY - y) < 45) {
                    // Double tap on empty map: center there and zoom in one level
                    this.lastTapTime = 0L;
                    // Acts only when nothing is under the tap and no decoration is active on the
                    // config layer; at zoom level 0 it centers the map without changing the zoom.
                    if (this.mapController.findDecorationAt(x, y) == null && this.mapController.getConfig().getDecoration() == null) {
                        final int[] point = this.mapController.getPointAt(x, y);
                        this.mapController.setCenter(point[0], point[1]);
                        final int zoomLevel = this.mapController.getZoomLevel();
                        if (zoomLevel > 0) {
                            this.mapController.setZoom(zoomLevel - 1);
                        }
                    }
                }
                else {
                    this.lastTapTime = System.currentTimeMillis();
                    this.lastTapX = x;
                    this.lastTapY = y;
                    com.fenvovel.sdk.framework.map.decoration.PositionedDecoration activeItem;
                    // While the config layer has an active decoration, single taps go to it
                    // instead of handleTap. The zoom control gets coordinates relative to the
                    // config layer's width and height and sends command 13 when its locate area
                    // was hit, and a toggle sends command 11.
                    if (this.mapController.getConfig().getDecoration() != null) {
                        activeItem = this.mapController.getConfig().getDecoration();
                    }
                    else {
                        activeItem = null;
                    }
                    if (activeItem != null) {
                        if (activeItem instanceof com.fenvovel.map.decoration.ZoomControlDecoration) {
                            final com.fenvovel.map.decoration.ZoomControlDecoration control = (com.fenvovel.map.decoration.ZoomControlDecoration)activeItem;
                            control.handleLocateTap(x - this.mapController.getConfig().getWidth(), y - this.mapController.getConfig().getHeight());
                            if (control.locateTapped) {
                                this.showSelectedOverlay(13);
                            }
                        }
                        else if (activeItem instanceof com.fenvovel.map.decoration.ToggleDecoration) {
                            this.showDecorationOverlay(11, (com.fenvovel.sdk.framework.map.decoration.Decoration)activeItem);
                        }
                    }
                    else {
                        this.handleTap(x, y);
                    }
                }
            }
            // Command 4 is sent on every up, tap or not, and touchDownTime is cleared.
            this.showSelectedOverlay(4);
            this.touchDownTime = 0L;
        }
        else if (actionType == 2) {
            if (this.locationMarker != null) {
                this.locationMarker.setFollowing(false);
            }
            // Moves of less than 12 pixels from the down point on both axes are ignored, so a
            // tap's jitter does not pan the map; any move still stops location following.
            if (Math.abs(x - this.touchDownX) >= 12 || Math.abs(y - this.touchDownY) >= 12) {
                this.overlayStack.setEnabled(true);
                if (!this.trackPointers) {
                    secondY = -1;
                    secondX = -1;
                }
                this.mapController.onPointerMove(x, y, secondX, secondY);
                if (this.locationMarker != null && !this.locationMarker.contains(x, y)) {
                    this.locationMarker.clear();
                }
            }
        }
        else if (actionType == this.actionPointerDown) {
            // A new first pointer restarts the tap timing and position and sends command 5, as a
            // plain down does; a second pointer adds only its own position.
            if (pointerId == 0) {
                this.mapController.onPointerDown(x, y, -1, -1, eventTime);
                this.touchDownTime = System.currentTimeMillis();
                this.touchDownX = x;
                this.touchDownY = y;
                this.showSelectedOverlay(5);
            }
            else if (pointerId == 1) {
                this.mapController.onPointerDown(-1, -1, secondX, secondY, eventTime);
            }
        }
        else if (actionType == this.actionPointerUp) {
            if (pointerId == 0) {
                // Lifting one of two fingers passes false as the last argument, unlike the final
                // up, which passes true.
                this.mapController.onPointerUp(x, y, secondX, secondY, eventTime, false);
            }
            else if (pointerId == 1) {
                this.mapController.onPointerUp(-1, -1, secondX, secondY, eventTime, false);
            }
        }
        return true;
    }
}
