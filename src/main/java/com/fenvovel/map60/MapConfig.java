/*
 * Holds process-wide map settings as mutable public static fields with their starting defaults,
 * such as labels on with at most 20, a feature cap of 200, line width 3 and minZoom 15; mode is
 * private and has no accessor here.
 */
package com.fenvovel.map60;

/**
 * Static map properties
 */
public final class MapConfig {
    public static boolean showLabels = true;
 
    public static int maxLabels = 20;
    
    public static boolean useCache = true;
    
    public static boolean debugMode = false;
    
    public static boolean fullScreen = false;
    
    private static int mode = 1;
    
    public static boolean showTraffic = false;
    
    public static int zoomLevel = 0;
    
    public static boolean showCompass = false;
    
    public static boolean showScale = false;
    
    public static int maxFeatures = 200;
    
    public static boolean showRoute = false;
    
    public static int minZoom = 15;
    
    public static boolean showPoi = false;
    
    public static boolean antialias = true;
    
    public static boolean animate = true;
    
    public static String skinName = null;
    
    public static boolean nightMode = false;
    
    public static int lineWidth = 3;
    
    public static boolean showBuildings = false;
}
