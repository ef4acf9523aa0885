package com.fenvovel.module;

/**
 * Lazily created singleton holding application-wide settings.
 */
public final class AppSettings  {
    /**
     * Static, so it is shared no matter which instance is used.
     */
    public static boolean debugEnabled;
    public boolean verbose;
    /** Static instance of the object */
    private static AppSettings instance = null;
    
    /**
     * Both flags start false on each new instance.
     */
    public boolean paused = false;
    public boolean active = false;
    

    /**
     * Unlike the other flags, trace starts true.
     */
    public boolean trace = true;
    
    public String sessionId;
    public String source;
    public String path;
    public String route;

    public String token;
    public String userKey;
    public String label;
    public String endpoint;
    public boolean enabled;
    
    public String origin;
    public String title;
    public String locale;
    public String region;
    public boolean ready;

    /**
     * Whether the start-up capability check also counts capabilities 1 (Java) and 2 (rendering).
     * Nothing in appConfig.dat sets them, so both stay false.
     */
    public boolean checkJava;
    public boolean checkRender;

    /** Prevent instantiation. */
    private AppSettings() {
    }

    /**
     * Public method to return instance of this object. If the instance has not
     * been created previously, a new instance is created and returned to the
     * caller.
     * 
     * @return Reference to an AppSettings object.
     */
    public static AppSettings getInstance() {

        if (instance == null) {
            // Created on first use; every later call returns this same object.
            instance = new AppSettings();
        }

        return instance;
    }

    
}
