/*
 * Controller for OocFlow: runs the table's action codes and reports back by scheduling events
 * 134001 to 134003. Action 1001 stores up to two stop Addresses under stopListKey, 1004 starts a
 * GPS request with this object as listener, and 1005 cancels it. onSatelliteData looks up stops
 * near the fix and posts 134002 only when one has the same coordinates as the Address under
 * addressKey.
 */
package com.fenvovel.module.ooc;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.flow.BaseFlow;

import java.util.Vector;

public final class OocLocationHandler extends BaseFlow implements SatelliteListener, OocKeys {
    public OocLocationHandler(AudioHost audioContext) {
        super(audioContext);
    }
    /**
     * Wraps at most the first two Stops in new Addresses of type 3, keeping their order; e.g. five
     * stops give two Addresses, one gives one, and an empty vector gives an empty one.
     */
    private Vector buildStops(Vector stops) {
        audioContext.getResourceCacheBase();
        Vector stopsNearby = new Vector();
        for(int i = 0; i < stops.size() && i < 2; i++)
        {
            Address add = audioContext.getAddressFactory().createAddress();
            add.setType(3);
            add.setStop((Stop)stops.elementAt(i));
            stopsNearby.addElement(add);
        }
        return stopsNearby;
    }


    @Override
    protected final void onCode(int eventCode) {
        switch(eventCode) {
            case 1001:
            {
            	// Two sources: a ready vector under KEY_ROUTE_VECTOR (posts 134002), or up to two
            	// single stops (posts 134001).
            	if(isSet(KEY_USE_GPS)){
                // KEY_ROUTE_VECTOR must hold a non-null Vector of Stop objects, since buildStops
                // sizes it and casts each element.
                Vector stops = (Vector)get(KEY_ROUTE_VECTOR);
                Vector stopsNearby = buildStops(stops);
                put(stopListKey, stopsNearby);
                scheduleState(134002);
              
            	}
            	else{
                // Unset stop keys are skipped, so this list has zero, one or two stops.
                Vector stops = new Vector();
                Stop stop1 = (Stop)get(KEY_FIRST_STOP);
                if(stop1 !=null){
                	stops.addElement(stop1);
                }
                Stop stop2 = (Stop)get(KEY_SECOND_STOP);
                 if(stop2 !=null){
                	stops.addElement(stop2);
                }
                
                Vector stopsNearby = buildStops(stops);
                put(stopListKey, stopsNearby);
                scheduleState(134001);
                }
                break;
            }
 
            case 1004: {
                GpsData[] gpsDat = new GpsData[1];
                // The last stored location seeds a one-element array for the request.
                gpsDat[0] = audioContext.getLocationStore().getLastLocation();
                audioContext.getGpsService().request(1, gpsDat, 60000, this);
                break;
            }

            case 1005:{
                audioContext.getGpsService().cancelRequest();
                break;
            }
        }
    }
    @Override
    public final void onSatelliteData(GpsData[] gpsData, int readyStates, byte mode) {
        // Any mode other than 0 skips the search and posts 134001.
        if(mode == 0) {
           
            // Searches 500 when KEY_RADIUS is unset.
            int radius  = getInt(KEY_RADIUS, 500);

            // Searches around the first element only, so gpsData must hold at least one fix.
            Vector stops = audioContext.getStopFinder().getRouteSegments(0, gpsData[0].getLatitude(), gpsData[0].getLongitude(), radius);
            boolean hasNearBy = (stops != null && stops.size() != 0);
            if(hasNearBy) {
                //keep the first two
                Vector stopsList = buildStops(stops);
                put(stopListKey, stopsList);
            }
            if(hasNearBy) {
                // stopListKey now holds the Addresses near the fix, replacing the list that action
                // 1001 built.
                Vector stopsNearby = getVector(OocLocationHandler.stopListKey);
                // Compared by coordinates because buildStops makes new Address objects; e.g. a
                // picked stop with the same latitude and longitude as the second near stop still
                // matches.
                Address add = (Address)get(addressKey);
                for(int i =0; i< stopsNearby.size(); i++)
                {
                    Address nearAdd = (Address)stopsNearby.elementAt(i);
                    // A stop matches when both stops exist and latitude and longitude are equal; the
                    // first match posts 134002.
                    if(nearAdd.getStop() != null && add.getStop() != null &&
                        nearAdd.getStop().getLatitude() == add.getStop().getLatitude() &&
                        nearAdd.getStop().getLongitude() == add.getStop().getLongitude())
                    {
                        scheduleState(134002);
                        return;
                    }
                }
                scheduleState(134003);
                return;
            }
            else
            {
                // A null or empty search result posts 134003, the same as no match.
                scheduleState(134003);
                return;
            }
        }
        scheduleState(134001);
    }
}
