/*
 * Collects several ServerRequests and sends them as combined requests, one per group of requests
 * whose action names resolve to the same service URL. Each request's own sent buffer is copied in
 * without its profile and GPS slices, and one profile is added per group. Response children are
 * matched back to the first queued request with the same name, which handles them itself. Building
 * a single request is not supported here.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.serverproxy.BatchRequest;
import java.util.Vector;

public final class BatchProxy extends AbstractProxy implements BatchRequest {

	/**
	 * A Vector of groups, each a non-empty Vector of ServerRequests; the first member's URL
	 * identifies the group.
	 */
	private Vector requests;

	public BatchProxy(ConnectionInfo commConfig, CommManager threadFactory,
			DataFactory dataFactory, ServerListener listener) {
		super(commConfig, threadFactory, dataFactory, listener);
	}

	@Override
	protected final void buildRequest(DataBuffer root, DataBuffer target,
			ServerRequest req) {
		throw new IllegalArgumentException("doesn't support at BatchProxy.");
	}

	@Override
	protected final int parseResponse(DataBuffer data, int requestId) {
		// The response's string 0 is matched against the names in group order, and only the first
		// match gets it; status is returned unchanged either way.
		String name = data.readString(0);
		for (int i = 0; i < requests.size(); ++i) {
			Vector children = (Vector) requests.elementAt(i);
			for (int j = 0; j < children.size(); ++j) {
				ServerRequest r = (ServerRequest) children.elementAt(j);
				if (r.name.equals(name)) {
					r.handleResponse(data, requestId);
					return status;
				}
			}
		}

		return status;
	}

	@Override
	public final void add(ServerRequest req) {
		// Requests without a name are ignored.
		if (req == null || req.name == null || req.name.length() == 0) {
			return;
		}

		if (requests == null) {
			requests = new Vector();
		}

		// A new group is created when there is no service locator, when the URL is null or when no
		// group has the same URL.
		boolean addNew = true;
		if (threadFactory.getServiceLocator() != null) {
			// group requests that go to the same service
			String reqUrl = threadFactory.getServiceLocator().getActionUrl(req.name);
			for (int i = 0; i < requests.size(); ++i) {
				Vector children = (Vector) requests.elementAt(i);
				ServerRequest r = (ServerRequest) children.elementAt(0);
				String url = threadFactory.getServiceLocator().getActionUrl(r.name);
				if (reqUrl != null && reqUrl.equals(url)) {
					children.addElement(req);
					addNew = false;
					break;
				}
			}
		}

		if (addNew) {
			Vector children = new Vector();
			children.addElement(req);
			requests.addElement(children);
		}
	}

	@Override
	public final void send() {
		if (requests == null) {
			return;
		}

		// requests is kept after sending, so a second send sends every group again. The group
		// index doubles as the request type.
		for (int i = 0; i < requests.size(); ++i) {
			// One combined buffer per group.
			DataBuffer req = dataFactory.getBuffer();
			Vector children = (Vector) requests.elementAt(i);

			ConnectionInfo connInfo = commConfig;
			for (int j = 0; j < children.size(); ++j) {
				ServerRequest sr = (ServerRequest) children.elementAt(j);
				// Each child of the request's own buffer is copied over, except the slices dropped
				// below.
				DataBuffer child = sr.send();
				for (int k = 0; k < child.getChildCount(); ++k) {
					DataBuffer slice = child.getChild(k);
					// exclude profile
					if ((slice.getStringCount() > 0 && "profile"
							.equals(slice.readString(0)))
							|| (slice.longCount() > 0 && slice
									.readLong(0) == 51L)) {
						continue;
					}
					req.appendChild(slice);
				}

				// Each request with a locator overwrites connInfo, so the last one in the group
				// chooses the host; a null result falls back to commConfig at send time.
				if (threadFactory != null
						&& threadFactory.getServiceLocator() != null
						&& sr.name != null) {
					connInfo = threadFactory.getServiceLocator()
							.createHostByAction(sr.name);
				}
			}

			appendProfile(req);
			// Once the loop ends, data holds only the last group's bytes.
			data = req.toByteArray();
			actionName = "batch";
			message = null;

			// Timeout 60000 ms, priority 2 and cache type 1, with this proxy receiving the
			// responses.
			Task task = threadFactory.sendRequest(i,
					data, this, connInfo == null ? commConfig
							: connInfo, 60000L, false, currentModule,
					2, (byte) 1);
			addThread(task);
		}
	}

	@Override
	public final Vector getItems() {
		return requests;
	}
}
