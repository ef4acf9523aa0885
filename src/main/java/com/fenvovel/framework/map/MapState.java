/*
 * Gives MapModel plain field storage for origin, anchor, scale, alpha, tile width, zoom, mode and
 * the navigation position, with final accessors that subclasses cannot replace. setDistanceAndZoom
 * derives a zoom from a distance through an ascending threshold table. The visible and enabled
 * states are read from the ToggleState that the subclass supplies. The centre latitude and
 * longitude have no fields of their own, and the type is fixed when the state is built.
 */
package com.fenvovel.framework.map;

/**
 * Base class for map state implementations.
 */
public abstract class MapState implements MapModel {
    /**
     * Set either together through setOrigin or one at a time through setOriginX and setOriginY.
     */
    private int originX;
    
    private int originY;
    
    private int scale;
    
    private int alpha;
    
    private int anchorX;
    
    private int anchorY;
    
    /**
     * Written only by setDistanceAndZoom, which stores it even when it is zero or negative.
     */
    private int distance = 0;
    
    private int tileWidth;
    
    private int lodLevel;
    
    private int detail;
    
    /**
     * Written by setZoom, and by setDistanceAndZoom for positive distances; whichever runs last
     * decides getZoom.
     */
    private int zoom;
    
    /**
     * Eleven ascending upper bounds. The index of the first bound not below the distance, plus
     * one, is the zoom. Bounds are inclusive, so 8000 gives 4 and 8001 gives 5.
     */
    private static int[] zoomThresholds = 
                new int[] {100,
                           400, 
                           2000, 
                           8000,
                           12000,
                           30000, 
                           50000,
                           200000, 
                           800000,
                           3000000,
                           Integer.MAX_VALUE };
    
    /**
     * The feature mode.
     */
    
    protected int mode = 0;
    
    /**
     * Set once by the constructor; this class writes it nowhere else.
     */
    private int type;
    
    public MapState(int nType) {
        super();
        this.type = nType;

    }

    /**
     * Returns the mode.
     */
    @Override
    public final int getMode() {
        return mode;
    }
    
    /**
     * Sets the mode.
     */
    @Override
    public final void setMode(int mode) {
        this.mode = mode;
    }
    
    @Override
    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }
    
    @Override
    public final int getDetail() {
        return detail;
    }
    
    /**
     * detail doubles as the centre latitude, so this and setCenterLatitude overwrite each other.
     */
    @Override
    public final void setDetail(int nDetail) {
        this.detail = nDetail;
    }
    
    @Override
    public final void setAnchor(int nX, int nY) {
        anchorX = nX;
        anchorY = nY;
    }
    
    @Override
    public final int getOriginX() {
        return originX;
    }
    
    @Override
    public final void setOriginX(int originX) {
        this.originX = originX;
    }
    
    public final int getTileWidth() {
        return tileWidth;
    }
    
    @Override
    public final void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }
    
    @Override
    public final int getLodLevel() {
        return lodLevel;
    }
    
    /**
     * Shares its field with the centre longitude in the same way.
     */
    @Override
    public final void setLodLevel(int lodLevel) {
        this.lodLevel = lodLevel;
    }
    
    @Override
    public final int getOriginY() {
        return originY;
    }
    
    @Override
    public final void setOriginY(int originY) {
        this.originY = originY;
    }
    
    /**
     * Returns what setScale stored; getScale is not declared in MapModel.
     */
    public final int getScale() {
        return this.scale;
    }
    
    @Override
    public final void setScale(int nScale) {
        this.scale = nScale;
    }
    
    @Override
    public final int getAnchorX() {
        return this.anchorX;
    }
    
    public final void setZoom(int nLevel) {
        this.zoom = nLevel;
    }
    
    @Override
    public final int getAnchorY() {
        return this.anchorY;
    }
    
    @Override
    public final void setAlpha(int nValue) {
        this.alpha = nValue;
    }
    
    public final int getZoom() {
        return this.zoom;
    }
    
    /**
     * distance is always stored, but zoom changes only for a positive distance; zero or a negative
     * value keeps the previous zoom. For 2001 the first bound not below it is 8000 at index 3, so
     * zoom becomes 4.
     */
    public final void setDistanceAndZoom(int nDistance) {
        this.distance = nDistance;
        
        if (nDistance > 0) {
          int i;
          
          // Zoom is one past the index of the first threshold not below the
          // distance, or 15 when no threshold matches
          for (i = 0; i < zoomThresholds.length; i++) {
              // Examples: 100 gives zoom 1, 401 gives 3 (first match 2000 at index 2), 20000 gives
              // 6 (30000 at index 5).
              if (nDistance <= zoomThresholds[i]) {
                  // The break leaves i below the table length, which keeps the fallback below from
                  // running.
                  zoom = i + 1;
                  break;
              }
          }
          
          if (i >= zoomThresholds.length) {
              zoom = 15;
          }
          
          
        }
    }

    @Override
    public final int getAlpha() {
        return this.alpha;
    }

    public final int getDistance() {
        return distance;
    }

    @Override
    public final int getType() {
        return type;
    }

    /**
     * Calls getToggles on every query, so the subclass must return a non-null ToggleState.
     */
    @Override
    public final boolean isVisibleState() {
        return getToggles().isOn();
    }
    
    @Override
    public final boolean isEnabledState() {
        return getToggles().isEnabled();
    }
    
    @Override
    public abstract ToggleState getToggles();

    private int latitude, longitude;
    private int screenOffsetX, screenOffsetY, focusX, focusY;
    private boolean northUp, arrivalView;
    private int segmentIndex, edgeIndex, shapeIndex, mapLevel;
    /**
     * The point arrays are kept as passed, not copied, so later changes the caller makes show
     * through.
     */
    private int[] segmentStart, segmentEnd;
    private String cityName;
    private int destinationLatitude, destinationLongitude;
    private Object destinationInfo, trafficInfo;
    private int promptMode, renderFlags, distanceToTurn;

    public final int getLatitude() { return latitude; }
    public final void setLatitude(int latitude) { this.latitude = latitude; }
    public final int getLongitude() { return longitude; }
    public final void setLongitude(int longitude) { this.longitude = longitude; }
    // the map's centre is what the map view reads: detail is its latitude, lodLevel its longitude
    public final int getCenterLatitude() { return detail; }
    public final void setCenterLatitude(int latitude) { this.detail = latitude; }
    public final int getCenterLongitude() { return lodLevel; }
    public final void setCenterLongitude(int longitude) { this.lodLevel = longitude; }
    public final int getScreenOffsetX() { return screenOffsetX; }
    public final void setScreenOffsetX(int offset) { this.screenOffsetX = offset; }
    public final int getScreenOffsetY() { return screenOffsetY; }
    public final void setScreenOffsetY(int offset) { this.screenOffsetY = offset; }
    public final int getFocusX() { return focusX; }
    public final void setFocusX(int x) { this.focusX = x; }
    public final int getFocusY() { return focusY; }
    public final void setFocusY(int y) { this.focusY = y; }
    /**
     * Returns the inverse of northUp, which starts false, so a new state reports heading-up until
     * setNorthUp(true) is called.
     */
    public final boolean isHeadingUp() { return !northUp; }
    public final void setNorthUp(boolean northUp) { this.northUp = northUp; }
    public final int getSegmentIndex() { return segmentIndex; }
    public final void setSegmentIndex(int index) { this.segmentIndex = index; }
    public final int getEdgeIndex() { return edgeIndex; }
    public final void setEdgeIndex(int index) { this.edgeIndex = index; }
    public final int getShapeIndex() { return shapeIndex; }
    public final void setShapeIndex(int index) { this.shapeIndex = index; }
    public final int[] getSegmentStart() { return segmentStart; }
    public final void setSegmentStart(int[] point) { this.segmentStart = point; }
    public final int[] getSegmentEnd() { return segmentEnd; }
    public final void setSegmentEnd(int[] point) { this.segmentEnd = point; }
    public final String getCityName() { return cityName; }
    public final void setCityName(String name) { this.cityName = name; }
    public final int getMapLevel() { return mapLevel; }
    public final void setMapLevel(int level) { this.mapLevel = level; }
    public final int getDestinationLatitude() { return destinationLatitude; }
    public final int getDestinationLongitude() { return destinationLongitude; }
    /**
     * Both destination coordinates are set together; no setter changes one alone.
     */
    public final void setDestination(int latitude, int longitude) {
        this.destinationLatitude = latitude;
        this.destinationLongitude = longitude;
    }
    public final boolean isArrivalView() { return arrivalView; }
    public final void setArrivalView(boolean arrival) { this.arrivalView = arrival; }
    public final Object getDestinationInfo() { return destinationInfo; }
    public final void setDestinationInfo(Object info) { this.destinationInfo = info; }
    public final Object getTrafficInfo() { return trafficInfo; }
    public final void setTrafficInfo(Object info) { this.trafficInfo = info; }
    public final int getPromptMode() { return promptMode; }
    public final void setPromptMode(int mode) { this.promptMode = mode; }
    public final int getRenderFlags() { return renderFlags; }
    public final void setRenderFlags(int flags) { this.renderFlags = flags; }
    public final void setDistanceToTurn(int distance) { this.distanceToTurn = distance; }
}
