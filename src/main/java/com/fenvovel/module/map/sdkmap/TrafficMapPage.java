/*
 * Drives the map page of a UI flow: it builds the page around the shared MapViewScreen, fills its
 * menus and overflow buttons from menu item vectors in the context, and draws route, connection
 * and traffic-list pins on the map. Most state travels through the context under MapKeys keys.
 * Event handling sets one-shot flags such as reset display, reset items, reset list and keep zoom,
 * and the build and update methods consume them. createView calls buildPage and refreshView calls
 * updatePage; both end in updateMapOverlays, and updatePage also refreshes the route summary
 * panel. checkEvent and acceptEvent turn input into flow result codes, and refresh tears the map
 * overlays down again.
 */
package com.fenvovel.module.map.sdkmap;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.AppContext;
import com.fenvovel.audio.rule.PromptCursor;
import com.fenvovel.browser.localservice.MenuItem2;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteSegment;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.Command;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Panel;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.map.decoration.PinDecoration;
import com.fenvovel.map.decoration.PoiCalloutDecoration;
import com.fenvovel.map.decoration.RouteStopLabelDecoration;
import com.fenvovel.map60.ConnectionInfo;
import com.fenvovel.module.browser.localservice.map.MapItem;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.module.nav.routesummary.RouteProgress;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;
import com.fenvovel.sdk.framework.map.decoration.ConfigurableDecoration;
import com.fenvovel.sdk.framework.route.RouteCursor;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import org.json.me.JSONObject;

import java.util.Vector;

/**
 * Map page flow that hosts the SDK map view together with its route, traffic
 * and connection overlays and the menu widgets around it.
 */
public class TrafficMapPage extends UiFlow implements MapKeys{

	/**
	 * Action ids (15200 plus the item's position) of the drive-to, share and record entries, or -1
	 * when absent. They are static, so every page instance shares them; buildListItems sets them
	 * and findCachedView reads them to build the options popup.
	 */
	static private int driveToIndex = -1;
	static private int shareLocationIndex = -1;
	static private int recordLocationIndex = -1;

	/**
	 * Page model built by buildPage. Its content panel holds the map view as child 0 and the
	 * overflow button panel as child 1, and updateRouteSummary may later replace a child.
	 */
	protected Model contentPage;

	private int unusedCounter = 0;

	/**
	 * Hashes of the connection list and the traffic list last drawn. updateMapOverlays skips
	 * redrawing when the current vector's hash matches, and setting a value to 0 forces the next
	 * redraw.
	 */
	private int routeListHash = 0;
	private int trafficListHash = 0;

	/**
	 * Number of traffic pins shown per page on the map.
	 */
	protected int pageSize = 10;

	public TrafficMapPage(AudioHost sync, Toolkit toolkit) {
		super(sync, toolkit);
	}

	/**
	 * Builds the command for one named menu action: a link-style widget when xhtml is true, a
	 * labelled widget otherwise. Returns null for unknown names and for the cases left out
	 * (Traffic in display mode 2; Zoom, RecordLocation and ShowTrafficCamera in xhtml), and
	 * callers skip null results.
	 */
	private Command createMenuItem(String ids, boolean xhtml) {
		int mode = context.getIntOrMinusOne(KEY_DISPLAY_MODE);
		Command item = null;

		if ("CurrentLocation".equalsIgnoreCase(ids)) {
			if (xhtml) {
				item = createWidget(15112, this.getString(1038),
						4, 1);
			} else {
				item = createWidgetFor(15112, 1038);
			}
		} else if ("Traffic".equalsIgnoreCase(ids) && mode != 2) {
			int textId = 4022;
			// The label depends on whether the map's traffic settings report ready, so command
			// 15101 shows one of two texts.
			if (AppContext.getInstance().getMapControl().getMapView().getSettings().isReady()) {
				textId = 4025;
			}
			if (xhtml) {
				item = createWidget(
						15101, getString(textId),
						4, 1);
			} else {
				item = createWidgetFor(15101, textId);
			}
		} else if ("Zoom".equalsIgnoreCase(ids)) {			
			if (!xhtml) {
				item = createWidgetFor(15113,
						4039);
			}
		} else if ("TrafficSummary".equalsIgnoreCase(ids)) {
			if (xhtml) {
				item = createWidget(
						15115, getString(15),
						4, 1);
			} else {
				item = createWidgetFor(15115,
						15);
			}
		} else if ("RecordLocation".equalsIgnoreCase(ids)) {
			if (!xhtml) {
				item = createWidgetFor(15104,
						4029);
			}
		} else if ("AddTrafficCamera".equalsIgnoreCase(ids)) {
			item = createWidgetFor(15116, 68);
		} else if ("ReportPoliceSpeedTrap".equalsIgnoreCase(ids)) {
			item = createWidgetFor(15118, 69);
		} else if ("ShowTrafficCamera".equalsIgnoreCase(ids)) {
			if (!xhtml) {
				MapViewScreen mapPanel = AppContext.getInstance()
						.getMapControl();
				// The label follows style flag 7 here and flag 8 for the speed trap below, so the
				// entry reflects whether that layer is shown.
				item = createWidgetFor(15125, mapPanel
								.getMapView().getStyle().isEnabledAt(7) ? 77 : 75);
			}
		} else if ("ShowPoliceSpeedTrap".equalsIgnoreCase(ids)) {
			// The request flag is set whenever this entry is built, including the xhtml case where
			// no command is returned.
			context.putBoolean(KEY_SPEED_TRAP_REQUESTED,
					true);
			if (!xhtml) {
				MapViewScreen mapPanel = AppContext.getInstance()
						.getMapControl();
				item = createWidgetFor(15126, mapPanel
								.getMapView().getStyle().isEnabledAt(8) ? 78 : 76);
			}
		}

		return item;
	}

	/**
	 * Serialises a stop to a JSON string by writing it into a DataBuffer and reading the fields
	 * back by position, ints 0 to 6 and strings 0 to 6. Returns null for a null stop or when any
	 * read or put throws, so callers must check for null.
	 */
	private String stopToJson(Stop stop) {
		String text = null;

		if (stop != null) {

			JSONObject json = new JSONObject();

			DataBuffer db = audioSession.getDataBufferFactory().createBuffer();
			stop.writeTo(db);

			try {
				json.put("typeStop", db.getInt(0));
				json.put("lat", db.getInt(1));
				json.put("lon", db.getInt(2));
				json.put("type", db.getInt(3));
				json.put("stopStatus", db.getInt(4));
				json.put("isGeocoded", db.getInt(5));
				json.put("hashCode", db.getInt(6));

				json.put("poiOrStop", "stop");
				json.put("label", db.getString(0));
				json.put("firstLine", db.getString(1));
				json.put("city", db.getString(2));
				json.put("state", db.getString(3));
				json.put("stopId", db.getString(4));
				json.put("zip", db.getString(5));
				json.put("country", db.getString(6));
				// lastLine is always written empty.
				json.put("lastLine", "");
			} catch (Exception e) {
				return null;
			}

			text = json.toString();
		}

		return text;
	}

	/**
	 * Stores an action id under the matching static index, comparing case-insensitively; any other
	 * name is ignored.
	 */
	private static void storeIndexForAction(String id, int index) {
		if ("DriveTo".equalsIgnoreCase(id)) {
			driveToIndex = index;
		} else if ("ShareLocation".equalsIgnoreCase(id)) {
			shareLocationIndex = index;
		} else if ("RecordLocation".equalsIgnoreCase(id)) {
			recordLocationIndex = index;
		}
	}

	/**
	 * Creates a themed button whose preferred width and height are near Integer.MAX_VALUE, so the
	 * layout stretches it to the space it is given.
	 */
	protected static BoundedItem createMenuEntry(int actionId,
			String text, int width, int height) {

		BoundedItem ci = UiWidgetFactory.getInstance().createButton(
				actionId, text, width, height, 11409, 11408);
		ci.setPreferredWidth(Integer.MAX_VALUE - 1);
		ci.setPreferredHeight(Integer.MAX_VALUE - 1);
		ci.setTextColors(ThemeColors.ITEM_NORMAL,
				ThemeColors.ITEM_FOCUSED);
		return ci;
	}

	/**
	 * Marks all three actions as absent; buildListItems calls this before assigning them again, so
	 * stale ids from an earlier menu do not survive.
	 */
	protected static void resetIndices() {
		driveToIndex = -1;
		shareLocationIndex = -1;
		recordLocationIndex = -1;
	}

	/**
	 * Returns the first MapController holding at least one ConfigurableDecoration. Controllers without
	 * decorations are never returned.
	 */
	private static MapController findMapDecorationLayer() {

		MapEngine map = AppContext.getInstance().getMapControl()
				.getMapView();

		// Uses getState() as the component count and checks each MapController's decorations.
		// updateMapOverlays reuses the layer found here instead of attaching a second one.
		for (int i = 0; i < map.getState(); i++) {
			MapComponent mapComponentElement = map
					.getComponent(i);

			if (mapComponentElement instanceof MapController) {

				MapController mapComponent = (MapController) mapComponentElement;
				for (int j = 0; j < mapComponent.getCount(); j++) {
					if (mapComponent.getDecorationAt(j) instanceof ConfigurableDecoration) {
						return mapComponent;
					}
				}
			}
		}
		return null;
	}

	/** Modes 2 and 7 show a result list (the search results map): a callout selects its list index. */
	protected final boolean isRouteMode() {
		int mode = context.getIntOrMinusOne(KEY_ROUTE_MODE);

		return mode == 2
				|| mode == 7;
	}

	/**
	 * Returns the map to a bare state. The decoration layer is hidden, emptied and detached so the
	 * next route draw creates a fresh one; then markers, pins, route, overlays and view are reset
	 * and the map is redrawn.
	 */
	@Override
	public final void refresh() {
		super.refresh();

		MapViewScreen mapControl = AppContext.getInstance().getMapControl();
		MapEngine map = mapControl
				.getMapView();

		MapController mapLayer = findMapDecorationLayer();

		if (mapLayer != null) {
			mapLayer.hide();
			mapLayer.clear();
			map.detachComponent(mapLayer);
		}

		mapControl.setMarkers((Vector) null);
		mapControl.showPins(null, -1, -1, -1, 0);

		map.resetRoute();
		map.resetOverlays();
		mapControl.clearOverlays();
		mapControl.resetView();
		map.invalidate();

	}

	/**
	 * Creates the dialog for a view type code; unknown codes return null.
	 */
	@Override
	protected final Focusable findCachedView(int type) {
		Focusable di = null;

		switch (type) {
		case -2147468635:
		case -2147467617:
			di = UiWidgetFactory
					.getInstance()
					.createMessageBox(6058, -1,
							3, -1, this).getFocusable(); 
			break;

		case -2147467644:
			di = UiWidgetFactory
					.getInstance()
					.createMessageBox(4043, -1,
							3, -1, this).getFocusable(); 
			break;

		case -2147467639: {
			String text = context.getString(KEY_BUBBLE_TEXT);

			di = UiWidgetFactory.getInstance().createBubble(text,
					this).toFocusable(); 
			break;
		}

		case -2147467628:
			di = UiWidgetFactory
					.getInstance()
					.createDialog(20078,
							3, 7, this).toFocusable(); 
			break;

		case -2147467624:
			di = UiWidgetFactory
					.getInstance()
					.createDialog(4047,
							3, 7, this).toFocusable(); 
			break;

		// Options popup for the tapped stop, with one entry per action whose index buildListItems
		// stored. Drive-to is left out when KEY_HIDE_DRIVE_TO is set, which checkEvent does when
		// the GPS location marker is tapped.
		case -2147467619: {
			String text = UiWidgetFactory.describeStop((Stop) context
					.get(KEY_POINT_STOP));

			Vector ids = new Vector(3);
			Vector labels = new Vector(3);
			ResourceStore rc = audioSession.getStringResources();

			if (driveToIndex != -1 && !context.isSet(KEY_HIDE_DRIVE_TO)) {
				ids.addElement(new Integer(driveToIndex));
				labels.addElement(rc.getString(58));
			}

			if (shareLocationIndex != -1) {
				ids.addElement(new Integer(shareLocationIndex));
				labels.addElement(rc.getString(54));
			}

			if (recordLocationIndex != -1) {
				ids.addElement(new Integer(recordLocationIndex));
				labels.addElement(rc.getString(57));
			}

			// Ids and labels are added in step, so both vectors have the same size.
			int[] idArray = new int[ids.size()];
			String[] labelArray = new String[labels.size()];

			for (int i = 0; i < idArray.length; i++) {
				idArray[i] = ((Integer) ids.get(i)).intValue();
				labelArray[i] = (String) labels.get(i);
			}

			// With no actions available the popup still gets one entry, id 2 with string 7, so it
			// is never empty.
			if (idArray.length == 0) {
				idArray = new int[] { 2 };
				labelArray = new String[] { rc.getString(7) };
			}

			di = UiWidgetFactory.getInstance()
					.createOptionsPopup(text, idArray, labelArray, 3,
							this).toFocusable(); 
		}
			break;

		case -2147467616:
			di = UiWidgetFactory
					.getInstance()
					.createDialog(24042,
							3, 7, this).toFocusable(); 
		break;

		// Menu with a single add-traffic entry; checkEvent maps other input on this view to result
		// 3.
		case -2147467615: {
			ResourceStore rc = audioSession.getStringResources();
			String titleRes = rc.getString(8136);
			MenuItemBox menu = ((UiFactory) uiContainer)
					.createMenuBox(0, titleRes, this);

			String addTrafficLabel = rc.getString(8137);
			menu.addItem(
					addTrafficLabel,
					uiContainer.createCommand(15135, addTrafficLabel, 4,
							1));
			di = menu.toFocusable();
			break;
		}
		}

		return di;
	}

	/**
	 * For the map view, detaches the content panel when the map view is one of its children, then
	 * updates the page in place and returns contentPage. Other codes return the given model
	 * unchanged.
	 */
	@Override
	protected final Model refreshView(int code, Model datainfo) {
		Model di = datainfo;

		switch (code) {
		case 16001: {
			if (contentPage != null) {
				for (int i = 0; i < contentPage.getContentPanel().getChildCount(); i++) {
					if (contentPage.getContentPanel().getChild(i) instanceof MapViewScreen) {
						contentPage.getContentPanel().detach();
						break;
					}
				}
			}

			this.updatePage();

			di = contentPage;
			break;
		}
		}
		return di;
	}

	/**
	 * A pending reset-display flag rebuilds the whole page. Otherwise menus are rebuilt only when
	 * reset-items was set, and overlays are hidden on hide-list or reset-list before being
	 * redrawn. The route summary is updated in both cases.
	 */
	protected void updatePage() {
		if (this.consumeResetDisplay()) {
			// buildPage consumes the display flag again and reads false, so clearing contentPage
			// is what makes it create a new page.
			contentPage = null;
			this.buildPage();
		} else {
			if (consumeResetItems() && contentPage.getContentPanel() != null) {
				contentPage.getContentPanel().setCommands(this.buildMenuItems(), 0);
				contentPage.getContentPanel().setCommands(this.buildLinkItems(), 1);
			}

			boolean hideList = context.isSet(KEY_HIDE_LIST);

			boolean reset = context.isSet(KEY_RESET_LIST);

			if (hideList || reset) {
				hideOverlays();
			}

			if (!hideList) {
				MapViewScreen mapPanel = AppContext.getInstance()
						.getMapControl();

				if (context.isSet(KEY_SHOW_TRAFFIC))
					mapPanel.getMapView().getSettings()
							.setEnabled(true);
				updateMapOverlays();
			}
		}

		updateRouteSummary();
	}

	/**
	 * Maps input on a view to a flow result code, where -1 means none. Type 2 key events and type
	 * 11 map events on the map view are handled first. When nothing matched, type 3 events, the
	 * menu view and finally the base class decide.
	 */
	@Override
	protected final int checkEvent(int command, InputEvent event) {
		int result = -1;

		if (event.getType() == 2) {
			int itemId = event.getKeyCode();

			if (command == 16001) {
				hasTrafficItems();

				// Keys -10 to -18 and -20 select a list index through -9 - itemId: -10 gives 1,
				// -18 gives 9 and -20 gives 11.
				if (itemId >= -18 && itemId < -9 || itemId == -20) {
					context.put(KEY_SELECTED_INDEX,
							new Integer(-9 - itemId));
					result = 15107;
				} else if (itemId == -203) {
					result = 15105;
				} else if (itemId == -204) {
					result = 15106;
				} else if (itemId == -2) {
					int mode = context
							.getIntOrMinusOne(KEY_ROUTE_MODE);

					// Outside modes 0, 1 and 5 this key always yields result 1; in those modes it
					// does so only when the GPS provider has a last fix.
					if (mode != 1
							&& mode != 5
							&& mode != 0) {
						result = 1;
					} else if (audioSession.getGpsProvider().getLastFix() != null) {
						result = 1;
					}
				}
			}
		} else if (event.getType() == 11) {
			switch (command) {
			case 16001:
				switch (event.getAction()) {
				case 1: {
					// Action 1 is a tap on a map decoration. The decoration's class decides what
					// is stored in the context before result 15131 or 15132.
					if (event.getSource() instanceof PinDecoration) {
						PinDecoration decoration = (PinDecoration) event
								.getSource();

						if (decoration.getStop() != null) {

							context.put(KEY_POINT_STOP, decoration
									.getStop());

							String poiJson = stopToJson(decoration
									.getStop());

							// set pointStop and poiJson
							if (poiJson != null && poiJson.trim().length() > 0) {
								context.put(KEY_POI_JSON, poiJson);
							}

							result = 15131;
						}
					} else if (event.getSource() instanceof GpsLocationDecoration) {

						GpsLocationDecoration decoration = (GpsLocationDecoration) event
								.getSource();

						if (decoration.getCurrentStop() != null) {
							context.put(KEY_POINT_STOP, decoration.getCurrentStop());

							String poiJson = stopToJson(decoration.getCurrentStop());

							// set pointStop and poiJson
							if (poiJson != null && poiJson.trim().length() > 0) {
								context.put(KEY_POI_JSON, poiJson);
							}

							// Tapping the own position hides drive-to in the options popup built
							// by findCachedView.
							context.putBoolean(KEY_HIDE_DRIVE_TO, true);

							result = 15131;
						}
					} else if (event.getSource() instanceof PoiCalloutDecoration) {

						if (this.isRouteMode()) {
							int value = ((PoiCalloutDecoration) event.getSource()).getIndex();
							context.putInt(KEY_SELECTED_INDEX, value);
							result = 1;
						} else if (context.getIntOrMinusOne(KEY_ROUTE_MODE) == 1) {

							// In mode 1 the callout index selects a MapItem from KEY_MAP_ITEMS,
							// which updateMapOverlays saves. Its ConnectionInfo and coordinates
							// are copied into a new stop, so the index must be within that vector.
							int value = ((PoiCalloutDecoration) event.getSource()).getIndex();
							String poiJSON = null;

							Vector connections = (Vector) context.get(KEY_MAP_ITEMS);
							MapItem item = (MapItem) connections.elementAt(value);
							ConnectionInfo cInfo = (ConnectionInfo) item.getRequest();
							Stop stop = audioSession.getStopFactory().createStop();

							stop.setId(cInfo.id);
							stop.setFirstLine(cInfo.serverHost + " "
									+ cInfo.userAgent);

							stop.setLatitude(item.getLat());
							stop.setLongitude(item.getLon());

							poiJSON = cInfo.apiKey;

							// set pointStop and poiJson
							if (poiJSON != null && poiJSON.trim().length() > 0) {
								context.put(KEY_POI_JSON, poiJSON);
							}

							context.put(KEY_POINT_STOP, stop);
							result = 15131;
						}
					} else if (event.getSource() instanceof TextDecoration) {
						// A feature label: its alignment is the feature (incident) type, x and y
						// its latitude and longitude.
						TextDecoration decoration = (TextDecoration) event
								.getSource();
						int incidentType = decoration.getAlignment();

						// Types 7 and 8 are skipped. Any other label becomes a traffic incident
						// built from the decoration's fields.
						if (incidentType != 7
								&& incidentType != 8) {

							TrafficIncident incident = BaseApplication.getInstance()
									.getTrafficService()
									.createDefaultRoute(uiContainer.getResources());
							incident.setType(decoration
									.getAlignment());
							incident.setDescription(decoration.getSubtext());
							incident.setLatitude(decoration.getX());
							incident.setLongitude(decoration.getY());

							context.put(KEY_TRAFFIC_INCIDENT, incident);
							result = 15132;
						}
					}
					break;
				}

				case 6: {
					result = 15112;
					break;
				}
				case 7: {
					result = -1;
					break;
				}

				// Actions 10, 12 and 13 set one-shot flags that updatePage consumes, and all three
				// return 116018. Action 13 also zeroes trafficListHash, so the traffic pins are
				// redrawn even if the list is unchanged.
				case 10: {
					context.putBoolean(KEY_RESET_ITEMS, true);
					result = 116018;
					break;
				}

				case 11: {
					result = 15200;
					context.put(KEY_ACTION_NAME,
							"ListResult");
					break;
				}

				case 12: {
					context.putBoolean(KEY_RESET_LIST, true);
					result = 116018;
					break;
				}

				case 13: {
					context.putBoolean(KEY_RESET_DISPLAY, true);
					context.putBoolean(KEY_RESET_LIST, true);
					trafficListHash = 0;
					result = 116018;
					break;
				}
				}

				break;
			}
		}

		if (result == -1) {
			// Type 3 events get a result for each listed view and 2 for any other view. For other
			// event types, the menu view always gives 3 and the remaining views defer to the base
			// class.
			if (event.getType() == 3) {
				switch (command) {
				case 16001:
					result = 15108;
					break;

				case -2147467630:
					result = 15108;
					break;

				case -2147467625:
					result = 3;
					break;

				default:
					result = 2;
					break;
				}

			} else if (command == -2147467615) {
				result = 3;
			} else {
				result = super.checkEvent(command, event);
			}
		}
		return result;
	}

	protected void hideOverlays() {
	}

	/**
	 * Previous and next actions on the map view move the map's selection directly and return
	 * false, so the flow does not process them further. Every other action is accepted.
	 */
	@Override
	protected boolean acceptsAction(int command, int action) {
		boolean accepts = true;

		if (command == 16001) {
			if (action == 15128) {

				AppContext.getInstance().getMapControl()
						.selectPrevious();
				accepts = false;
			} else if (action == 15129) {

				AppContext.getInstance().getMapControl()
						.selectNext();
				accepts = false;
			}
		}

		return accepts;
	}

	/**
	 * Only the map view code builds a page; other codes return null.
	 */
	@Override
	protected final Model createView(int code) {
		Model model = null;

		switch (code) {
		case 16001:
			buildPage();
			model = contentPage;
			break;
		}

		return model;
	}

	/**
	 * Consumes both reset flags, creates the page when it is missing or reset, fills the menus
	 * when requested, registers the presenter for map data events and redraws the overlays.
	 * buildMenuItems must run before the overflow panel is filled, because it stores the overflow
	 * commands that loop reads.
	 */
	protected void buildPage() {
		boolean resetDisplay = consumeResetDisplay();
		boolean resetItems = consumeResetItems();

		MapViewScreen mapPanel = AppContext.getInstance()
				.getMapControl();
		// Turns on every layer bit of the map view.
		mapPanel.setLayerMask(Integer.MAX_VALUE);

		if (context.isSet(KEY_SHOW_TRAFFIC)) {

			mapPanel.getMapView().getSettings().setEnabled(true);
		}

		if (contentPage == null || resetDisplay) {
			contentPage = ((UiFactory) uiContainer).createPage(0,
					true);
			// The map view becomes child 0 and the panel added below becomes child 1; the
			// child-count check further down relies on this order.
			contentPage.getContentPanel().add(mapPanel);

			Command padding = createWidget(2, "", 2, 2);

			contentPage.getContentPanel().setCommand(padding, 2);

			Container widgetPanel = contentPage.getContentPanel();

			UiFactory factory = (UiFactory) uiContainer;

			Container containerPanel = factory
					.createPanel(0);
			containerPanel.setPadding(0, 0, 5, 5);
			containerPanel.setLayout(factory
					.createLayout(9));
			containerPanel
					.setBackgroundPainter(new ImageLnf(
							uiContainer));
			Display2 buffers = uiContainer.loadImage(650, 0,
					uiContainer.getResources());
			containerPanel.setBackgrounds(buffers, buffers);
			widgetPanel
					.add((Component) containerPanel);

			// A new page has empty menus, so items are always built for it.
			resetItems = true;
		}

		if (resetItems) {
			if (contentPage.getContentPanel() != null) {
				contentPage.getContentPanel().setCommands(buildMenuItems(), 0);

				// Overflow buttons are added only when the page holds exactly the map and the
				// button panel.
				if (contentPage.getContentPanel().getChildCount() == 2) {
					Panel panel = (Panel) contentPage
							.getContentPanel().getChild(1);

					Vector menuItems = context
							.getVector(KEY_OVERFLOW_ITEMS);

					if (menuItems != null) {
						UiFactory factory = (UiFactory) uiContainer;
						ResourceStore rc = audioSession.getImageResources();

						for (int i = 0; i < menuItems.size(); i++) {
							Command am = (Command) menuItems
									.get(i);

							Display2 buffers = null;
							Display2 bufferf = null;
							int buttonId = am.getId();

							// Each overflow command gets its normal and focused icon pair by id.
							// SearchNearBy commands carry list action ids of 15200 or more, and
							// commands that match nothing get no icons.
							if (buttonId == 15112) {
								buffers = factory.loadImage(
										11500, 0, rc);
								bufferf = factory.loadImage(
										11501, 0, rc);
							} else if (buttonId == 15101) {
								buffers = factory.loadImage(
										11502, 0, rc);
								bufferf = factory.loadImage(
										11503, 0, rc);
							} else if (buttonId == 15125) {
								buffers = factory.loadImage(
										11504, 0, rc);
								bufferf = factory.loadImage(
										11505, 0, rc);
							} else if (buttonId >= 15200
									&& "SearchNearBy".equalsIgnoreCase(am
											.getName())) {
								buffers = factory.loadImage(
										11506, 0, rc);
								bufferf = factory.loadImage(
										11507, 0, rc);
							}

							BoundedItem item = factory
									.createButton(buttonId, "");

							item.setLayout(3);
							item.setAlignment(3);
							item.setIcons(buffers, bufferf);
							item.setBackgroundIds(11357, 11356);
							item.setTextColors(
									ThemeColors.ITEM_NORMAL,
									ThemeColors.ITEM_FOCUSED);
							panel.add(item);
						}
					}

				}

				// Link items are built after the overflow panel is filled. buildListItems(true)
				// leaves KEY_OVERFLOW_ITEMS untouched, since only the non-xhtml pass stores it.
				contentPage.getContentPanel().setCommands(buildLinkItems(), 1);
			}
		}

		mapPanel.setInteractive(true);

		MapEngine map = mapPanel.getMapView();

		// The context must be an SdkMapPresenter, or these casts throw. Registration repeats on
		// every build. The traffic layer (getSettings, which the Traffic command toggles) reports
		// its loads on channel 0, the road tile layer (getOptions) on channel 1.
		if (map.getSettings() != null) {
			map.getSettings().getMapData().getSource()
					.notifyEvent((SdkMapPresenter) context, 0);
		}

		if (map.getOptions() != null) {
			map.getOptions().getMapData().getSource()
					.notifyEvent((SdkMapPresenter) context, 1);
		}

		this.updateMapOverlays();
	}

	/**
	 * Rewrites menu selections before dispatch. A type 1 action of 15200 or more indexes the
	 * system items first and the keyboard items after them; the action becomes 15200 and the item
	 * id goes under KEY_ACTION_NAME. For example, with 4 system items, action 15205 selects
	 * keyboard item 1. Always returns false.
	 */
	@Override
	public final boolean acceptEvent(InputEvent event) {
		int type = event.getType();
		int itemIds = event.getAction();

		if (type == 1 && itemIds >= 15200) {
			Vector sysItems = context
					.getVector(KEY_MENU_ITEMS);
			Vector keyItems = context
					.getVector(KEY_KEYBOARD_ITEMS);

			int menuIndex = itemIds - 15200;
			if (sysItems != null && menuIndex < sysItems.size()) {
				MenuItem2 menuItem = (MenuItem2) sysItems
						.elementAt(menuIndex);
				event.setAction(15200);
				context.put(KEY_ACTION_NAME,
						menuItem.itemId);
			} else if (keyItems != null
					&& menuIndex < sysItems.size() + keyItems.size()) {
				MenuItem2 menuItem = (MenuItem2) keyItems
						.elementAt(menuIndex - sysItems.size());

				event.setAction(15200);
				context.put(KEY_ACTION_NAME,
						menuItem.itemId);

				// Choosing drive-to clears markers and pins and zeroes routeListHash, so
				// updateMapOverlays redraws the connection list.
				if ("DriveTo".equals(menuItem.itemId)) {
					context.putBoolean(KEY_DRIVE_TO_REQUESTED, true);

					MapViewScreen mapPanel = AppContext.getInstance()
							.getMapControl();
					mapPanel.setMarkers((Vector) null);
					mapPanel.showPins(null, -1, -1, -1, 0);
					routeListHash = 0;
				}
			}
		} else if (type == 55
				&& context.getIntOrMinusOne(KEY_ROUTE_MODE) == 4) {
			// In route mode 4, type 55 events become action 15134 with state 1.
			event.setAction(15134);
			event.setState(1);
		}

		return false;
	}

	/**
	 * Turns the context's system menu items into commands, and only while the context is in state
	 * 16001; otherwise it returns null. The non-xhtml pass moves some entries into an overflow
	 * vector stored under KEY_OVERFLOW_ITEMS. The array has one slot per system item and is filled
	 * from the front, so unused tail slots stay null.
	 */
	protected final Command[] buildListItems(boolean xhtml) {
		Vector sysItems = (Vector) context.get(KEY_MENU_ITEMS);
		Command[] items = null;

		if (sysItems == null || context.currentState != 16001) {
			return items;
		}

		items = new Command[sysItems.size()];
		isRouteMode();

		Vector xhtmlItems = null;

		if (!xhtml) {

			xhtmlItems = new Vector(4);
		}

		Vector items2 = new Vector();

		resetIndices();

		int realIndex = 0; // for real items

		for (int index = 0; index < sysItems.size(); index++) {
			MenuItem2 menuItem = (MenuItem2) sysItems.elementAt(index);

			switch (menuItem.type) {
			case 0: {
				if (!xhtml) {
					boolean addedToXhtml = false;
					if (menuItem != null) {
						// Action ids are 15200 plus the position in the system vector; acceptEvent
						// reverses this.
						int actionId = 15200 + index;
						String label = menuItem.itemId;

						if (!isRouteMode()
								&& "SearchNearBy".equalsIgnoreCase(label)) {
							xhtmlItems.add(createWidget(actionId, "SearchNearBy", 4, 1));
							addedToXhtml = true;
						}
					}

					if (addedToXhtml) {
						break;
					}
				}

				// In the xhtml pass, DriveTo and SearchNearBy are the only type 0 items that
				// become commands.
				if (xhtml) {
					String linkValue = menuItem.itemId;

					if (!linkValue.equalsIgnoreCase("DriveTo")
							&& !linkValue.equalsIgnoreCase("SearchNearBy")) {
						break;
					}

					items[realIndex++] = createWidget(15200 + index, menuItem.text, 4, 1);
					break;
				}

				items[realIndex++] = createLabel(15200 + index, menuItem.text);
				items2.addElement(menuItem);
			}
				break;

			case 1: {

				// Each type 1 item records its action id, so the options popup sees it even when
				// the item moves to the overflow vector.
				storeIndexForAction(menuItem.targetId, 15200 + index);

				if (!xhtml) {
					boolean addedToXhtml = false;
					if (menuItem != null) {
						String name = menuItem.targetId;
						boolean routeMode = isRouteMode();

						// CurrentLocation and Traffic always go to the overflow vector;
						// ShowTrafficCamera goes there only outside route mode.
						if ("CurrentLocation".equalsIgnoreCase(name)) {
							xhtmlItems.add(createWidget(15112, "", 4, 1));
							addedToXhtml = true;
						} else if ("Traffic".equalsIgnoreCase(name)) {
							xhtmlItems.add(createWidget(15101, "", 4, 1));
							addedToXhtml = true;
						} else if (!routeMode
								&& "ShowTrafficCamera".equalsIgnoreCase(name)) {
							xhtmlItems.add(createWidget(
									15125,
									"",
									4, 1));
							addedToXhtml = true;
						}
					}

					if (addedToXhtml) {
						break;
					}
				}

				Command item = menuItem == null ? null : createMenuItem(
						menuItem.targetId,
						xhtml);
				if (item != null) {
					items[realIndex++] = item;
				}

			}
				break;

			case 2:
				break;
			}

		}

		Vector keyBoardItem = context
				.getVector(KEY_KEYBOARD_ITEMS);

		if (keyBoardItem != null && keyBoardItem.size() > 0) {
			// Keyboard items replace any indices set above. After the reset, their ids continue
			// after the system items: with 3 system items, the first keyboard item gets 15203.
			resetIndices();

			for (int size = sysItems.size(); size < keyBoardItem.size() + sysItems
					.size(); size++) {

				MenuItem2 keyItem = (MenuItem2) keyBoardItem
						.elementAt(size - sysItems.size());
				storeIndexForAction(keyItem.itemId, (size + 15200));
			}
		}

		if (xhtmlItems != null) {
			context.put(KEY_OVERFLOW_ITEMS,
					xhtmlItems);
		}

		return items;
	}

	/**
	 * Shows a caption panel only in route modes 4 and 3. Mode 4 builds one bold distance and
	 * arrival text from the route progress, and mode 3 builds three lines from follower time,
	 * range and duration. The panel replaces content child 1 in mode 4 and child 0 in mode 3.
	 */
	protected final void updateRouteSummary() {
		int mode = context.getIntOrMinusOne(KEY_ROUTE_MODE);
		if (mode != 4 && mode != 3) {
			return;
		}

		String[] caption = null;
		int index = 0;

		StringBuffer result = new StringBuffer();

		if (mode == 4) {
			index = 1;

			RouteProgress progress = ((SdkMapPresenter) context)
					.getRouteSummary();
			RouteResult route = progress.route;

			// With no route in mode 4, caption stays null and the page is left untouched.
			if (route != null) {
				NavigationController controller = audioSession
						.getNavigationController();

				if (controller.isRunning()
						&& AppContext.getInstance().getMapControl().getAudioIndicator() != null) {
					AppContext.getInstance().getMapControl().getAudioIndicator()
							.setVisible(false);
				}

				// Distance for the current segment index and remaining distance to the end both
				// come from PromptCursor; the remaining distance leads the bold text.
				int stepDistance = PromptCursor.getRouteDistance(route, progress.getSegmentIndex(), controller);
				int totalDistance = PromptCursor
						.getRemainingDistance(route, controller);

				// formatDistance is the string resource's distance formatter.
				String distanceString = getResources().formatDistance((long) totalDistance);
				result.append("<bold>");
				result.append(distanceString);
				result.append(", ");

				ResourceStore resource = audioSession.getStringResources();
				String distance = resource.getString(23001);
				String distanceUnit = resource.getString(23002);

				result.append(UiWidgetFactory.formatDuration(stepDistance, distance, distanceUnit));
				result.append(" "
						+ resource.getString(23007));

				int minutes = progress.route.getTimeToArrival();
				String timeString = "";

				// Sixty minutes or more get a formatted duration, with minutes * 1000 passed in
				// (90 becomes 90000). Values from 0 to 59 use string 23008 and negative values use
				// 23009.
				if (minutes >= 60) {
					String timeToEndString = UiWidgetFactory.formatDuration(minutes * 1000, resource.getString(23001), resource.getString(23002));
					timeString = resource.getString(23005) + " " + timeToEndString + " "
							+ resource.getString(23006);

				} else if (minutes < 60 && minutes >= 0) {
					timeString = resource.getString(23008);
				} else if (minutes < 0) {
					timeString = resource.getString(23009);
				}
			
				result.append("</bold>");
				result.append("\n");
				result.append("(");
				result.append(timeString);
				result.append(")");
			
				caption = new String[] { result.toString() };
			}

		} else {
			// KEY_FOLLOWER_TIME must hold a Long; a missing value throws here.
			long time = ((Long) context.get(KEY_FOLLOWER_TIME))
					.longValue();

			String label1 = BaseApplication.getInstance().getResources().getString(2122);
			String label2 = BaseApplication.getInstance().getResources().getString(2121);
			String label3 = BaseApplication.getInstance().getResources().getString(2120);
			// formatDistance is the string resource's 12-hour clock formatter.
			String time1 = audioSession.getTimeFormatter().formatTimeOfDay(time);
			String time2 = audioSession.getTimeFormatter().formatDuration(
					(long) context.getIntOrMinusOne(KEY_FOLLOWER_DURATION));
			int range = context.getIntOrMinusOne(KEY_FOLLOWER_RANGE);

			caption = new String[3];
			caption[0] = label1 + " <bold>" + time1 + "</bold>";
			caption[1] = label2 + range;
			caption[2] = label3 + time2;
		}

		if (caption != null && caption.length > 0) {
			Container container = contentPage
					.getContentPanel();
			Component item = container.getChild(index);

			// A type 1000 child is a panel built by an earlier call: mode 4 only updates its text,
			// and mode 3 leaves it as it is.
			if (item.getType() == 1000) {
				if (mode == 4) {
					((ValueEditor) ((Panel) item)
							.getChild(0)).setText(result.toString());
				}
			} else {
				// Mode 3 builds a framed panel with the first line on top and the other two in a
				// row split by a spacer. Mode 4 builds a single scrolling text area.
				boolean hasImage = mode == 3;
				UiFactory uiFactory = (UiFactory) uiContainer;
				Container mainPanel = uiFactory
						.createPanel(1000);

				Display2 bnd = uiFactory.loadImage(
						10901, 0, uiFactory.getResources());

				ValueEditor button;

				if (!hasImage) {
				  button = uiFactory.createTextArea(0, caption[0]);
					button.setPadding(0, 0, 4, 4);
					button.setColors(ThemeColors.TEXT,
							ThemeColors.TEXT);
					button.setBackgrounds(bnd, bnd);
					button.setScrollMode((byte) 1);
					button.setBoldFont(ElementFactory.getFont(uiFactory, 150));
					button.setPlainFont(ElementFactory.getFont(uiFactory, 151));
					mainPanel.add(button);
				} else {

					mainPanel
							.setBackgroundPainter(new ImageLnf(
									uiContainer));
					mainPanel.setBackgrounds(bnd, bnd);
					button = uiFactory.createTextArea(0, caption[0]);
					button.setPadding(8, 8, 4, 4);
					button.setColors(ThemeColors.TEXT,
							ThemeColors.TEXT);
					button.setScrollMode((byte) 0);
					button.setBoldFont(uiFactory.getFont(4));
					button.setPlainFont(uiFactory
							.getFont(5));
					Container imagePanel = uiFactory.createPanel(0);	

					imagePanel.setLayout(uiFactory
							.createLayout(9)); 
					TextComponent text = uiFactory.createText(0, caption[1]);
					text.setLayout(6);
					text.setFont(uiFactory.getFont(5)); 

					text.setPreferredWidth(2147483646);
					text.setPreferredHeight(uiFactory.getFont(5)
							.getHeight());
					imagePanel.add(text);
					Component glue = uiFactory.createSpacer(0);
					glue.setPreferredWidth(Integer.MAX_VALUE);

					imagePanel.add(glue);
					text = uiFactory.createText(0, caption[2]);
					text.setLayout(10);
					text.setFont(uiFactory.getFont(5)); 

					text.setPreferredWidth(2147483646);
					text.setPreferredHeight(uiFactory.getFont(5)
							.getHeight());
					imagePanel.add(text);
					mainPanel.add(button);
					mainPanel.add((Component) imagePanel);
				}

				// Replaces the child in place, so the page keeps its child count.
				container.replace(index, mainPanel);
			}

		}
	}

	/**
	 * Redraws route, connection pins and traffic pins from the context. Drawing runs when neither
	 * pins-only nor result-list is set, or when drive-to was requested. It is then skipped again
	 * if the relevant list's hash matches the one drawn last.
	 */
	protected final void updateMapOverlays() {
		MapViewScreen mapPanel = AppContext.getInstance()
				.getMapControl();

		mapPanel.beginUpdate();

		boolean showPinsOnly = context.isSet(KEY_SHOW_PINS_ONLY);
		boolean showList = context.isSet(KEY_SHOW_RESULT_LIST);
		boolean invokeRoute = context.isSet(KEY_DRIVE_TO_REQUESTED);
		boolean clearRoute = invokeRoute;

		// Parsed as (!showPinsOnly && !showList) || clearRoute.
		boolean clearTraffic = !showPinsOnly && !showList || clearRoute;

		if (clearTraffic) {
			int mode = context
					.getIntOrMinusOne(KEY_ROUTE_MODE);

			if (mode == 1) {
				Vector mapItems = (Vector) context
						.get(KEY_CONNECTIONS);

				if (mapItems != null && mapItems.hashCode() == routeListHash) {
					clearTraffic = false;
				}
			} else if (isRouteMode()) {

				Vector mapItems = (Vector) context
						.get(KEY_TRAFFIC_ITEMS);

				if (mapItems != null && mapItems.hashCode() == trafficListHash) {
					clearTraffic = false;
				}
			}
		}

		if (clearTraffic) {
			RouteResult result = (RouteResult) context
					.get(KEY_ROUTE);

			MapViewScreen mapPanel2 = AppContext.getInstance()
					.getMapControl();
			MapController mapLayer = findMapDecorationLayer();

			if (mapLayer != null) {
				mapLayer.clear();
			}

			// A route in KEY_ROUTE is drawn with stop labels on the decoration layer, which is
			// created and attached at index 2 when findMapDecorationLayer finds none. The
			// decoration is also saved under KEY_ROUTE_DECORATION.
			if (result != null) {
				RouteCursor rvm = new RouteCursor(result);
				MapEngine map = mapPanel2.getMapView();

				if (mapLayer == null) {
					mapLayer = (MapController) AppContext
							.getMapSdk()
							.createMapView(
									4,
									map);
					map.attachComponentAt(mapLayer, 2);
				}

				AppContext.getInstance();

				// display route
				Stop destination = (Stop) context
						.get(KEY_DESTINATION);
				Stop origin = (Stop) context
						.get(KEY_ORIGIN);

				ConfigurableDecoration decoration = new RouteStopLabelDecoration(
						map, rvm, destination, origin);
				decoration.setLevel(0);

				mapLayer.addDecoration(decoration);

				context
						.put(KEY_ROUTE_DECORATION,
								decoration);

				// Tracking is turned off so the map stays on the fitted route.
				mapPanel2.setTracking(false);

				// Unless KEY_KEEP_ZOOM is set, the view is centred on the route and zoomed to fit.
				// The flag is removed afterwards, so it applies to one draw only.
				if (!context.isSet(KEY_KEEP_ZOOM)) {

					int centerX = rvm.getCenterX();
					int centerY = rvm.getCenterY();

					int screenWidth = ScreenHolder.getInstance().getWidth();
					// Map height is the screen height minus the status bar and the heights of
					// images 10901, 5 and 650; 10901 and 650 are the backgrounds of the summary
					// and overflow panels.
					int mapHeight = ScreenHolder.getInstance().getHeight()
							- ScreenHolder.getInstance().getStatusBarHeight()
							- ComponentRegistry.getInstance().getImage(10901)
									.getHeight()
							- ComponentRegistry.getInstance().getImage(5).getHeight()
							- ComponentRegistry.getInstance().getImage(650)
									.getHeight();

					int zoomLevel = rvm.fitZoom(centerX, centerY, map,
							screenWidth, mapHeight);

					map.setCenter(centerX, centerY);

					Display2 buffers = uiContainer.loadImage(261, 0,
							uiContainer.getResources());
					Display2 bufferf = uiContainer.loadImage(260, 0, uiContainer.getResources());

					int srcTileX = 0;
					int srcTileY = 0;

					int destTileX = 0;
					int destTileY = 0;

					// first route edge
					RouteEdge rd = result.getSegment(0).getEdge(0);
					if (rd != null) {
						srcTileX = rd.getX(0);
						srcTileY = rd.getY(0);
					}

					// final route edge
					RouteSegment lastSegment = result.getSegment(result.getSegmentCount() - 1);
					rd = lastSegment.getEdge(lastSegment.getEdgeCount() - 1);
					if (rd != null) {
						destTileX = rd.getX(rd.getPointCount() - 1);
						destTileY = rd.getY(rd.getPointCount() - 1);

						// Ends closer than 10 in both axes are pushed apart by 15. For example,
						// 100,200 and 105,204 give a destination of 120,219, so the check below
						// compares two separate positions.
						if (Math.abs(srcTileX - destTileX) < 10
								&& Math.abs(srcTileY - destTileY) < 10) {
							destTileX += 15;
							destTileY += 15;
						}
					}

					// Pixel coordinates become degrees and mercator latitude. A viewport set to
					// the fitted centre, size and zoom then projects them back to screen
					// positions.
					int srcLon = TileMath
							.pixelToDegrees(srcTileX);
					int srcLat = TileMath
							.latitudeToMercator(srcTileY);

					int destLon = TileMath
							.pixelToDegrees(destTileX);
					int destLat = TileMath
							.latitudeToMercator(destTileY);
					int centerLon = TileMath.pixelToDegrees(centerX);
					int centerLat = TileMath.latitudeToMercator(centerY);

					Viewport translater = AppContext
							.getMapSdk()
							.getViewport();
					translater.setOriginY(centerLat);
					translater.setOriginX(centerLon);
					translater.setWidth(screenWidth);
					translater.setHeight(mapHeight);
					translater.setZoom(zoomLevel);

					// The start must lie at least 10 from the left, one marker width from the
					// right, 5 from the bottom, and half a marker height plus 5 from the top. The
					// destination is checked against the same margins only when the start passes.
					int[] source = new int[] { translater.toScreenX(srcLon),
							translater.toScreenY(srcLat) };
					// zoom out once if start or end is out of screen
					if (source[0] >= 10
							&& source[0] <= screenWidth
									- buffers.getWidth()
							&& source[1] <= mapHeight - 5
							&& source[1] >= buffers.getHeight()
									/ 2 + 5) {
						int[] dest = new int[] { translater.toScreenX(destLon),
								translater.toScreenY(destLat) };
						if (dest[0] < 10
								|| dest[0] > screenWidth
										- bufferf.getWidth()
								|| dest[1] > mapHeight - 5
								|| dest[1] < bufferf.getHeight()
										/ 2 + 5) {
							zoomLevel = zoomLevel + 1;
						}
					} else {
						zoomLevel += 1;
					}

					int maxZoom = map.getCenterX();

					if (zoomLevel > maxZoom) {
						zoomLevel = maxZoom;
					}

					map.setZoom(zoomLevel);
					// The final zoom goes to both the map engine and the panel, together with the
					// centre.
					mapPanel2.setCenter(centerX, centerY, zoomLevel);

				}

				context.remove(KEY_KEEP_ZOOM);
			}

			MapViewScreen mapPanel3 = AppContext.getInstance()
					.getMapControl();
			// Outside route modes, pins are refreshed and markers cleared.
			if (!isRouteMode()) {
				mapPanel3.refreshPins();
				AppContext.getInstance().getMapControl()
						.setMarkers((Vector) null);
			}

			if (context.getIntOrMinusOne(KEY_ROUTE_MODE) == 1) {

				Vector connections = (Vector) context
						.get(KEY_CONNECTIONS);

				// Stores the hash of the list drawn now, so an unchanged list is skipped next
				// time.
				routeListHash = connections != null ? connections.hashCode() : 0;

				// With no connections, one item is built from KEY_ADDRESS, or KEY_DEFAULT_ADDRESS
				// when that is null. A POI on the address supplies the stop and uses its timestamp
				// as id. The second text reads house number and street, plus ", city" when a city
				// is present.
				if (connections == null || connections.size() == 0) {
					Address address = (Address) context
							.get(KEY_ADDRESS);

					if (address == null) {
						address = (Address) context.get(KEY_DEFAULT_ADDRESS);
					}

					if (address != null) {
						connections = new Vector();
						MapItem item = new MapItem();
						connections.addElement(item);
						ConnectionInfo cInfo = new ConnectionInfo();
						item.setRequest(cInfo);

						Stop stop = address
								.getStop();

						if (address.getPoi() != null) {
							cInfo.id = address.getPoi().getTimestamp();
							stop = address.getPoi().getStop();
						}

						if (stop != null) {

							item.setLat(stop
									.getLatitude());
							item.setLon(stop.getLongitude());

							cInfo.serverHost = stop
									.getLabel();
							String label = stop
									.getHouseNumber()
									+ " "
									+ stop
											.getStreet();
							if (stop.getCity() != null && stop.getCity().length() > 0) {
								label += ", "
										+ stop.getCity();
							}

							cInfo.userAgent = label;
						}
					}
				}

				mapPanel3.showPins(null, -1, -1, -1, 0);
				mapPanel3.setConnections(connections);
				mapPanel3.refreshPins();

				// save model for detail page.
				context.put(KEY_MAP_ITEMS, connections);
			}

			else if (isRouteMode()) {

				// this mode, we show items in traffic list.
				Vector allTrafficItems = context
						.getVector(KEY_TRAFFIC_ITEMS);

				// Shows one page of pageSize traffic pins around KEY_SELECTED_INDEX. Index 23 with
				// page size 10 gives page 2, pins 20 to 29 and pin 3 selected. An unset index of
				// -1 gives page 0 and pin -1.
				trafficListHash = allTrafficItems == null ? 0
						: allTrafficItems.hashCode();
				if (allTrafficItems != null && allTrafficItems.size() > 0) {
					Vector pins = new Vector();
					int pageIndex = context
							.getIntOrMinusOne(KEY_SELECTED_INDEX);
					int pageNo = pageIndex / pageSize;
					int pinNo = pageIndex - pageSize * pageNo;

					for (int index = pageSize * pageNo; index < allTrafficItems.size()
							&& index < (pageNo + 1) * pageSize; index++) {
						allTrafficItems.elementAt(index);
						pins.addElement(allTrafficItems.elementAt(index));
					}

					mapPanel3.showPins(pins, pinNo, 1, pageNo * pageSize, 0);
				}
			}
		}
	}

	/**
	 * Reads and clears the reset-items flag, so each request is acted on once.
	 */
	protected final boolean consumeResetItems() {
		boolean flag = context.isSet(KEY_RESET_ITEMS);
		context.putBoolean(KEY_RESET_ITEMS, false);
		return flag;
	}

	/**
	 * Same read-and-clear step for the reset-display flag.
	 */
	protected final boolean consumeResetDisplay() {
		boolean flag = context.isSet(KEY_RESET_DISPLAY);
		context.putBoolean(KEY_RESET_DISPLAY, false);
		return flag;
	}

	/**
	 * Route mode 4 gets a fixed navigation menu in a 10-slot array, with unused slots left null.
	 * Every other mode uses the non-xhtml list items, a pass that also stores the overflow
	 * commands.
	 */
	protected Command[] buildMenuItems() {
		Command[] items;

		if (context.getIntOrMinusOne(KEY_ROUTE_MODE) == 4) {
			
			// True only while navigation runs with a last fix from a provider other than the
			// simulated engine; the toggles below receive its negation.
			boolean hasRealGpsSignal = false; 
			
			if (audioSession.getNavigationController().isRunning()) {
				if (audioSession.getGpsProvider().getLastFix() != null && !(audioSession.getGpsProvider() instanceof com.fenvovel.gps.SimulatedGpsEngine)) {
					hasRealGpsSignal = true;
				}
			}
			
			items = new Command[10];
			int index = 0;
			
			if (!context.isSet(
				KEY_HIDE_NAV_OPTION)) {

				items[index++] = createWidgetFor(15123,
						74);
			}

			items[index++] = createToggleDialog(15124,
					13, hasRealGpsSignal == false);
			
			// The traffic summary and traffic toggle are added only when the regional traffic
			// feature is enabled and not switched off.
			if (RegionalFeatures.getInstance().isFeatureEnabled(
					RegionalFeatures.trafficKey, 0) && !RegionalFeatures.getInstance().trafficOff) {
				items[index++] = createToggleDialog(15115,
						15, hasRealGpsSignal == false);
				items[index++] = createMenuItem("Traffic", false);
			}

			items[index++] = createMenuItem("Zoom", false);
		} else {
			items = buildListItems(false);
		}

		return items;
	}

	/**
	 * Route mode 4 has no link items.
	 */
	protected final Command[] buildLinkItems() {
		Command[] items = context
				.getIntOrMinusOne(KEY_ROUTE_MODE) == 4 ? null
				: buildListItems(true);
		return items;
	}

	/**
	 * True only for a non-empty KEY_TRAFFIC_ITEMS vector.
	 */
	protected final boolean hasTrafficItems() {
		boolean result = false;
		Vector vector = context
				.getVector(KEY_TRAFFIC_ITEMS);
		if (vector != null && vector.size() > 0) {
			result = true;
		}
		return result;
	}

}
