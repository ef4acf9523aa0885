package com.fenvovel.app.shortcutapp;

public abstract class ShortcutManager
{
	public static boolean enabled = false;
    public static String appName = "Maps";
    
    private static String mainTitle = "Main";
    protected static ShortcutManager instance;

    /**
     * Returns whatever was last passed to setInstance, or null before any call.
     */
    public static synchronized ShortcutManager getInstance() {
    	return instance;
    }
    public static void setInstance(ShortcutManager shortcutMgr) {
		ShortcutManager.instance = shortcutMgr;
	}
      
	/**
	 * Always returns null.
	 */
	public final ShortcutSupport getShortcut(){
		return null;
	}
}
