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
}
