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
	/** The location fix MovingMapModel stores as locationKey, which RouteMapController reads: one key. */
	Object reservedKey       = locationKey;
	Object tripEndedKey      = new Object();
	Object arrivalKey        = new Object();

	/*
	 * Keys that the navigation flows hand to each other. Where two names stand for one value
	 * (the start and end codes that route confirm and the summary read under FlowConstants' names,
	 * the destination stop that the out-of-coverage flow sends as stopKey), they are one object.
	 * Those names (routeStyleChoiceKey, restrictionMaskKey, sentinelJ, fromStopKey, fromAddressKey,
	 * toAddressKey, progressKey, sentinelMixedD) are FlowConstants' keys.
	 */
	Object startCodeKey          = routeStyleChoiceKey;
	Object endCodeKey            = restrictionMaskKey;
	Object routeFlagKey          = sentinelJ;
	Object originStopKey         = fromStopKey;
	Object originAddressKey      = fromAddressKey;
	Object destinationAddressKey = toAddressKey;
	Object stopKey               = destinationStopKey;
	Object TRIP_STATE_KEY        = tripStateKey;
	Object addressRoleKey        = addressModeKey;
	Object alternateExitKey      = new Object();
	Object secondaryExitKey      = new Object();
	Object suppressExitKey       = new Object();
	Object lockStateKey          = new Object();
	/** Route planning (the summary shown): the summary hands it on to traffic as routePlanningModeKey (standaloneKey): one key. */
	Object summaryModeKey        = routePlanningModeKey;
	Object tripDataKey           = progressKey;
	/** Text of the message popup of state -2147483634 (UiFlow reads it as KEY_MESSAGE). */
	Object errorMessageKey       = KEY_MESSAGE;
	Object sendEtaKey            = new Object();
	Object ROUTE_PLANNING_KEY    = new Object();
	Object autoSelectRouteKey    = new Object();
	Object gpsSamplesKey         = new Object();
	Object sampleCountKey        = new Object();
	Object navModeRequestKey     = new Object();
	Object trafficStatusKey      = sentinelMixedD;
}
