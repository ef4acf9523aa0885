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
	 * Puts a launcher shortcut for the app on the home screen, through the platform's manager;
	 * does nothing before setInstance.
	 */
	public static void create() {
		ShortcutManager manager = getInstance();
		if (manager != null) {
			manager.createShortcut();
		}
	}

	protected abstract void createShortcut();

	/**
	 * Always returns null.
	 */
	public final ShortcutSupport getShortcut(){
		return null;
	}
}
