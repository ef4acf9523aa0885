/*
 * Sends one auto-suggest query to the server and keeps the last successful reply. onPairReceived
 * collects four request parameters: the search key, a position and a source name. It then sends
 * the request. buildRequest later writes the result limit followed by those parameters in the same
 * order. parseResponse stores the reply buffer only when the reply is an AutoSuggestList with
 * status 0. getResultBuffer hands that stored buffer to the caller, for example
 * SuggestManager.onResponse.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.location.LocationFix;
import com.fenvovel.serverproxy.impl.AbstractProxy;
import com.fenvovel.serverproxy.impl.ServerRequest;
import com.fenvovel.ui.uilite.KeyValueListener;

import java.util.Vector;

public final class AutoSuggestRequest extends AbstractProxy implements KeyValueListener {
    /**
     * Replaced only by a matching reply with status 0. A failed or mismatched reply leaves the
     * previous buffer in place.
     */
    private DataBuffer lastResult;
    /**
     * Written as the first value of every request body, ahead of the four parameters.
     */
    private static int resultLimit = 10;

    public AutoSuggestRequest(ConnectionInfo info,
                              CommManager manager,
                              DataFactory factory,
                              ServerListener listener) {
        super(info, manager, factory, listener);
    }

    @Override
    protected final int parseResponse(DataBuffer buffer, int version) {
        String requestId = buffer.readString(0);
        // The reply's first string names the request. Any other name skips the store, but its
        // status is still returned.
        if ("AutoSuggestList".equals(requestId)) // $NON-NLS-1$
            if (status == 0) {
                lastResult = buffer;
            }

        return status;
    }

    @Override
    protected final void buildRequest(DataBuffer dest,
                                      DataBuffer tmpHolder,
                                      ServerRequest request) {
        tmpHolder.writeLong(AutoSuggestRequest.resultLimit);
        // The order must match onPairReceived: index 0 is the key, 1 and 2 are the scaled latitude
        // and longitude (Doubles, turned into text by String.valueOf), and 3 is the source name.
        tmpHolder.writeString((String) request.params.elementAt(0));
        tmpHolder.writeString(String.valueOf(request.params.elementAt(1)));
        tmpHolder.writeString(String.valueOf(request.params.elementAt(2)));
        tmpHolder.writeString((String) request.params.elementAt(3));
    }

    @Override
    public final void onPairReceived(String searchKey, String sourceName) {
        ServerRequest request = new ServerRequest("AutoSuggestList", this);
        request.params = new Vector();
        request.params.addElement(searchKey);

        GpsData[] data = new GpsData[1];
        LocationFix fix = BaseApplication.getInstance().getLocationClient().getPosition();
        // 1 when a current location fix is used, 0 when falling back to the last GPS fix
        int realTimeFlag;
        // With no current location fix, or a fix without a position, the GPS provider's last fix
        // is used and the flag is 0.
        if (fix == null || fix.getPosition() == null) {
            data[0] = BaseApplication.getInstance().getGpsProvider().getLastFix();
            realTimeFlag = 0;
        } else {
            data[0] = fix.getPosition();
            realTimeFlag = 1;
        }

        // The GPS session gets the flag and the chosen fix before the coordinates are read from
        // it.
        BaseApplication.getInstance().getGpsSession().updateSatellites(realTimeFlag, data);
        // Each coordinate is divided by 100000 as a double. For example, a latitude of 3712345
        // becomes 37.12345 and is sent as the text "37.12345".
        request.params.addElement(data[0].getLatitude() / (double) 100000);
        request.params.addElement(data[0].getLongitude() / (double) 100000);
        request.params.addElement(sourceName);

        sendRequestWithTimeout(1,
                createRequestData(request).toByteArray(), this, false,
                "AutoSuggestList", 5000);
    }

    @Override
    public final DataBuffer getResultBuffer() {
        return lastResult;
    }
}
