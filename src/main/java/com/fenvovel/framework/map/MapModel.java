/*
 * Holds the state of one map view as get and set pairs: origin and anchor points, margins, zoom
 * limits, layers, overlays and markers, timed events, route data and the navigation position.
 * MapState keeps many of these in plain fields and derives the visible and enabled states from
 * getToggles. snapshot returns another MapModel.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteResult;

import java.util.Vector;

/**
 * Represents a map object.
 */
public interface MapModel {
    void setFlat(boolean bFlat);

    int getMarginLeft();
    
    void setMode(int flags);
    
    int getMarginRight();
    
    /**
     * Sets both origin coordinates in one call; setOriginX and setOriginY change one at a time,
     * and MapState backs all three with the same two fields.
     */
    void setOrigin(int absX, int absY);

    /**
     * Sets both anchor coordinates together; they are read back through getAnchorX and getAnchorY.
     */
    void setAnchor(int nScreenX, int nScreenY);
    
    boolean isLoaded();

    int getMarginTop();
    
    void setName(String nName);

    int getMarginBottom();
    
    boolean accept(FeatureRenderer layerMap);
    
    Vector getLayers();

    void setLayers(Vector item);
    
    Vector getOverlays();

    void setOverlays(Vector moParent);
    
    Vector getMarkers();

    void setVisible(boolean bEnabled);

    int getCount();

    int getSize();

    MapModel getParent();

    void setKind(byte lod);

    ObjectList getStyle();
    
    int getPriority();

    boolean isDirty();

    int getMode();

    boolean isSelected();
    
    void setTitle(String nTitle);

    void setTileWidth(int nSize);
    
    boolean isLocked();

    int getOriginY();
    
    String getTitle();
    
    int getOriginX();

    boolean isAnimated();
    
    void setOriginY(int nY);

    boolean isFlat();
    
    void setLocked(boolean bLocked);

    void setSelected(boolean bSelected);
    
    void setOriginX(int nX);
    
    int getLodLevel();
    
    void setDirty(boolean bDirty);

    int getMinZoom();
    
    int getMaxZoom();
    
    void setReversed(boolean nIndex);

    /**
     * In MapState the detail value and the centre latitude share one field, so setDetail and
     * setCenterLatitude overwrite each other.
     */
    void setDetail(int style);
    
    void setHidden(boolean bSelected);

    int getAlpha();
    
    /**
     * In MapState this shares its field with the centre longitude in the same way.
     */
    void setLodLevel(int nLevel);

    int getDetail();
    
    void setAlpha(int nAlpha);
    
    void setScale(int nIndex);

    boolean isEnabledState();

    void addFeature(Feature item);
    
    int[][] getTileIndex();

    void refresh();
    
    void setBorder(int density);
    
    void setWeight(int depth);
    
    int getAnchorY();

    void setMaxZoom(int zoom);
    
    void setEnabled(boolean enabled);
    
    int getAnchorX();
    
    void setHeight(int pixelHeight);
    
    byte getKind();
    
    int getWeight();
    
    void setRank(int index);
    
    void setWidth(int width);
    
    int getType();

    void setZ(int nZ);
    
    /**
     * MapState answers this and isEnabledState from getToggles, through its isOn and isEnabled.
     */
    boolean isVisibleState();

    Event[] getEvents();

    void setEvents(Event[] events);
    
    void setMinZoom(int zoom);
    
    int getWidth();
    
    String getName();
    
    void setRouteResult(RouteResult routeResult);

    RouteResult getRouteHint();

    void setOffsetX(int offsetX);
    
	ToggleState getToggles();

    boolean isPressed();

    /**
     * The user is browsing the map rather than following the position: the flag that setVisible
     * sets and isPressed reads (the render task then names no current road).
     */
    default boolean isInteracting() {
        return isPressed();
    }

    boolean isSelectedState();

    int getHeight();

    int getColor();

    RouteEdge getRoute();

    void setRoute(RouteEdge Route);

    void setPriority(int nValue);
    
    void setSize(int nSize);

    MapModel snapshot();

    void setType(int type);

    void setFlags(int flags);

    // The navigation position that the moving map copies from one model to the next.
    int getLatitude();

    void setLatitude(int latitude);

    int getLongitude();

    void setLongitude(int longitude);

    int getCenterLatitude();

    void setCenterLatitude(int latitude);

    int getCenterLongitude();

    void setCenterLongitude(int longitude);

    int getScreenOffsetX();

    void setScreenOffsetX(int offset);

    int getScreenOffsetY();

    void setScreenOffsetY(int offset);

    int getFocusX();

    void setFocusX(int x);

    int getFocusY();

    void setFocusY(int y);

    int getZoom();

    /**
     * In MapState, setZoom and setDistanceAndZoom write the same zoom field, so the later call
     * wins.
     */
    void setZoom(int zoom);

    int getHeading();

    void setHeading(int heading);

    /**
     * MapState returns the opposite of the flag given to setNorthUp, so a model that never had
     * setNorthUp called reports heading-up.
     */
    boolean isHeadingUp();

    void setNorthUp(boolean northUp);

    int getSegmentIndex();

    void setSegmentIndex(int index);

    int getEdgeIndex();

    void setEdgeIndex(int index);

    int getShapeIndex();

    void setShapeIndex(int index);

    int[] getSegmentStart();

    /**
     * MapState keeps the array passed in rather than a copy.
     */
    void setSegmentStart(int[] point);

    int[] getSegmentEnd();

    void setSegmentEnd(int[] point);

    String getCityName();

    void setCityName(String name);

    int getMapLevel();

    void setMapLevel(int level);

    int getDestinationLatitude();

    int getDestinationLongitude();

    /**
     * Sets both destination coordinates together; neither has a setter of its own.
     */
    void setDestination(int latitude, int longitude);

    boolean isArrivalView();

    void setArrivalView(boolean arrival);

    Object getDestinationInfo();

    void setDestinationInfo(Object info);

    Object getTrafficInfo();

    void setTrafficInfo(Object info);

    int getPromptMode();

    void setPromptMode(int mode);

    int getRenderFlags();

    void setRenderFlags(int flags);

    void setDistanceToTurn(int distance);

}
