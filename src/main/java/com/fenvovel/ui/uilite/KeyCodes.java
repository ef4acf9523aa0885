package com.fenvovel.ui.uilite;

import com.fenvovel.app.android.LayoutSizeProvider;
import com.fenvovel.module.AppSettings;

import java.util.Hashtable;

/**
 * Key and action codes are mutable statics, except action40 to action47.
 */
public final class KeyCodes {
	public static int keyBack = 261;
	public static int keyMenu = 260;
	public static int keyDpad = 641;
	public static int keySearch = 10863;
	public static int keyEnter = 14527;

	// Map icons (normal image id, selected image id) of the map view's labels and route layer.
	public static int keyLeft = 233;
	public static int keyUp = 235;
	public static int keyRight = 236;
	public static int keyDown = 246;
	public static int keyPage = 247;
	public static int keyInfo = 248;
	public static int keyCenter = 249;
	public static int keyHome = 254;

	// Map decoration images.
	public static int BUBBLE_ARROW = 207;
	public static int TEXT_BAR_BACKGROUND = 208;
	public static int arrowIcon = 211;
	public static int bubblePointer = 212;
	public static int defaultPin = 213;
	public static int activePin = 214;
	public static int emphasizedPin = 216;
	public static int emphasizedActivePin = 218;
	public static int leftBorder = 219;
	public static int rightBorder = 221;

	/**
	 * Map buttons: each takes three ids (normal, pressed at +1, alternate at +2). The route
	 * buttons step by two for each route, so PAIR spans five ids and MANY up to eight routes.
	 */
	public static int ACTION_BUTTON = 369;
	public static int ZOOM_IN_BUTTON = 372;
	public static int ZOOM_OUT_BUTTON = 375;
	public static int LOCATE_BUTTON = 383;
	public static int ROUTE_BUTTON_SINGLE = 389;
	public static int ROUTE_BUTTON_PAIR = 392;
	public static int ROUTE_BUTTON_MANY = 412;

	// Map summary row images (focused, normal).
	public static int SUMMARY_FOCUSED_ICON = 10710;
	public static int SUMMARY_ICON = 10698;

	// Entry screen logos.
	public static int NAVTEQ_LOGO = 10891;
	public static int OTHER_LOGO = 10892;

	// Startup text images (as 10879) shown while the account syncs, and the status of a start that
	// timed out.
	public static int SYNC_START_ID = 10882;
	public static int SYNC_DONE_ID = 10883;
	public static int TIMEOUT_STATUS = 2232;

	// Navigation screen images.
	public static int keyTopBar = 11429;
	public static int keyStartButton = 11430;
	public static int keyBottomBar = 11431;
	public static int routePanelBackground = 11432;
	public static int routePanelIcon = 11433;

	// Suggestion row images of the search box (as AutoCompleteField's 11407 and 11406).
	public static int SUGGEST_PRIMARY = 11403;
	public static int SUGGEST_SECONDARY = 11402;

	// Image ids of the widget states, which the factory gives default values.
	public static int STATE_PRIMARY = 11510;
	public static int STATE_SECONDARY = 11511;
	public static int STATE_UP = 11512;
	public static int STATE_DOWN = 11513;
	public static int STATE_TOP = 11514;
	public static int STATE_BOTTOM = 11515;
	public static int STATE_LEFT = 11516;
	public static int STATE_RIGHT = 11517;
	public static int STATE_SELECTED = 11518;
	public static int STATE_FOCUSED = 11519;
	public static int STATE_PRESSED = 11520;


	public static int action6 = 14528;
	public static int action7 = 14534;
	private static int action8 = 14535;
	private static int action9 = 14536;
	public static int action10 = 14537;
	private static int action11 = 14538;
	private static int action12 = 14539;
	public static int action13 = 14541;
	private static int action14 = 14542;
	public static int action15 = 14546;
	public static int action16 = 14547;
	public static int action17 = 14548;
	public static int action18 = 14551;
	public static int action19 = 14552;
	public static int action20 = 14553;
	public static int action21 = 14554;
	public static int action22 = 14555;
	public static int action23 = 14556;
	public static int action24 = 14557;
	private static int action25 = 14558;
	public static int action26 = 14559;
	public static int action27 = 14560;
	public static int action28 = 14561;
	public static int action29 = 14567;
	public static int action30 = 14568;
	public static int action31 = 14569;
	public static int action32 = 14571;
	public static int action33 = 14572;
	public static int action34 = 14575;
	public static int action35 = 14576;
	public static int action36 = 14577;
	public static int action37 = 14578;
	public static int action38 = 14579;
	public static int action39 = 14580;

	/**
	 * Static fields initialise in text order, so these finals copy the values assigned above at
	 * class load. Later changes to action13 and the others do not reach them.
	 */
	public static final int action40 = action13;
	public static final int action41 = action24;
	public static final int action42 = action8;
	public static final int action43 = action9;
	public static final int action44 = action11;
	public static final int action45 = action12;
	public static final int action46 = action14;
	public static final int action47 = action25;

	public static int action48 = 15000;
	public static int action49 = 15001;
	public static int action50 = 15002;
	public static int action51 = 15003;
	public static Hashtable pendingActions = new Hashtable();
	static {
		AppSettings settings = AppSettings.getInstance();
		if(settings.token.equals("AIO")){
			pendingActions.put(action48, "");
			pendingActions.put(action48+LayoutSizeProvider.idleTimeoutMs, "");
			
			pendingActions.put(action49, "");
			pendingActions.put(action49+LayoutSizeProvider.idleTimeoutMs, "");
		}
	}
}
