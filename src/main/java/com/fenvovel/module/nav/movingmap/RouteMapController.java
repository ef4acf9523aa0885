package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowStateBase;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.location.LocationFix;
import com.fenvovel.map.decoration.ActionButton;
import com.fenvovel.map.decoration.DecorationFactory;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.map.decoration.RouteSelectorDecoration;
import com.fenvovel.map.decoration.RouteStopLabelDecoration;
import com.fenvovel.mapprefetch.PrefetchManager;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.route.RouteCursor;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ThemeColors;

/**
 * This class is responsible for operating on the map, with or without routes to show.
 */
final class RouteMapController implements MovingMapKeys {

	/**
	 * Flow state.
	 */
	private FlowStateBase store;

	/**
	 * Event listener.
	 */
	private BaseFlow listener;

	/**
	 * UI context.
	 */
	private Toolkit uiFactory;

	/**
	 * Resource context.
	 */
	private AudioHost resources;

	/**
	 * Default zoom level.
	 */
	private static int defaultZoom = 6;

	/**
	 * A marker decoration for the current GPS location.
	 */
	private GpsLocationDecoration locationMarker;

	/**
	 * Creates a new route MapController with the specified UI context.
	 *
	 * @param listener The event listener.
	 * @param store    The flow state.
	 * @param resources The resource context.
	 * @param uiFactory     The UI context.
	 */
	public RouteMapController(
			BaseFlow listener,
			FlowStateBase store,
			AudioHost resources,
			Toolkit uiFactory) {
		this.listener = listener;
		this.store = store;
		this.resources = resources;
		this.uiFactory = uiFactory;
	}

	/**
	 * Adds a current location marker to the map.
	 */
	private void addLocationDecoration() {
		// Every refresh looks the map engine up again through AppContext rather than holding it in
		// a field.
		final MapEngine mapEngine = AppContext.getInstance().getMapControl().getMapView();
		LocationFix fix = (LocationFix) this.store.get(NavigationKeys.reservedKey);

		// Without a fix nothing is added, and any marker from an earlier call is left as it was.
		if (fix != null) {
			if (this.locationMarker == null) {
				this.locationMarker = new GpsLocationDecoration(mapEngine);
			}

			// The marker is reused across refreshes; it is hidden before its position is updated
			// and added to the decoration list again on each call.
			this.locationMarker.setVisibleOnMap(false);

			locationMarker.updatePositionWithDefaultHeading(fix.getPosition().getLatitude(), fix.getPosition().getLongitude(), fix.getPosition().getAccuracy(), fix.getType() != 0, fix.getPosition().getLatitude());

			mapEngine.getConfig().addDecoration(this.locationMarker);
		}
	}

	/**
	 * Fits the specified rectangle in the map control, set map zoom level and map center
	 * location to display it correctly. Both latitudes and longitudes are in mercator format.
	 *
	 * @param minY The minimum latitude.
	 * @param minX The minimum longitude.
	 * @param maxY The maximum latitude.
	 * @param maxX The maximum longitude.
	 */
	private void fitRouteInView(int minY, int minX, int maxY, int maxX) {
		final MapEngine mapEngine = AppContext.getInstance().getMapControl().getMapView();
		Display2 topBarImg = this.uiFactory.getImage(KeyCodes.keyTopBar, 0, this.uiFactory.getTheme());
		Display2 startBtnImg = this.uiFactory.getImage(KeyCodes.keyStartButton, 0, this.uiFactory.getTheme());
		int viewWidth;
		int viewHeight;

		// A value of 1 selects the layout where the start button sits beside the map, so its width
		// is removed from the view; otherwise its height is removed.
		int vertical = ScreenHelper.getInstance().isLandscape();
		if (vertical == 1) {
			viewWidth = getMapWidth() - startBtnImg.getWidth() - DimensionValues.gap * 2;
			viewHeight = getMapHeight() - topBarImg.getHeight() - DimensionValues.margin * 2;
		} else {
			viewWidth = getMapWidth();
			viewHeight = getMapHeight() - topBarImg.getHeight() - startBtnImg.getHeight() - DimensionValues.margin - DimensionValues.gap * 2;
		}

		// The bounds are converted to pixels so their span can be compared with the screen span at
		// each zoom level.
		int minPixelX = TileMath.degreesToPixel(minX);
		int minPixelY = TileMath.mercatorToLatitude(minY);
		int maxPixelX = TileMath.degreesToPixel(maxX);
		int maxPixelY = TileMath.mercatorToLatitude(maxY);
		int minDeltaX = Math.abs(minPixelX - maxPixelX);
		int minDeltaY = Math.abs(minPixelY - maxPixelY);
		int zoom = 0;

		Viewport renderer = mapEngine.getRenderer();
		// The shift halves the sum to give the midpoint, e.g. 100 and 300 give 200.
		renderer.setOriginX((minPixelX + maxPixelX) >> 1);
		renderer.setOriginY((minPixelY + maxPixelY) >> 1);
		renderer.setWidth(viewWidth);
		renderer.setHeight(viewHeight);
		// The loop stops at this value minus one, so if nothing fits the zoom ends there; if the
		// value is 1 or less the zoom stays 0.
		int sdkMaxZoom = mapEngine.getCenterX();

		// pick the first zoom level at which the whole rectangle fits in the view
		for (; zoom < sdkMaxZoom - 1; ++zoom) {
			renderer.setZoom(zoom);
			int minX1 = renderer.toScreenX(0);
			int minY1 = renderer.toScreenY(0);
			int maxX1 = renderer.toScreenX(viewWidth);
			int maxY1 = renderer.toScreenY(viewHeight);
			int deltaX = Math.abs(maxX1 - minX1);
			int deltaY = Math.abs(maxY1 - minY1);

			// Both spans must be strictly larger than the rectangle; an exact fit moves on to the
			// next level.
			if (deltaX > minDeltaX && deltaY > minDeltaY) {
				break;
			}
		}

		mapEngine.setZoom(zoom);
		// The center uses the midpoint of the input bounds, not of the pixel bounds.
		mapEngine.setCenter((minY + maxY) >> 1, (minX + maxX) >> 1);

		// In the side layout the center is moved to the middle of the free area, clear of the
		// start button, top bar and margins.
		if (vertical == 1) {
			int originY = getMapWidth() / 2 - startBtnImg.getWidth()/2 - DimensionValues.gap;
			int originX = getMapHeight() / 2 - topBarImg.getHeight()/2 - DimensionValues.margin;
			int _x = mapEngine.getRenderer().toScreenX(originY);
			int _y = mapEngine.getRenderer().toScreenY(originX);
			mapEngine.setCenter(TileMath.latitudeToMercator(_y), TileMath.pixelToDegrees(_x));
		}
	}

	/**
	 * Adds a marker for the stop.
	 */
	private void addStopMarkers() {
		final MapEngine mapEngine = AppContext.getInstance().getMapControl().getMapView();
		Stop stop = getStops();
		Display2 iconImage = ComponentRegistry.getInstance().getComponent(KeyCodes.keyMenu);
		// The stop's latitude and longitude are passed as the indicator's coordinates, as in the
		// stopless branch of refresh.
		Decoration annotation = getDecorationManager().createIndicator(mapEngine, iconImage, stop.getLatitude(), stop.getLongitude(), 3);
		mapEngine.getConfig().addDecoration(annotation);
	}

	/**
	 * Displays the routes in the model.
	 *
	 * @param model The mediator model.
	 */
	private void showRoutes(Model model) {
		LocationFix fix = (LocationFix) this.store.get(NavigationKeys.reservedKey);
		RouteResult[] routes = (RouteResult[]) this.store.get(routeChoicesKey);
		int[] lengths = (int[]) this.store.get(routeChoiceLengthsKey);
		int[] times = (int[]) this.store.get(routeChoiceTimesKey);
		int[] delays = (int[]) this.store.get(routeChoiceDelaysKey);
		// One entry per route is read from times and delays, so both arrays need at least
		// routes.length entries.
		int[] totalTimes = new int[routes.length];
		for (int i = 0; i < totalTimes.length; i++) {
			totalTimes[i] = times[i] + delays[i];
		}
		final MapViewScreen mapControl = AppContext.getInstance().getMapControl();
		MapEngine mapEngine = mapControl.getMapView();
		//reset map
		mapControl.recenter();
		if (mapEngine.getOptions() != null) {
			mapEngine.getOptions().getMapData().getSource().notifyEvent(PrefetchManager.getInstance(), 1);
		}

		// With a location fix, the starting bounds are its position widened by its accuracy on
		// each side; without one, the bounds come from the routes alone.
		int maxX = fix != null ? fix.getPosition().getLatitude() + fix.getPosition().getAccuracy() : Integer.MIN_VALUE;
		int maxY = fix != null ? fix.getPosition().getLongitude() + fix.getPosition().getAccuracy() : Integer.MIN_VALUE;
		int minX = fix != null ? fix.getPosition().getLatitude() - fix.getPosition().getAccuracy() : Integer.MAX_VALUE;
		int minY = fix != null ? fix.getPosition().getLongitude() - fix.getPosition().getAccuracy() : Integer.MAX_VALUE;
		// The selected index is stored boxed and must be present, or unboxing throws.
		int selectedRouteIndex = ((Integer) this.store.get(routeChoiceIndexKey));
		String[] descriptions = new String[routes.length];

		RouteStopLabelDecoration selectedDecoration = null;
		// At most four routes (indexes 0 to 3) are drawn, so both color arrays need four entries;
		// later descriptions stay null.
		for (int i = 0; i < routes.length && i <= 3; i++) {
			descriptions[i] = this.resources.getStringResource().formatDistance((long) lengths[i]);
			RouteCursor cursor = new RouteCursor(routes[i]);
			getDecorationManager();
			final RouteStopLabelDecoration decoration = new RouteStopLabelDecoration(mapEngine, cursor, null, null);

			decoration.disableRouteDrawing();
			decoration.setSelected(i == selectedRouteIndex);
			// The selected route is not added in the loop; it is added after all the others.
			if (i == selectedRouteIndex) {
				selectedDecoration = decoration;
				decoration.setColor(ThemeColors.borderColors[i]);
			} else {
				decoration.setColor(ThemeColors.gradientColors[i]);
				mapEngine.getConfig().addDecoration(decoration);
			}

			// bb[0] is read as the minimum corner and bb[2] as the maximum corner of the route.
			int[][] bb = routes[i].getBoundingBox();

			if (bb[0][0] < minX) {
				minX = bb[0][0];
			}

			if (bb[0][1] < minY) {
				minY = bb[0][1];
			}

			if (bb[2][0] > maxX) {
				maxX = bb[2][0];
			}

			if (bb[2][1] > maxY) {
				maxY = bb[2][1];
			}
		}

		// the selected route is added last so that it is drawn on top
		if (selectedDecoration != null) {
			mapEngine.getConfig().addDecoration(selectedDecoration);
		}

		// The view is fitted before the marker, stop and selector decorations are added on top.
		this.fitRouteInView(minX, minY, maxX, maxY);
		this.addLocationDecoration();
		this.addStopMarkers();

		//add route selector and route description decorations
		RouteSelectorDecoration selector = new RouteSelectorDecoration(
				mapEngine,
				routes,
				selectedRouteIndex,
				descriptions,
				totalTimes);

		InputEvent event = this.uiFactory.createEvent(1, 17153, 0, model);
		selector.selectionListener = this.listener;
		selector.selectionEvent = event;
		mapEngine.getConfig().addDecoration((Decoration) selector);

		if (fix != null) {
			ActionButton button = new ActionButton(mapEngine);
			button.setText(this.resources.getResourceCacheBase().getString(1));
			InputEvent input = this.uiFactory.createEvent(1, 17152, 0, model);
			button.setListener(this.listener, input);

			if (!this.store.getBoolean(routeChoicesShownKey, true)) {
				this.uiFactory.createEvent(1, 17154, 0, model);
			}
			mapEngine.getConfig().addDecoration((Decoration) button);
		}

		// Reset runs once after every decoration is in place.
		mapEngine.reset();
	}

	/**
	 * Refreshes the map drawing.
	 *
	 * @param model The new mediator model.
	 */
	public final void refresh(Model model) {
		//clear activated decorations
		try {
			final MapEngine mapEngine = AppContext.getInstance().getMapControl().getMapView();

			// The walk goes from the end so that removing an entry does not shift the ones still
			// to be visited.
			for (int size = mapEngine.getConfig().getCount() - 1; size >= 0; --size) {
				Decoration decoration = mapEngine.getConfig().getDecorationAt(size);
				if (decoration.isActive()) {
					mapEngine.getConfig().removeDecorationAt(size);
				}
			}
		} catch (Exception e) {
			// failures while clearing decorations are ignored
		}

		//if no routes to draw, do the map job only
		if (this.store.get(routeChoicesKey) == null) {
			MapViewScreen mapControl = AppContext.getInstance().getMapControl();
			MapEngine mapEngine = mapControl.getMapView();
			//try prefetching map immediately
			if (mapEngine.getOptions() != null) {
				mapEngine.getOptions().getMapData().getSource().notifyEvent(PrefetchManager.getInstance(), 1);
			}

			this.addLocationDecoration();
			LocationFix fix = (LocationFix) this.store.get(NavigationKeys.reservedKey);

			if (fix != null) {
				int latitude = fix.getPosition().getLatitude();
				int longitude = fix.getPosition().getLongitude();
				Stop stop = getStops();

				// The bounds cover both the stop and the fix position widened by its accuracy.
				int minX = Math.min(stop.getLatitude(), latitude - fix.getPosition().getAccuracy());
				int minY = Math.min(stop.getLongitude(), longitude - fix.getPosition().getAccuracy());
				int maxX = Math.max(stop.getLatitude(), latitude + fix.getPosition().getAccuracy());
				int maxY = Math.max(stop.getLongitude(), fix.getPosition().getAccuracy() + longitude);
				this.fitRouteInView(minX, minY, maxX, maxY);
			} else {
				// Without a fix the map centers on the stop at the default zoom.
				Stop stop = getStops();
				mapEngine.setCenter(stop.getLatitude(), stop.getLongitude());
				mapEngine.setZoom(defaultZoom);
			}

			this.addStopMarkers();

			MapEngine bubbleEngine = AppContext.getInstance().getMapControl().getMapView();
			ResourceStore strings = this.resources.getResourceCacheBase();

			LocationFix currentFix = (LocationFix) this.store.get(NavigationKeys.reservedKey);

			LoadingBubbleDecoration decor;

			if (currentFix != null && currentFix.getType() == 0) {
				if (this.store.get(routeChoicesKey) == null) {
					decor = new LoadingBubbleDecoration(bubbleEngine, this.uiFactory);
					decor.setText(null, strings.getString(5002));
					bubbleEngine.getConfig().addDecoration(decor);
				}
			} else {
				decor = new LoadingBubbleDecoration(bubbleEngine, this.uiFactory);

				if (currentFix == null) {
					decor.setText(null, strings.getString(4049));
				} else {
					// The product is taken in long before scaling; an accuracy of 100 gives 100 *
					// 29919 / 8192 = 365.
					int accuracy = (int) (currentFix.getPosition().getAccuracy() * 29919L) / 8192;
					String previewText = strings.getString(24046) + " " + BaseApplication.getInstance().getUnitFormatter().formatDistance((long) accuracy);
					if (this.store.get(routeChoicesKey) == null) {
						decor.setText(previewText, strings.getString(5002));
					} else {
						decor.setText(previewText, strings.getString(4049));
					}
				}

				bubbleEngine.getConfig().addDecoration(decor);
			}

			mapControl.recenter();
			mapEngine.reset();
		} else {
			// now has routes to display
			showRoutes(model);
		}
	}

	/**
	 * Returns the map width.
	 *
	 * @return The map width.
	 */
	private static int getMapWidth() {
		return ScreenHolder.getScreen().getWidth();
	}

	/**
	 * Returns the map height.
	 *
	 * @return The map height.
	 */
	private int getMapHeight() {
		// Map height is the screen height less the status bar, the bottom bar image and a further
		// 16 pixels.
		return ScreenHolder.getScreen().getHeight() - ScreenHolder.getScreen().getStatusBarHeight() - this.uiFactory.getImage(KeyCodes.keyBottomBar, 0, this.uiFactory.getTheme()).getHeight() - 16;
	}

	/**
	 * Returns the decoration manager.
	 *
	 * @return The decoration manager.
	 */
	private static DecorationFactory getDecorationManager() {
		return (DecorationFactory) AppContext.getInstance().getMapDecoration();
	}

	/**
	 * Returns the current stop.
	 *
	 * @return The stop.
	 */
	private Stop getStops() {
		// Callers dereference the result, so a stop must be stored under stopKey before refresh.
		return (Stop) this.store.get(stopKey);
	}
}
