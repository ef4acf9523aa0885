/*
 * Base class for the server proxies, sending requests and turning the comm layer's callbacks into
 * listener events. A subclass builds its request through createRequestData, which calls the
 * subclass's buildRequest, and then sends it with one of the sendRequest variants. Each variant
 * picks a connection by action name and records the returned Task so that getResultCode and cancel
 * can stop it. The comm layer later calls dequeue, enqueue or handle, which share the status, data
 * and currentModule fields. The two-argument enqueue splits the response payload into children and
 * passes each non-error child to the subclass's parseResponse.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.module.flow.FlagCallback;
import com.fenvovel.serverproxy.ServerProxyFactory;
import java.util.Vector;

public abstract class AbstractProxy implements RequestHandler,
		com.fenvovel.framework.serverproxy.ServerRequest {
	protected ConnectionInfo commConfig;
	protected CommManager threadFactory;
	protected DataFactory dataFactory;
	protected ServerListener listener;
	protected ModuleNotifier currentModule;
	protected FlagCallback flow;
	
	/**
	 * Last status: read from a response, set to 2 by dequeue, replaced by parseResponse's result
	 * and set to -1 by cancel; getRequestId returns it.
	 */
	protected int status;
	/**
	 * message is returned by getUrl; both strings are reset by each send and filled from tag-0
	 * responses.
	 */
	protected String message, actionName;
	protected byte[] data;

	/**
	 * Tasks sent and not yet removed by dequeue or enqueue; every access holds lock because the
	 * comm callbacks may come from other threads.
	 */
	private Vector threads;
	private Object lock = new Object();

	public AbstractProxy(ConnectionInfo commConfig, CommManager threadFactory,
			DataFactory dataFactory, ServerListener listener) {
		this.commConfig = commConfig;
		this.threadFactory = threadFactory;
		this.dataFactory = dataFactory;
		this.listener = listener;

		threads = new Vector();
	}

	@Override
	public final boolean isActive() {
		// With no listener the proxy counts as active.
		return listener != null ? listener.isActive() : true;
	}

	@Override
	public final void handle(byte state, byte detail,
			ModuleNotifier module) {
		this.currentModule = module;
		if (listener != null) {
			listener.onStatus(this, state, detail);
		}
	}

	protected abstract void buildRequest(DataBuffer root, DataBuffer target,
			ServerRequest req);

	protected abstract int parseResponse(DataBuffer data, int requestId);

	@Override
	public final void dequeue(RequestInfo ri) {
		removeThread(ri.getRequest());
		currentModule = ri.getModule();
		data = ri.getRequestData();

		// Setting 2 here makes a later single-argument enqueue skip onResponse, since that method
		// ignores statuses 2 and 4.
		status = 2;
		if (listener != null) {
			listener.onProgress(this, ri.getId(), ri.getType());
		}
	}

	protected void onRetry() {
	}
	
	protected void onResponseHandled() {
	}

	@Override
	public final void enqueue(RequestInfo ri) {
		removeThread(ri.getRequest());
		currentModule = ri.getModule();
		data = ri.getRequestData();

		// Status 3 calls onRetry instead of onResponse; statuses 2 and 4 notify nothing here.
		if (listener != null
				&& status != 2
				&& status != 4) {
			if (status == 3) {
				onRetry();
			} else {
				listener.onResponse(this, ri.getId());

				onResponseHandled();
			}
		}
	}

	@Override
	public final void enqueue(RequestInfo ri, boolean ignore) {
		currentModule = ri.getModule();
		// The payload is wrapped from offset 0, and each child is one response.
		DataBuffer responses = dataFactory.wrap(ri.getPayload(), 0);
		int requestId = ri.getId();

		for (int i = 0; i < responses.getChildCount(); ++i) {
			DataBuffer response = responses.getChild(i);
			try {
				if (null != response) {
					// Long 0 is a tag and long 1 the status; only tag-0 responses carry the action
					// name (string 0) and message (string 1) and can report onError.
					int tag = (int) response.readLong(0);
					status = (int) response
							.readLong(1);

					if (tag == 0) {
						if (response.getStringCount() > 0) {
							actionName = response
									.readString(0);
							if (response.getStringCount() > 1) {
								message = response
										.readString(1);
							}
						}

						if (status == 2
								|| status == 4) {
							if (null != listener) {
								listener.onError(this, requestId);
							}
						}
					}
				}

				// An error status (2 or 4) stops parsing for this child; otherwise status becomes
				// whatever parseResponse returns, so the last child decides the final value.
				if (status != 2 && status != 4) {
					status = parseResponse(response, requestId);
				}
			} catch (Exception e) {
			}
		}
	}

	public final void setFlow(FlagCallback flow) {
		this.flow = flow;
	}

	@Override
	public int getResultCode() {
		// Stops every tracked task under the lock and empties the list, then drops the request
		// bytes; the result is always 0.
		synchronized (lock) {
			for (int i = 0; i < threads.size(); ++i) {
				((Task) threads.elementAt(i)).stop();
			}
			threads.removeAllElements();
		}

		data = null;

		return 0;
	}

	@Override
	public final String getUrl() {
		return message;
	}

	@Override
	public final byte[] getResponseBytes() {
		return data;
	}

	@Override
	public final int getRequestId() {
		return status;
	}

	@Override
	public void cancel() {
		// Stops the tasks first, then marks the proxy with status -1 and an empty message.
		getResultCode();
		status = -1;
		message = "";
	}

	@Override
	public final ModuleNotifier getListener() {
		return currentModule;
	}
	
	@Override
	public DataBuffer getResult() {
		return null;
	}
	
	protected final Task sendRequest(int requestType, byte[] requestData, RequestHandler listener, boolean mark, String action) {
		// The default timeout is 60000 ms.
		return sendRequestWithTimeout(requestType, requestData, listener, mark, action, 1000 * 60);
	}
	
	protected final Task sendRequestWithTimeout(int requestType, byte[] requestData, RequestHandler listener, boolean mark, String action, int timeout) {
		return sendRequestWithModule(requestType, requestData, listener, mark, action, null, timeout);
	}
	
	protected final Task sendRequestWithModule(int requestType, byte[] requestData, RequestHandler listener, boolean mark, String action, ModuleNotifier module, int timeout) {
		// Sends with the default priority 2 and cache type 0.
		return sendRequest(requestType, requestData, listener, mark, action, module, 2, (byte) 0, timeout);
	}
	
	protected final Task sendRequestWithFlags(int requestType, byte[] requestData, RequestHandler listener, boolean mark, String action, ModuleNotifier module, int priority, byte cacheType) {
		return sendRequest(requestType, requestData, listener, mark, action, module, priority, cacheType, 1000 * 60);
	}

	protected final Task sendRequestToServer(String action,
			int requestType, ByteSource data, RequestHandler listener,
			ConnectionInfo connInfo, boolean useNavService,
			ModuleNotifier module, byte cacheType) {
		// Unlike the private sendRequest, this falls back to the given connInfo rather than
		// commConfig, and the timeout is fixed at 60000 ms.
		this.data = null;
		actionName = action;
		message = null;

		ConnectionInfo ci = null;
		// The service locator maps the action name to a host; when it is absent, when the action
		// is null or when it yields null, the fallback connection is used.
		if (threadFactory != null && threadFactory.getServiceLocator() != null
				&& action != null) {
			ci = threadFactory.getServiceLocator().createHostByAction(
					action);
		}
		if (ci == null) {
			ci = connInfo;
		}
		Task task = threadFactory.sendRequest(requestType, data,
				listener, ci, 60000L, useNavService, null,
				(byte) 0);
		// Tracked so that getResultCode can stop it, and removed again by dequeue or enqueue.
		addThread(task);
		return task;
	}
	
	private Task sendRequest(int requestType, byte[] requestData,
			RequestHandler listener, boolean mark, String action,
			ModuleNotifier module, int priority, byte cacheType, int timeout) {
		// The bytes are kept in data so that getResponseBytes returns them until a response
		// replaces them.
		data = requestData;
		actionName = action;
		message = null;

		ConnectionInfo ci = commConfig;
		if (threadFactory != null && threadFactory.getServiceLocator() != null
				&& action != null) {
			ci = threadFactory.getServiceLocator().createHostByAction(
					action);
		}
		if (ci == null) {
			ci = commConfig;
		}
		Task task = threadFactory.sendRequest(requestType, requestData,
				listener, ci, timeout, mark, module, priority, cacheType);
		addThread(task);
		return task;
	}

	protected final void addThread(Task r) {
		synchronized (lock) {
			threads.addElement(r);
		}
	}

	private void removeThread(Task task) {
		synchronized (lock) {
			threads.removeElement(task);
		}
	}

	/**
	 * Layout of the result: the root holds the params child first (the name string, then
	 * buildRequest's output), followed by the profile entries. LocationSearchProxy depends on the
	 * params being child 0.
	 */
	protected final DataBuffer createRequestData(ServerRequest sr) {
		if (sr.name == null || sr.name.length() == 0) {
			throw new IllegalArgumentException(
					"request action is null or empty.");
		}

		DataBuffer req = dataFactory.getBuffer();
		DataBuffer requestParams = dataFactory.getBuffer();

		requestParams.writeString(sr.name);
		// An exception from buildRequest is swallowed, so the request still goes out with whatever
		// params were written before it.
		try {
			buildRequest(req, requestParams, sr);
		} catch (Throwable t) {
		}

		req.appendChild(requestParams);

		appendProfile(req);

		return req;
	}

	protected final void appendProfile(DataBuffer bytes) {
		// Each entry of the factory's profile request becomes a direct child of the given buffer.
		DataBuffer[] data = ServerProxyFactory.getInstance().createProfileRequest(dataFactory).getEntries();
		for (int i = 0; i < data.length; ++i) {
			bytes.appendChild(data[i]);
		}
	}

	/**
	 * Adds one child headed by long 51 and string "gps", plus long 1 when the first fix is valid
	 * and not corrected. Up to tailLen fixes follow as track children; with 5 fixes and tailLen 3,
	 * 3 children are added, and nothing is added for null or empty input.
	 */
	protected static final void addGpsData(
			DataFactory dataFactory, DataBuffer req, GpsData[] gpsData,
			int tailLen) {
		if (gpsData != null && gpsData.length > 0) {
			DataBuffer gpsBytes = dataFactory.getBuffer();
			req.appendChild(gpsBytes);

			gpsBytes.writeLong(51);
			gpsBytes.writeString("gps");
			GpsData lastFixes = gpsData[0];
			if (lastFixes.isValid() && !lastFixes.isCorrected()) {
				gpsBytes.writeLong(1);
			}
			for (int i = 0; i < gpsData.length && i < tailLen; ++i) {
				DataBuffer gpsBuffer = dataFactory.getBuffer();
				gpsData[i].setTrack(gpsBuffer);
				gpsBytes.appendChild(gpsBuffer);
			}
		}
	}

}
