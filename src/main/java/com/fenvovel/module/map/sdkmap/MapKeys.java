package com.fenvovel.module.map.sdkmap;

import com.fenvovel.module.map.MapFlowConstants;

/**
 * Keys are distinct Object instances that match by identity. mapZoomLevelKey, which the tracker
 * reads, is inherited from MapFlowConstants, not declared here.
 */
public interface MapKeys extends MapFlowConstants {
	Object startKey = new Object();
	Object zoomKey = new Object();
	Object centerKey = new Object();
	Object stepKey = new Object();
	Object rotationKey = new Object();
	Object regionsKey = new Object();
	Object findAParkingKey = new Object();
	Object overlayKey = new Object();
	Object layerKey = new Object();
	Object bestRouteIndexKey = new Object();
	Object selectionKey = new Object();
	Object modeKey = new Object();
	Object positionKey = new Object();
	Object targetKey = new Object();
	Object isAutoZoomKey = new Object();
	Object trackingFlagKey = new Object();
	Object defaultZoomLevelKey = new Object();
	Object particularRouteShortRoutingBoxKey = new Object();
	Object bufferKey = new Object();
	Object statusKey = new Object();
	Object mapLabelImageKey = new Object();
	Object routeConflictKey = new Object();
	Object sourceKey = new Object();
	Object editToAddressKey = new Object();
	Object optionKey = new Object();

	/** Keys the map flow, its presenter and its pages share through their attribute maps. */
	/** The map's outcome ("Back", "FeatureSelected", ...) that the browser's map service answers the page with. */
	Object ACTION = callbackId;
	Object KEY_ACTION_NAME = new Object();
	/** The address handed to the next flow (AddressDetailHandler, NavigationFlow read it as selectedAddressKey). */
	Object KEY_ADDRESS = selectedAddressKey;
	Object KEY_BUBBLE_TEXT = new Object();
	/** The address map's features (the browser map service's addressFeatures, MapType 1). */
	Object KEY_CONNECTIONS = addressFeatures;
	Object KEY_DEFAULT_ADDRESS = new Object();
	/** The trip's destination stop, handed to the map as the flows' destinationKey: one key. */
	Object KEY_DESTINATION = destinationKey;
	Object KEY_DISPLAY_MODE = new Object();
	Object KEY_DRIVE_TO_REQUESTED = new Object();
	Object KEY_FLOW_STATUS = new Object();
	Object KEY_FOLLOWER_DURATION = new Object();
	Object KEY_FOLLOWER_RANGE = new Object();
	Object KEY_FOLLOWER_TIME = new Object();
	Object KEY_FROM_MAP = new Object();
	Object KEY_HIDE_DRIVE_TO = new Object();
	Object KEY_HIDE_LIST = new Object();
	Object KEY_HIDE_NAV_OPTION = new Object();
	Object KEY_IS_ROUTE_MODE = new Object();
	Object KEY_IS_ROUTE_SELECTED = new Object();
	Object KEY_ITEM_INDEX = new Object();
	Object KEY_KEEP_ZOOM = new Object();
	Object KEY_KEYBOARD_ITEMS = new Object();
	Object KEY_LAYERS_CHANGED = new Object();
	Object KEY_LOCATION_REQUESTED = new Object();
	Object KEY_MAP_DECORATION = new Object();
	Object KEY_MAP_DIRTY = new Object();
	Object KEY_MAP_HEIGHT = new Object();
	Object KEY_MAP_ITEMS = poiFeatures;
	Object KEY_MAP_MODE = mapMode;
	Object KEY_MAP_STATE_UPDATED = new Object();
	Object KEY_MAP_X = new Object();
	Object KEY_MAP_Y = new Object();
	/** The map's menu entries (the browser map service's "ActionsForAddress"). */
	Object KEY_MENU_ITEMS = actions;
	Object KEY_NAV_DATA = new Object();
	Object KEY_OVERFLOW_ITEMS = new Object();
	Object KEY_PAGE_INDEX = new Object();
	Object KEY_POINT_STOP = new Object();
	Object KEY_POI_JSON = new Object();
	Object KEY_RESET_DISPLAY = new Object();
	Object KEY_RESET_ITEMS = new Object();
	Object KEY_RESET_LIST = new Object();
	Object KEY_RESULT_DELIVERED = new Object();
	Object KEY_ROUTE = new Object();
	Object KEY_ROUTE_DECORATION = new Object();
	Object KEY_ROUTE_INDEX = new Object();
	Object KEY_ROUTE_MODE = new Object();
	Object KEY_ROUTE_OPTIONS = new Object();
	Object KEY_ROUTE_PROXY = new Object();
	Object KEY_ROUTE_REQUEST_ID = new Object();
	/** The route that the presenter puts and the page draws (KEY_ROUTE): one key. */
	Object KEY_ROUTE_RESULT = KEY_ROUTE;
	Object KEY_SEARCH_STATUS = new Object();
	Object KEY_SELECTED_ADDRESS = new Object();
	Object KEY_SELECTED_INDEX = poiSelectedIndex;
	Object KEY_SEPARATE_TRAFFIC_LAYER = new Object();
	Object KEY_SHOW_PINS_ONLY = new Object();
	Object KEY_SHOW_RESULT_LIST = new Object();
	Object KEY_SHOW_TRAFFIC = new Object();
	Object KEY_SPEED_TRAP_REQUESTED = new Object();
	Object KEY_TRAFFIC_DATA = new Object();
	Object KEY_TRAFFIC_DELAY = new Object();
	Object KEY_TRAFFIC_INCIDENT = new Object();
	Object KEY_TRAFFIC_ITEMS = new Object();
	Object KEY_TRAFFIC_LENGTH = new Object();
	Object KEY_TRAFFIC_PANEL_SHOWN = new Object();
	Object KEY_TRAFFIC_STATUS = new Object();
	Object KEY_TRAFFIC_TIMESTAMP = new Object();
	Object KEY_USE_SELECTED_ROUTE = new Object();
	Object cameraKey = new Object();
	Object errorMessageKey = new Object();
	Object itemsKey = new Object();
	Object pageIndexKey = new Object();
	Object redrawKey = new Object();
	Object reloadKey = new Object();
	/** The navigation map that MapFlow opens from the moving map (target 4): its pages run in route mode. */
	Object sdkFlagKey = KEY_IS_ROUTE_MODE;
	Object sdkOverlayKey = new Object();
	/** The map type MapFlow hands on (1 address, 2/7 results, 4 navigation): the pages' route mode. */
	Object sdkTargetKey = KEY_ROUTE_MODE;
	Object searchKey = new Object();
	Object selectedIndexKey = new Object();
	Object selectedPoiAdsIndexKey = new Object();
	Object showRoute = new Object();
	Object stateKey = new Object();
	Object summaryKey = new Object();
	Object trafficButtonKey = new Object();
	Object trafficKey = new Object();
}
