/*
 * Turns a latitude and longitude into a Stop through the server. requestReverseGeocoding packs
 * both coordinates into a request, buildRequest writes them as decimal strings, and parseResponse
 * builds the Stop from the reply. Callers read the Stop afterwards with getReverseGeocodingResult.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.serverproxy.StopsProxy;

public final class ReverseGeocodingServerProxy extends AbstractProxy implements StopsProxy {

    private StopsManager stopParser;

    /**
     * Last parsed result. It is not cleared before a new request, so a reply without a type-28
     * item leaves the earlier Stop in place.
     */
    private Stop reverseGeocodingResult;

    public ReverseGeocodingServerProxy(ConnectionInfo connectionInfo, CommManager commManager,
            DataFactory dataFactory, StopsManager stopParser, ServerListener serverListener) {

        super(connectionInfo, commManager, dataFactory, serverListener);

        this.stopParser = stopParser;
    }


    @Override
    protected final int parseResponse(DataBuffer responseData, int httpStatus) {

        // Only replies to this action with inherited status 0 are parsed. The first child whose
        // long 0 is 28 is used, and any later ones are ignored.
        if ("Reverse_Geocoding".equals(responseData.readString(0)) && status == 0) {
            int size = responseData.getChildCount();
            for (int i = 0; i < size; i++) {
                DataBuffer item = responseData.getChild(i);
                int requestType = (int) item.readLong(0);
                if (requestType == 28) {
                    reverseGeocodingResult = stopParser.createStop(item);
                    break;
                }
            }
        }
        return status;
    }

    @Override
    public final Stop getReverseGeocodingResult() {
        return reverseGeocodingResult;
    }

    @Override
    public final void requestReverseGeocoding(int latitude, int longitude) {
        ServerRequest request = new ServerRequest("Reverse_Geocoding", this);
        request.params = new Vector();
        // Boxed in this order, because buildRequest reads element 0 as latitude and element 1 as
        // longitude.
        request.params.addElement(new Integer(latitude));
        request.params.addElement(new Integer(longitude));

        sendRequest(1, createRequestData(request).toByteArray(), this, false,
                request.name);
    }

    @Override
    protected final void buildRequest(DataBuffer header, DataBuffer body, ServerRequest request) {
        String action = request.name;
        if ("Reverse_Geocoding".equals(action)) {
            // Fewer than two params throw; any extra params are ignored.
            if (request.params != null && request.params.size() >= 2) {
                
                Object param0 = request.params.elementAt(0);
                Object param1 = request.params.elementAt(1);
                
                int latitude  = ((Integer)param0).intValue();
                int longitude = ((Integer)param1).intValue();
                
                // Written as plain decimal text, so -122 becomes "-122", with no scaling applied.
                body.writeString("" + latitude);
                body.writeString("" + longitude);
                
                
            } else {
                throw new IllegalArgumentException("request params is null or size is wrong.");
            }
        }
    }
}
