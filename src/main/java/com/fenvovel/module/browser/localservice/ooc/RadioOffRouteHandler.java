/*
 * Answers a browser request for routes by checking the radio, choosing between a recent GPS fix
 * and stored route lists, and starting an OocFlow with what it found. requestRoutes stores the
 * session and either writes an error JSON object into the response and returns 0, or starts the
 * flow and returns 3. The flow gets this object as its result listener, so onResult later sends a
 * Back message to the stored session. requestRoutes must therefore have run before onResult is
 * called.
 */
package com.fenvovel.module.browser.localservice.ooc;

import com.fenvovel.browser.localservice.ResultListener;
import com.fenvovel.browser.localservice.ServiceBase;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.ooc.OocFlow;
import com.fenvovel.module.ooc.OocKeys;

import java.util.Vector;

import org.json.me.JSONObject;

public final class RadioOffRouteHandler extends ServiceBase implements ResultListener {
   /**
    * Session from the latest requestRoutes call, written to by onResult; it stays null until a
    * request has arrived.
    */
   private BrowserSession callback;
   /**
    * Supplies the radio, volume level, GPS, location, route and buffer services, and must be set
    * before either method runs.
    */
   public AudioHost navigationContext;

   /**
    * Returns 3 only when the flow was started and the answer will come later through onResult.
    * Otherwise it returns 0, either after writing a reply of the form
    * {"CallbackID":"Error","Error":...} or with nothing done.
    */
   public final int requestRoutes(BrowserSession session, DataBuffer request, DataBuffer response) {
      this.callback = session;
      AdjustableLevel level = this.navigationContext.getVolumeLevel();
      if (this.navigationContext.getRadio().isPresent() && !this.navigationContext.getRadio().isAirplaneModeOn()) {
         // The level is raised to 1 while routes are looked up, and set back to 0 when the radio
         // is missing or the flow is not started.
         level.setLevel(1);
         // The radio check is skipped only when the request sets IgnoreRadioOff
         boolean checkRadio = true;
         if (request != null) {
            try {
               // Only the first string of the first child is read as JSON; an absent or empty
               // string leaves the check on.
               if (request.getChildCount() > 0 && request.getChild(0).getStringCount() > 0) {
                  String requestJson = request.getChild(0).readString(0);
                  if (requestJson.length() > 0) {
                     checkRadio = !new JSONObject(requestJson).optBoolean("IgnoreRadioOff", false);
                  }
               }
            } catch (Exception e) {
               // unreadable parameters keep the radio check on
            }
         }

         try {
            JSONObject result = new JSONObject();
            // An offline radio ends the request with RadioIsOff unless the caller asked to ignore
            // it.
            if (checkRadio && this.navigationContext.getRadio().isOffline()) {
               result.put("CallbackID", (Object) "Error");
               result.put("Error", (Object) "RadioIsOff");
               response.writeString(result.toString());
               return 0;
            }

            // createDefaultFix gives an object for countSatellites to fill in, and the one-element
            // array carries it through that call.
            GpsData[] fixes = new GpsData[]{this.navigationContext.getGpsProvider().createDefaultFix()};
            boolean hasFix = false;
            // Only a recent fix is used to look for nearby routes
            if (this.navigationContext.getLocationService().countSatellites(1, fixes) == 1
                  && fixes[0].getTimestamp() * 10L > System.currentTimeMillis() - 3000L) {
               // Example: with the clock at 100000, a stamp of 9800 gives 98000, which is above
               // 97000, so the fix counts; a stamp of 9600 gives 96000 and does not.
               hasFix = true;
            }

            RouteController routeController = this.navigationContext.getRouteController();
            Stop firstStop;
            Stop secondStop;
            Vector nearbyRoutes;
            if (hasFix) {
               // With a fix, route segments are looked up within 20000 of its position, the same
               // value the flow later receives as KEY_RADIUS.
               nearbyRoutes = routeController.getRouteSegments(0, fixes[0].getLatitude(), fixes[0].getLongitude(), 20000);
               if (nearbyRoutes == null || nearbyRoutes.size() == 0) {
                  result.put("CallbackID", (Object) "Error");
                  result.put("Error", (Object) "NoCloseRoutes");
                  response.writeString(result.toString());
                  return 0;
               }

               firstStop = null;
               secondStop = null;
            } else {
               // Without a fix, the first entry of route lists 1 and 2 each serves as a stop, and
               // one of the two is enough to go on.
               Vector firstList = routeController.getRouteList(1);
               Vector secondList = routeController.getRouteList(2);
               if (firstList != null && firstList.size() > 0) {
                  firstStop = (Stop) firstList.elementAt(0);
               } else {
                  firstStop = null;
               }

               if (secondList != null && secondList.size() > 0) {
                  secondStop = (Stop) secondList.elementAt(0);
               } else {
                  secondStop = null;
               }

               if (firstStop == null && secondStop == null) {
                  result.put("CallbackID", (Object) "Error");
                  result.put("Error", (Object) "NoRoutes");
                  response.writeString(result.toString());
                  return 0;
               }

               nearbyRoutes = null;
            }

            // The flow receives either the nearby route vector or whichever stops were found,
            // never both, and KEY_USE_GPS tells it which kind it got.
            AttributeMap flowParams = new AttributeMap();
            flowParams.putBoolean(OocKeys.KEY_USE_GPS, hasFix);
            flowParams.putInt(OocKeys.KEY_RADIUS, 20000);
            flowParams.put(FlowConstants.KEY_RESULT_LISTENER, this);
            if (hasFix) {
               flowParams.put(OocKeys.KEY_ROUTE_VECTOR, nearbyRoutes);
            } else {
               if (secondStop != null) {
                  flowParams.put(OocKeys.KEY_SECOND_STOP, secondStop);
               }

               if (firstStop != null) {
                  flowParams.put(OocKeys.KEY_FIRST_STOP, firstStop);
               }
            }

            // The radio is checked a second time after the lookups; if it is now missing, the
            // level is reset and no flow is started.
            if (this.navigationContext.getRadio().isPresent() && !this.navigationContext.getRadio().isAirplaneModeOn()) {
               new OocFlow(null).requestTransition(200001, flowParams);
               return 3;
            }

            level.setLevel(0);
            return 0;
         } catch (Exception e) {
            // Any failure while building the reply or starting the flow yields 0.
            return 0;
         }
      } else {
         level.setLevel(0);
         return 0;
      }
   }

   /**
    * Called by the flow when it finishes; whatever the result map holds, the session receives
    * {"CallbackID":"Back"} through onInput with 0, and any failure is swallowed.
    */
   @Override
   public final void onResult(AttributeMap result) {
      try {
         JSONObject json = new JSONObject();
         json.put("CallbackID", (Object) "Back");
         DataBuffer output = this.navigationContext.getDataFactory().getBuffer();
         output.writeString(json.toString());
         this.callback.onInput(0, output);
      } catch (Exception e) {
      }
   }
}
