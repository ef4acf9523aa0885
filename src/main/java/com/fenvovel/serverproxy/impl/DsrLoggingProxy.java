/*
 * Sends a DSR log through the shared proxy path under a fixed action name, writing each entry as a
 * string in the request params. The response carries nothing to parse, so the status read by the
 * base class is kept.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.ResultListProxy;
import java.util.Vector;

/**
 * Sends DSR log entries to the server.
 */
public final class DsrLoggingProxy extends AbstractProxy implements ResultListProxy {

	public DsrLoggingProxy(ConnectionInfo commConfig, CommManager threadFactory,
			DataFactory dataFactory, ServerListener listener) {
		super(commConfig, threadFactory, dataFactory, listener);
	}

	@Override
	protected final int parseResponse(DataBuffer data, int requestId) {
		// No payload is read, and the status set by the base class is returned unchanged.
		return status;
	}

	@Override
	protected final void buildRequest(DataBuffer root, DataBuffer target,
			ServerRequest req) {
		if ("Logging_This_is_a_fake_type_only_for_DSR_log".equals(req.name)) {
			if (req.params != null && req.params.size() > 0) {
				Object param = req.params.elementAt(0);
				// A String param is written as one string, and a Vector as one string per element;
				// any other type writes nothing. A non-String element throws, which
				// createRequestData swallows, leaving the entries written so far.
				if (param instanceof String) {
					String value = (String)param;
					target.writeString(value);
				} else if (param instanceof Vector) {
					Vector values = (Vector)param;
					for (int i = 0; i < values.size(); ++i) {
						String value = (String)values.elementAt(i);
						target.writeString(value);
					}
				}
			} else {
				throw new IllegalArgumentException(
						"request params is null or size is wrong.");
			}
		}
	}

	/**
	 * Sends the DSR log to the server.
	 * 
	 * @param dsrLog
	 * 			  log entries
	 */
	@Override
	public final void sendLog(Vector dsrLog) {
		ServerRequest sr = new ServerRequest("Logging_This_is_a_fake_type_only_for_DSR_log", this);
		sr.params = new Vector();
		// The whole log vector is the single param, matched by the Vector branch of buildRequest;
		// it is sent as request type 1.
		sr.params.addElement(dsrLog);

		byte[] data = createRequestData(sr).toByteArray();

		sendRequest(1, data, this, false,
				"Logging_This_is_a_fake_type_only_for_DSR_log");
	}
}
