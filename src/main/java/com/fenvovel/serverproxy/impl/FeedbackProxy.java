/*
 * Sends user feedback, with optional extra data and a tail of GPS fixes, as a "Feedback" request.
 * The send method boxes its arguments into seven params, and buildRequest unpacks them by position
 * into strings and child buffers. The response carries nothing to parse, so the status read by the
 * base class is kept.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.ServerRequestProxy;
import java.util.Vector;

public final class FeedbackProxy extends AbstractProxy implements ServerRequestProxy {

	public FeedbackProxy(ConnectionInfo commConfig, CommManager threadFactory,
			DataFactory dataFactory, ServerListener listener) {
		super(commConfig, threadFactory, dataFactory, listener);
	}

	@Override
	protected final int parseResponse(DataBuffer data, int requestId) {
		return status;
	}

	@Override
	protected final void buildRequest(DataBuffer root, DataBuffer target,
			ServerRequest req) {
		if ("Feedback".equals(req.name)) {
			// The seven params are read by position, so their order must match the one
			// sendFeedback adds them in.
			if (req.params != null && req.params.size() >= 7) {
				Object tObj1 = req.params.elementAt(0), tObj2 = req.params
						.elementAt(1), tObj3 = req.params.elementAt(2), tObj4 = req.params
						.elementAt(3), tObj5 = req.params.elementAt(4), tObj6 = req.params
						.elementAt(5), tObj7 = req.params.elementAt(6);
				int type = ((Integer) tObj1).intValue();
				String feedback = (String) tObj2, email = (String) tObj3;
				long tourId = ((Long) tObj4).longValue();
				DataBuffer extaBytes = (DataBuffer) tObj5;
				GpsData[] gpsData = (GpsData[]) tObj6;
				int tailLen = ((Integer) tObj7).intValue();

				// The strings go out as type, feedback, email and tour id, with null text sent as
				// "", followed by the extra buffer and the GPS child when present.
				target.writeString(new StringBuffer().append(type).toString());
				target.writeString(feedback == null ? "" : feedback);
				target.writeString(email == null ? "" : email);
				target.writeString(new StringBuffer().append(tourId).toString());

				if (extaBytes != null) {
					target.appendChild(extaBytes);
				}
				if (gpsData != null) {
					addGpsData(dataFactory, target, gpsData, tailLen);
				}
			} else {
				throw new IllegalArgumentException(
						"request params is null or size is wrong.");
			}
		}
	}

	@Override
	public final void sendFeedback(int type, String feedback, String email,
			long tourId, DataBuffer extraBytes, GpsData[] gpsData, int tailLen) {
		ServerRequest sr = new ServerRequest("Feedback", this);
		sr.params = new Vector();
		// Each argument is boxed in the order buildRequest reads them back.
		sr.params.addElement(new Integer(type));
		sr.params.addElement(feedback);
		sr.params.addElement(email);
		sr.params.addElement(new Long(tourId));
		sr.params.addElement(extraBytes);
		sr.params.addElement(gpsData);
		sr.params.addElement(new Integer(tailLen));
		byte[] data = createRequestData(sr).toByteArray();

		sendRequest(1, data, this, false,
				"Feedback");
	}

	@Override
	public final void sendFeedback(int type, String feedback, String email,
			long tourId, GpsData[] gpsData, int tailLen) {
		// Same as the full form, with no extra buffer.
		sendFeedback(type, feedback, email, tourId, null, gpsData, tailLen);
	}
}
