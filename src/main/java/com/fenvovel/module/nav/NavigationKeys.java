package com.fenvovel.module.nav;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Attribute keys for flow state. Each is a distinct Object, so a lookup matches only this exact
 * instance, never a key with the same name.
 */
public interface NavigationKeys extends FlowConstants {
	Object pendingRouteKey   = new Object();
	Object pendingAlertKey   = new Object();
	Object tripStateKey      = new Object();
	Object dialogShownKey    = new Object();
	Object gpsReadyKey       = new Object();
	Object wasInNavKey       = new Object();
	Object reroutingKey      = new Object();
	Object initKey           = new Object();
	Object voiceMutedKey     = new Object();
	Object lastTripKey       = new Object();
	Object routeActiveKey    = new Object();
	Object stopRequestKey    = new Object();
	Object suspendedKey      = new Object();
	Object navigatingKey     = new Object();
	Object reservedKey       = new Object();
	Object tripEndedKey      = new Object();
	Object arrivalKey        = new Object();
}
