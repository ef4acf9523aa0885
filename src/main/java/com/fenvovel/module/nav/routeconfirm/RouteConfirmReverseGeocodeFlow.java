/*
 * Holds the route-confirm flow's state and moves it forward. handleAction reacts to actions 1 to 7
 * by reading and writing keys and scheduling events, and onResponse takes the reverse-geocoding
 * result. It shares keys with RouteConfirmFlow: confirmedKey is set there and cleared here,
 * beginKey is set here and cleared there, and geocodingOriginKey is set here and read there.
 * Reverse geocoding runs in order: action 4 sends the request, onResponse stores the stop and
 * schedules 119004, and action 5 moves the stop into fromStopKey.
 */
package com.fenvovel.module.nav.routeconfirm;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.ServerProxyFactory;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.serverproxy.StopsProxy;

public final class RouteConfirmReverseGeocodeFlow extends ServerFlow implements RouteConfirmFlowState
{
   public RouteConfirmReverseGeocodeFlow(AudioHost ah)
   {
      super(ah);
   }

   @Override
   protected final void handleAction(int action)
   {
      switch (action)
      {
         case 1:
            // confirmedKey is set by RouteConfirmFlow's -2147464645 and -2147464644 cases and
            // cleared by this read.
            boolean isFromFavorite = removeBoolean(confirmedKey);

            int img_id = getIntOrMinusOne(routeStyleChoiceKey);

            // Only an unconfirmed entry with routeStyleChoiceKey 99 mutes voice and goes to 119003;
            // everything else unmutes and falls through to case 3.
            if ((!isFromFavorite) && (img_id == 99))
            {
               putBoolean(NavigationKeys.voiceMutedKey, true);
               scheduleState(119003);
               break;
            }
            else
            {
               putBoolean(NavigationKeys.voiceMutedKey, false);
            }
            // falls through to case 3
         case 3:
            scheduleState(119011);
            break;
         case 2:
            // A routeStyleChoiceKey of 7 schedules 119001; any other value, including a missing
            // one, schedules 119002.
            putBoolean(beginKey, true);
            if (getIntOrMinusOne(routeStyleChoiceKey) != 7)
            {
               scheduleState(119002);
            }
            else
            {
               scheduleState(119001);
            }
            break;
         case 4:
            // The request is sent only when sentinelAd is set, there is no from stop, the point
            // list is not empty and the index is above 0; otherwise nothing is scheduled.
            if (isSet(sentinelAd))
            {
               GpsData[] points = (GpsData[]) get(NavigationKeys.pendingRouteKey);
               int index = getIntOrMinusOne(NavigationKeys.pendingAlertKey);
               if ((get(fromStopKey) == null) && (points != null) && (points.length != 0) && (index > 0))
               {
                  ServerProxyFactory module = this.audioContext.getModule();

                  StopsProxy request =
                        module.createStopListRequest(BaseApplication.getInstance().getServiceLocator()
                                                      .createHostByAction("Reverse_Geocoding"),
                                                CommManager.getInstance().getPrimaryComm(),
                                                this.audioContext.getDataFactory(), this.audioContext.getStopManager(), this);

                  // The request uses the first point's coordinates, whatever the index is.
                  request.requestReverseGeocoding(points[0].getLatitude(), points[0].getLongitude());
                  putBoolean(geocodingOriginKey, true);
                  scheduleState(119005);
               }
            }
            break;
         case 5:
            // The stop is removed so it is moved only once. A missing value or one that is not a
            // Stop leaves fromStopKey as it was.
            Object abSt = remove(geocodedStopKey);
            if ((abSt instanceof Stop))
            {
               put(fromStopKey, abSt);
            }
            break;
         case 6:
            scheduleState(119006);
            break;
         case 7:
            // With no from stop the event is 119009; with one it is 119008.
            if (get(fromStopKey) == null)
            {
               scheduleState(119009);
            }
            else
            {
               scheduleState(119008);
            }
            break;
      }
   }

   @Override
   public final void onResponse(ServerRequest r, int error)
   {
      // Only a StopsProxy response with a non-null stop advances the flow. The stop waits in
      // geocodedStopKey until action 5 moves it to fromStopKey.
      if ((r instanceof StopsProxy))
      {
         Stop stop = ((StopsProxy) r).getReverseGeocodingResult();
         if (stop != null)
         {
            put(geocodedStopKey, stop);
            scheduleState(119004);
         }
      }
   }
}
