/*
 * Static helpers for the moving-map screen: picking a stop label, looking up text by index,
 * resetting the shared map view and its decorations, placing the map for the screen orientation,
 * waiting for the route end and placing a marker there. The map view comes from AppContext on each
 * call, so every method that uses it works on the one shared view. resetMapDecorations calls
 * applyMapOverlayState only when a duration label or action button is found, and waitForPlayback
 * polls isAtRouteEnd.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.map.decoration.ActionButton;
import com.fenvovel.map.decoration.CopyrightDecoration;
import com.fenvovel.map.decoration.DurationLabel;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.ScreenHolder;

public final class MovingMapUtil 
{
    
    /**
     * Finds an appropriate label for the specified stop.
     * 
     * @param  stop    stop for which a label is needed
     * @return <code>String</code>, label of this stop
     */
    protected static String getStopLabel(Stop stop)
    {
        // City is checked first, then name unless it equals the address, then address; an empty
        // string is returned when all three are null or empty.
        String label = "";
        String city = stop.getCity();
        String name = stop.getName();
        String address = stop.getAddress();
        
        if ((city != null) && (city.length() != 0)) {
            // Use city as the stop label
            label = city;
        } else if ((name != null) && (name.length() != 0) && (!name.equals(address))) {
            // Use name as the stop label
            label = name;
        } else if ((address != null) && (address.length() != 0)) {
            // Use address as the stop label
            label = address;
        }
        return label;
    }
    
    public static void resetMapDecorations()
    {
        MapEngine mapControl = AppContext.getInstance().getMapControl().getMapView();

        boolean refreshDecorations = false;

        // getState() serves as the component count; an exception from one component skips to the
        // next index.
        for (int i = 0; i < mapControl.getState(); ++i) {
            try {
                MapComponent component = mapControl.getComponent(i);
                if (component instanceof MapController) {
                    MapController mapController = (MapController)component;

                    // Stops at the first DurationLabel in any controller, and the outer break then
                    // ends the component scan.
                    for (int j = mapController.getCount() - 1; j >= 0; --j) {
                        Decoration d = mapController.getDecorationAt(j);
                        if (d instanceof DurationLabel) {
                            refreshDecorations = true;
                            break;
                        }
                    }
                    if (refreshDecorations) {
                        break;
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }

        // The config list is still scanned when a label was already found; a single ActionButton
        // here also triggers the reset.
        for (int i = mapControl.getConfig().getCount() - 1; i >= 0; --i) {
            Decoration d = mapControl.getConfig().getDecorationAt(i);
            if (d instanceof ActionButton) {
                refreshDecorations = true;
                break;
            }
        }
        if (refreshDecorations) {
            applyMapOverlayState(false, false);
        }
    }

    /**
     * Polls every 50 ms and gives up after about 3000 ms even if the route end is not reached; an
     * interrupted sleep is ignored and polling goes on.
     */
    public static void waitForPlayback(AudioHost audioState, int interval)
    {
        long startWaitingTime = System.currentTimeMillis();

        while (!isAtRouteEnd(audioState)) {
            try {
                Thread.currentThread();
                Thread.sleep(50);
            } catch (Exception ex) { }

            if ((System.currentTimeMillis() - startWaitingTime) > 3000) {
                break; // time out
            }
        }
    }
    
    /**
     * Applies the map centering for the current screen orientation.
     */
    protected static void centerMapOnVehicle
    (MapModel map, AudioHost audioState) 
    {
        applyMapCentering
        (map, audioState, ScreenHolder.getScreen().getOrientation());
    }
    
    
    /**
     * Adjusts the map for the given orientation.
     *
     * @param map         map to adjust
     * @param audioState  data source
     * @param orientation screen orientation
     */
    protected static void applyMapCentering
    (MapModel map, AudioHost audioState, int orientation) 
    {
        // Orientation 0 hides the map and sets its height to the route progress offset less one
        // row height; any other orientation only unhides it and leaves the height as it is.
        if (orientation == 0) {
            map.setHidden(true);
            map.setHeight(audioState.getRouteProgress().getOffset() - DimensionValues.rowHeight);
                         
          
        } else {
            map.setHidden(false);
        }        
    }
    
    /**
     * Resets the map view and its decorations.
     */
    
    public static void applyMapOverlayState(boolean mapStyle, boolean makeInteractive)
    {
    	MapViewScreen mapControl = AppContext.getInstance().getMapControl();
    	MapEngine mapView = mapControl.getMapView();
    	
        // The view is updated and revalidated, then started, stopped and closed before its style
        // and settings flags are set; night mode and interactivity are switched on regardless of
        // the arguments.
        mapControl.updateView();
        mapControl.revalidate();    	
        	
   	    mapView.start();
        mapView.stop();

        mapView.close();

        mapView.getStyle().setEnabled(mapStyle);

        mapView.getSettings().setEnabled(makeInteractive);


        mapControl.setNightMode(true);


        mapControl.setInteractive(true);
   	            
       // Remove active decorations, except the copyright one; reactivate the others.
          
        for (int i=0;i<mapView.getState();++i) {
           // An exception from one component is swallowed, so the remaining components are still
           // processed.
           try{
               MapComponent comp = mapView.getComponent(i);
              if (comp instanceof MapController) {
                 MapController controller = (MapController) comp;
                 for (int j = controller.getCount() - 1; j >= 0; --j) {
                    Decoration y = controller.getDecorationAt(j);
                   if (!(y instanceof CopyrightDecoration)) {
                       if (y.isActive()) {
                          controller.removeDecorationAt(j); 
                      } else {
                          y.setActive(true);
                       }
                    } else {
                       y.setActive(true);
                    }
                }
            }
         } catch (Exception e) {
       }

      }
      
      for (int i = mapView.getConfig().getCount() - 1; i >= 0; --i) {
         Decoration d = mapView.getConfig().getDecorationAt(i);
         if (d.isActive()) {
            mapView.getConfig().removeDecorationAt(i);
         } else {
            d.setActive(true);
         }
      }
    }
    /**
     * Indicates whether the route progress has reached the end of the route.
     *
     * @return <code>boolean</code>, flag
     */
    public static boolean isAtRouteEnd(AudioHost audioState)
    {
        // True only when the segment index equals audioState.getScreenHeight() and the offset is
        // below audioState.getScreenWidth().
        return ((audioState.getRouteProgress().getSegmentIndex() ==
                 audioState.getScreenHeight()) && 
                (audioState.getRouteProgress().getOffset() < audioState.getScreenWidth()));
                 
    }
    
    // Text resource ids by index; negative entries use the default text
    private static int[] textIds = new int[]
    {
        8103, 8115, 8113, 8111, 8116, 8110, 8112, 8114,
        -8,
        -8,
        8104, 8104, 8105, 8105, 8107, 8107, 8103,
        8100, 8100, 8100,
        8108, 8106,
        -22, -23, -24, -25,
        8101, 8102
    };
    
    protected static String getTextForIndex(AudioHost audioState, int textIndex)
    {
        int textId = -1;
        // Out-of-range indexes and negative table entries both fall back to text 8109; for example
        // index 10 gives 8104 and index 8 gives 8109.
        if ((textIndex >= 0) && (textIndex < textIds.length)) {
            textId = textIds[textIndex];                
        }
        if (textId < 0) {
            textId = 8109;
        }
        return audioState.getResourceCacheBase().getString(textId);
    }
    
    protected static boolean placeMarkerAtRouteEnd
    (MapModel map, RouteResult nav2Result, Stop destination, AudioHost audioState)
    {
    	
    // Returns true only when the last section is loaded and its last edge exists; the map then
    // gets the last point of that edge, shifted sideways for end types 17 and 18.
    boolean routeEndLocated = false;
    if (nav2Result!= null) {
       RouteInfo2 lastSection =
      nav2Result.getSegment(nav2Result.getSegmentCount() - 1);
      
      if (lastSection != null && lastSection.isLoaded()) {
        RouteEdge lastGeom = lastSection.getSegment(lastSection.getLinkIdCount() - 1);
       if (lastGeom != null) {
          int[] lastGeomPt = new int[] { lastGeom.getX(lastGeom.getSize() - 1),
                                                  lastGeom.getY(lastGeom.getSize() - 1)
           };
             byte endSectionType = lastSection.getEndType();  //get end type
                      
               if(endSectionType== 17 
                  || endSectionType==18
               ){
                  if(lastGeom != null && lastGeom.getSize()>=2) {
                      int endX = lastGeomPt[0], endY = lastGeomPt[1];
                     //the last point can't be used to compute the bearing
                      // if it is too close to the endpoint
                      int alterX = lastGeom.getX(lastGeom.getSize() - 2);
                      int alterY = lastGeom.getY(lastGeom.getSize() - 2);
                                 
                      // When the second-last point lies within 5 units of the end, the third-last
                      // point is used instead, so the bearing is not taken over a tiny step.
                      if(lastGeom.getSize()>2 && (com.fenvovel.framework.util.GeoMath.distance(alterX - endX, alterY - endY) < 5)) {
                          alterX = lastGeom.getX(lastGeom.getSize() - 3);
                          alterY = lastGeom.getY(lastGeom.getSize() - 3);
                      }
                      
                      final long BLAB = 30L;                    
                      // The end point moves BLAB (30) units along offsets from scaleBySine of 90
                      // minus the bearing and of the bearing; type 18 and type 17 apply opposite
                      // signs, so the marker lands on opposite sides of the end.
                      int pType = com.fenvovel.framework.util.GeoMath.computeBearing(alterX, alterY, endX, endY);
                      if(endSectionType==18){
                         lastGeomPt[0] = (int)(endX- com.fenvovel.framework.util.GeoMath.scaleBySine(BLAB, 90 - pType));
                         lastGeomPt[1] = (int)(endY+ com.fenvovel.framework.util.GeoMath.scaleBySine(BLAB, pType));
                      }
                      else{
                         lastGeomPt[0] = (int)(endX+ com.fenvovel.framework.util.GeoMath.scaleBySine(BLAB, 90 - pType));
                         lastGeomPt[1] = (int)(endY - com.fenvovel.framework.util.GeoMath.scaleBySine(BLAB, pType));
                      }
 
                  }
                 
               }


            // The shifted or unshifted x and y are passed through setBorder and setType
            // respectively.
            map.setBorder(lastGeomPt[0]);
            map.setType(lastGeomPt[1]);
            routeEndLocated = true;
        }       

       }
     }
     return routeEndLocated;
  }
}
