/*
 * Refreshes the moving-map overlays on each update and hands them to the map in order: a bottom
 * info bar, a speed sign panel, an optional traffic label and the exit sign. Each layer is created
 * lazily on first use and then reused, so later updates only rewrite its fields before map.accept.
 * Server traffic settings 103, 104 and 7, read through getServerSetting, switch the sign arrows,
 * the speed data and the traffic label. Nothing happens when either the map or the navigation
 * state is null.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.module.nav.NavigationState;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiFactory;

public final class MovingMapLayers
{
    private BottomInfoBar infoBar;
    private PanelDecoration routeSignBar;
    /**
     * Package-private; the traffic label is only added once other code has set this.
     */
    TrafficStatus   trafficModel;
    private TrafficLabelDecoration     trafficLayer;
    private ExitSignLayer exitLayer;
    private AudioHost         audioState;
    private UiFactory  styleSet;
    public MovingMapLayers(AudioHost audioState)
    {
	this.audioState=audioState;
        styleSet = (UiFactory)AppContext.getInstance().getScreen();
           
    }

    /**
     * Reads a numeric item from the traffic proxy on every call, so a changed setting takes effect
     * on the next update.
     */
    private static int getServerSetting(short settingName)
    {
        return ServerProxyRegistry.getInstance().getTraffic().getItemValue(settingName);
    }
    
    /**
     * Lazy creation lets this getter and updateLayers share one exit layer instance.
     */
    public final ExitSignLayer getExitLayer()
    {
        if (exitLayer == null)
        {
            exitLayer = new ExitSignLayer(styleSet);
        }
        return exitLayer;
    }
    
    /**
     * Sets current data into display components.
     * 
     * @param  map         map to add the layers to
     * @param  routeState  data source
     */
    public final void updateLayers(MapModel map,NavigationState routeState)
    {
        if(map!= null && routeState!= null)
        {
            if (infoBar == null) {
                infoBar = new BottomInfoBar(styleSet,audioState.getResourceCacheBase());
            }
            BottomInfoBar mapOverlay = infoBar;
            // While guidance is paused the text is cleared, so the bar draws nothing unless sign
            // data is set.
            if(!routeState.guidancePaused){
                 mapOverlay.setInfoText(routeState.infoText);
             }else
                 mapOverlay.setInfoText(null);
            // When setting 103 is 0 the bar gets the sign arrays and draws arrows; otherwise both
            // arrays are null and it falls back to the text line.
            if(getServerSetting((short) 103)==0)
                 { mapOverlay.setSignData(routeState.signValues,routeState.signTypes);}
             else 
                 {mapOverlay.setSignData(null, null);
                 }
            // The bar keeps this viewport so it can skip drawing while the map is interacting.
            infoBar.paint(audioState.getMapModel().getView().getViewport());
            map.accept(mapOverlay);

            if (routeSignBar == null){
		routeSignBar = new PanelDecoration(styleSet, audioState.getStringResource());
                int threshold = ServerProxyRegistry.getInstance().getRoute().
                        lookupInt("SPEED_LIMIT_THRESHOLD");
                 // The threshold is read only once, when the panel is first built.
                 routeSignBar.margin = threshold;
            }
           PanelDecoration sign = routeSignBar;
           sign.visible3 = routeState.guidancePaused;
           sign.layerId = 17108;

           map.accept(sign);

           int speed = 0, speedLimit = 0, primaryLimit= 0, secondaryLimit=0;

           // When setting 104 is 1, or guidance is paused, the speed fields are not touched, so
           // the panel keeps the values from its last update.
           if((getServerSetting((short) 104))!=1) {
        	   
                if(!routeState.guidancePaused)
                {
                   speed = routeState.speed;
                   speedLimit = routeState.speedLimit;
                     primaryLimit = routeState.primaryLimit;
                   secondaryLimit = routeState.secondaryLimit;
                    sign.value = speed;
                    sign.limit = speedLimit;
                    sign.textWidth = primaryLimit;
                    sign.textHeight = secondaryLimit;
                    // Unit index (getUnitIndex) 0 shows the primary limit and any other index the secondary
                    // limit. The icon varies with whether speed exceeds speedLimit.
                    if (sign.resources.getUnitIndex() == 0)
                    {
                        // The icon depends on speed against speedLimit: speed 70 with limit 60
                        // picks 10657, or 657 under the es_MX and fr_CA locales; equal or lower
                        // speed picks 10656 or 656.
                        int icoId = (speed > speedLimit) ? 10657 :
                            10656;
                            if ( ResourceManager.getInstance().  locale.equals("es_MX")||
                                            ResourceManager.getInstance().  locale.equals("fr_CA")    )  {
                                icoId = (speed > speedLimit) ?  657 :
			                656;
                            } 
                        sign.icon = sign.uiContext.createSizedWidget (icoId, 0,sign.uiContext.getDefaultStyle ());
                        sign.text = primaryLimit + "";
                    }
                    else
                    {
                          // Any other unit index uses the secondary limit, with its own pair of
                          // icon ids and the same locale switch.
                          int icoId = (speed > speedLimit) ? 10659: 10658;
                          if ( ResourceManager.getInstance().  locale.equals("es_MX")||
	                                        ResourceManager.getInstance().  locale.equals("fr_CA")    )  {
	                                icoId = (speed > speedLimit) ?  659 : 658;
	                          } 
                        sign.icon = sign.uiContext.createSizedWidget (icoId, 0,sign.uiContext.getDefaultStyle ());
                        sign.text = secondaryLimit + "";
                    }

                 }
           }

           // check for trafficLayer status

            if(getServerSetting((short) 7) ==  0)
            {
                if (trafficModel != null) {

                    if (trafficLayer == null) {

                        Display2 trafficIcon = styleSet.createSizedWidget(
                                10815, 0,styleSet.getDefaultStyle ());
                        trafficLayer = new TrafficLabelDecoration(
                               styleSet, audioState.getStringResource(),
                                17124,
                                trafficIcon);
                    }
                    TrafficLabelDecoration layer = trafficLayer;
                    layer.traffic = trafficModel;
                    map.accept(layer);
                }
            }
           // The exit layer gets the map's title and kind on every update, replacing the previous
           // caption and number.
           ExitSignLayer exitLayer=getExitLayer();
               exitLayer.exitText=map.getTitle();
               exitLayer.exitNumber=map.getKind();
               map.accept(exitLayer);
         }

     }
}
