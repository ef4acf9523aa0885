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
