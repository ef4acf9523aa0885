package com.fenvovel.module.flow;

public interface FlowConstants
{
    /**
     * Each constant is a distinct empty object, so it can only be matched by reference; the map
     * flows use these as keys into their flow state.
     */
    Object sentinelSmallY = new Object();

	Object sentinelSmallZ = new Object();
	Object sentinelA = new Object();
	Object sentinelB = new Object();
	Object sentinelC = createSentinelC();

	/**
	 * Runs once while the interface is initialised; only the returned object is kept as sentinelC.
	 */
	static Object createSentinelC()
	{
		new Object();
		return new Object();
	}

	Object sentinelD = new Object();
	Object sentinelE = new Object();
	Object sentinelF = new Object();
	Object routeStyleChoiceKey = new Object();
	Object restrictionMaskKey = new Object();
	Object routePlanningModeKey = new Object();
	Object sentinelJ = new Object();
	Object toStopKey = new Object();
	Object fromStopKey = new Object();
	Object fromAddressKey = new Object();
	Object sentinelN = new Object();
	Object sentinelO = new Object();
	Object progressKey = new Object();
	Object toAddressKey = new Object();
	Object sentinelR = new Object();
	Object sentinelS = new Object();
	Object sentinelT = new Object();
	Object sentinelU = new Object();
	Object routeFailedKey = new Object();
	Object pickedRouteEndKey = new Object();
	Object sentinelX = new Object();
	Object sentinelY = new Object();
	Object sentinelZ = new Object();

	Object sentinelAa = new Object();
	Object sentinelAb = new Object();
	Object sentinelAc = new Object();
	Object sentinelAd = new Object();
	Object geocodedStopKey = new Object();
	Object geocodingOriginKey = new Object();
	Object sentinelAg = new Object();
	Object sentinelAh = new Object();
	Object sentinelAi = new Object();
	Object sentinelAj2 = new Object();
	Object sentinelAk = new Object();
	Object sentinelAl = new Object();
	Object sentinelAm = new Object();
	Object sentinelAn = new Object();
	Object sentinelAo = new Object();
	Object sentinelAp = new Object();
	Object sentinelAq = new Object();
	Object sentinelAr = new Object();
	Object sentinelAs = new Object();
	Object sentinelAt = new Object();
	Object sentinelAu = new Object();

	Object sentinelAv2 = new Object();
	Object sentinelAw2 = new Object();
	Object sentinelAx2 = new Object();
	Object sentinelAy = new Object();
	Object sentinelAz2 = new Object();

	Object sentinelMixedA = new Object();
	Object sentinelMixedB = new Object();
	Object sentinelMixedC = new Object();
	Object sentinelMixedD = new Object();

	/**
	 * Keys the module flows use by name; each is a distinct object, like the ones above.
	 */
	Object DESTINATION = new Object();
	Object KEY_CONTEXT = new Object();
	Object KEY_MESSAGE = new Object();
	Object KEY_ORIGIN = new Object();
	Object KEY_PLUGIN_ID = new Object();
	Object KEY_PLUGIN_NAME = new Object();
	Object KEY_PLUGIN_PAGE = new Object();
	Object KEY_PLUGIN_PARAMS = new Object();
	Object KEY_PLUGIN_SOURCE = new Object();
	Object KEY_REINITIALIZE = new Object();
	Object KEY_RESULT_LISTENER = new Object();
	Object KEY_SERVER_STATUS = new Object();
	Object KEY_STATUS_CODE = new Object();
	Object KEY_STATUS_DETAIL = new Object();
	Object KEY_USER_INITIATED = new Object();
	/** Which end of the route an address is picked for (1 the origin, 2 the destination): route confirm
	 * sets it as pickedRouteEndKey, the browser (onCode 15) and navigation (addressRoleKey) read it: one key. */
	Object addressModeKey = pickedRouteEndKey;
	Object audioPromptKey = new Object();
	Object dataInKey = new Object();
	Object destination = new Object();
	/** The destination stop under the names the browser (endStopKey), the navigation flow
	 * (destinationStopKey), the moving map (destinationKey), route confirm and the route summary
	 * (toStopKey) hand it on with: one key. */
	Object destinationKey = toStopKey;
	Object destinationStopKey = destinationKey;
	Object endAddressKey = new Object();
	Object endStopKey = destinationKey;
	Object flowIdKey = new Object();
	Object freshStartKey = new Object();
	Object hasEndPointKey = new Object();
	Object items = new Object();
	/** The entry's restart after the background (ActionTask puts KEY_REINITIALIZE): one key. */
	Object keySkipInit = KEY_REINITIALIZE;
	Object locationKey = new Object();
	Object mixedRouteKey = new Object();
	Object noRouteKey = new Object();
	Object origin = new Object();
	Object originKey = new Object();
	Object parentStateKey = new Object();
	Object pluginActionKey = KEY_PLUGIN_NAME;
	Object resultDataKey = new Object();
	Object retStopDwellKey = new Object();
	Object routeByServerIdKey = new Object();
	Object routeKey = new Object();
	/** The route progress: the moving map (navInfoKey), the navigation flow (tripDataKey) and the route summary
	 * (progressKey) hand it to the browser, which reads routeProgressKey: one key. */
	Object routeProgressKey = progressKey;
	Object routeTagKey = new Object();
	Object routeTypeKey = new Object();
	Object searchAlongKey = new Object();
	Object selectedAddressKey = new Object();
	Object selectedTitleKey = new Object();
	Object startStopDwellKey = new Object();
	/** The origin stop: the browser's start stop is what the navigation flows read as fromStopKey. */
	Object startStopKey = fromStopKey;
	Object stopsKey = new Object();
	Object succeededKey = new Object();
	Object summaryDataKey = new Object();
	Object tripContextKey = new Object();
	Object voiceCommandKey = new Object();
	Object KEY_MIXED_B = KEY_REINITIALIZE;
	Object KEY_PAGE_TITLE = new Object();
	Object KEY_CACHED_POPUP = new Object();

	/**
	 * Shared transition rows of four ints, which MapFlow combines with its own rows. A
	 * third-column value of one row can be the first column of another, as in -2147483618, then
	 * -2147483620, then -2147483619.
	 */
	int[][] eventRuleTable = new int[][] {
		{1, 100102, -2147483634, -1},
		{1, 100103, -2147483633, -1},
		{-2147483633, 2, 2, -1},
		{-2147483634, 2, 2, -1},
		{-2147483633, 3, 2, -1},
		{-2147483634, 3, 2, -1},
		{1, 200003, 2, -1},
		{1, 200006, 2, -1},
		{1, 200011, -2147483635, -1},
		{1, 100107, 5, -1},
		{1, 5, -2147483632, -1},
		{1, 6, -2147483631, -1},
		{-2147483632, 2, 2, -1},
		{-2147483632, 3, 2, -1},
		{1, 9, -2147483625, -1},
		{1, 10, -2147483624, -1},
		{1, 100108, -2147483621, -1},
		{1, 7, -2147483629, -1},
		{1, 200018, -2147483628, -1},
		{1, 4, -2147483637, -1},
		{1, 13, -2147483622, -1},
		{1, 12, -2147483623, -1},
		{1, 11, -2147483618, -1},
		{-2147483618, 100109, -2147483620, -1},
		{-2147483620, 14, -2147483619, -1},
		{1, 100110, -2147483636, -1},
		{1, 201032, -2147483619, -1},
		{1, 2, 2, -1},
		{1, 3, 2, -1}
	} ;
}
