/*
 * Server request contract with two sendFeedback overloads that differ only in an extra DataBuffer;
 * createEngine returns a FeedbackProxy as this type.
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerRequest;

public interface ServerRequestProxy
    extends ServerRequest
{
    public abstract void sendFeedback(int type, String feedback, String email, long tourId, DataBuffer extraBytes, GpsData gpsData[], int tailLen);
    public abstract void sendFeedback(int type, String feedback, String email, long tourId, GpsData gpsData[], int tailLen);
}
