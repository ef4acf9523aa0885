/*
 * Turns screen keys into screens. find asks the application's component factory, which must be a
 * UiFactory, to create the screen whose id is the key's Integer value, or screen 11338 for the
 * default error-code key. The constructor makes this registry the handler of seven of the static
 * keys, but not of mapScreen or navigationScreen. getProperties returns null for every key.
 */
package com.fenvovel.app;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.ErrorCodes;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.Lookup;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Base screen registry which maps an IntKey to a screen
 * created by the UI factory.
 * 
 */
public abstract class ScreenRegistry  implements Lookup {
    public static IntKey mapScreen = new IntKey(new Integer(1));
    private static IntKey navigationScreen = new IntKey(new Integer(3));
	public static IntKey browserScreen = new IntKey(new Integer(4));
	public static IntKey searchScreen = new IntKey(new Integer(8));
	public static IntKey settingsScreen = new IntKey(new Integer(9));
	public static IntKey routeScreen = new IntKey(new Integer(10));
    public static IntKey trafficScreen;
    public static IntKey poiScreen;
    private static IntKey stopsScreen;

    static {
        // keys 11, 12 and 14 are created but not kept
        new IntKey(new Integer(11));
        new IntKey(new Integer(12));
        new IntKey(new Integer(14));
        trafficScreen = new IntKey(new Integer(15));
        poiScreen = new IntKey(new Integer(16));
        stopsScreen = new IntKey(new Integer(17));
    }
	
	/**
	 * The keys are static, so each new registry replaces the handler on them and the most recently
	 * built one wins.
	 */
	public ScreenRegistry() {
		browserScreen.handler = this;
		searchScreen.handler = this;
		settingsScreen.handler = this;
		routeScreen.handler = this;
		trafficScreen.handler = this;
		poiScreen.handler = this;
		stopsScreen.handler = this;
    }

    @Override
    public PropertyBag getProperties(IntKey key) {
    	return null;
    }
    
    @Override
    public final Display2 find(IntKey key) {
    	int code = -1;
    	UiFactory uiFactory = (UiFactory) BaseApplication.getInstance().getComponentFactory();
    	// Checked before the Integer test, so the default key maps to 11338 whatever its key
    	// value.
    	if (ErrorCodes.DEFAULT_CODE.equals(key))
    		return uiFactory.createScreen(11338, 0, uiFactory.getContext());
    	else if (key.key instanceof Integer) {
    		code = ((Integer) key.key).intValue();
    		return uiFactory.createScreen(code, 0, uiFactory.getContext());
    	} else {
    		// A key whose value is not an Integer yields no screen.
    		return null;
    	}
    }
}
