/*
 * Sends browser page requests through the app's CommManager and passes the replies to a
 * BrowserListener. store and restore both append device and account sections to the caller's
 * buffer, wrap it, cancel any running task and start a single send. store sends the main request
 * with a 40-second timeout and reports progress; restore sends the secondary request with 20
 * seconds. Partial replies come in through enqueue(info, lean) and build up pendingResult, the
 * completion enqueue(info) passes the payload to onLoaded or turns a collected message into a
 * title, and dequeue reports failures. state, finished and currentRequestId change only inside
 * synchronized(lock) blocks.
 */
package com.fenvovel.module.browser.android;

import android.os.Build;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserListener;
import com.fenvovel.browsercore.api.BrowserController;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.util.BrowserStrings;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.comm.StreamTransfer;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.module.AppSettings;

import java.util.Vector;

public final class RequestHandler implements BrowserController,
		com.fenvovel.framework.comm.RequestHandler
{
	public RequestHandler(CommManager manager, DataFactory dataFactory,
			AudioHost audioContext)
	{
		this.connectionFactory = manager;
		// Every send gets this reader as its stream transfer; setEnabled and the gateway path
		// reach its fields by casting transport.
		this.transport = new HttpResponseReader(dataFactory);
		this.dataFactory = dataFactory;

		this.audio = audioContext;
		pendingThreads = new Vector();
	}

	/**
	 * Appends five child sections to payload, each opening with its tag (82, 83, 86, 87, 88) and
	 * followed by 9, 7, 3, 4 and 0 strings. A null from the server proxy is written as an empty
	 * string, so each section keeps a fixed field count.
	 */
	private void fillPayload(DataBuffer payload)
	{
		DataBuffer b1;
		DataBuffer b2;
		DataBuffer b3;
		DataBuffer b4;
		DataBuffer b5;
		DataBuffer[] buffers = new DataBuffer[5];
		String userName;
		String password;
		String country;
		String language;
		String modelId;
		String userAgent;
		String contentFormat;
		String contentType;
		String profile;
		String screenDimensionMNSC;
		String carrier;
		String carrierId;
		String screenDimensionAndroid;
		String screenDimensionAndroidCC;

		b1 = (dataFactory).getBuffer();
		b1.writeLong(82);

		userName = (audio).getServerProxy().getValue((byte) 1, (byte) 0);
		password = (audio).getServerProxy().getValue((byte) 1, (byte) 1);
		carrier = (audio).getServerProxy().getValue((byte) 1, (byte) 2);
		country = (audio).getServerProxy().getValue((byte) 1, (byte) 3);
		language = (audio).getServerProxy().getValue((byte) 1, (byte) 4);
		modelId = (audio).getServerProxy().getValue((byte) 1, (byte) 6);
		userAgent = (audio).getServerProxy().getValue((byte) 3, (byte) 0);
		contentFormat = (audio).getServerProxy().getValue((byte) 3, (byte) 1);

		b1.writeString(userName == null ? "" : userName);
		b1.writeString(password == null ? "" : password);
		b1.writeString(carrier == null ? "" : carrier);
		b1.writeString(country == null ? "" : country);
		b1.writeString(language == null ? "" : language);
		// The sixth string of this section is always empty.
		b1.writeString("");
		b1.writeString(modelId == null ? "" : modelId);
		b1.writeString(userAgent == null ? "" : userAgent);
		b1.writeString(contentFormat == null ? "" : contentFormat);

		buffers[0] = b1;

		b2 = (dataFactory).getBuffer();
		b2.writeLong(83);

		contentType = (audio).getServerProxy().getValue((byte) 0, (byte) 4);
		profile = (audio).getServerProxy().getValue((byte) 0, (byte) 5);
		carrierId = (audio).getServerProxy().getValue((byte) 2, (byte) 0);

		// The first four strings of this section are always empty and come before the three proxy
		// values.
		b2.writeString("");
		b2.writeString("");
		b2.writeString("");
		b2.writeString("");

		b2.writeString(contentType == null ? "" : contentType);
		b2.writeString(profile == null ? "" : profile);
		b2.writeString(carrierId == null ? "" : carrierId);

		buffers[1] = b2;

		b3 = (dataFactory).getBuffer();
		b3.writeLong(86);

		screenDimensionMNSC = (audio).getServerProxy()
				.getValue((byte) 0, (byte) 0);
		screenDimensionAndroid = (audio).getServerProxy().getValue(
				(byte) 0, (byte) 1);
		screenDimensionAndroidCC = (audio).getServerProxy()
				.getValue((byte) 0, (byte) 2);

		b3.writeString(screenDimensionMNSC == null ? "" : screenDimensionMNSC);
		b3.writeString(screenDimensionAndroid == null ? ""
				: screenDimensionAndroid);
		b3.writeString(screenDimensionAndroidCC == null ? ""
				: screenDimensionAndroidCC);

		buffers[2] = b3;

		b4 = (dataFactory).getBuffer();
		b4.writeLong(87);
		String screenDimensionRoutemate = "";
		String screenDimensionSourcemate = "";

		String label = AppSettings.getInstance().label;

		if (label != null && label.startsWith("9500")){
			// 9500 devices use fixed dimensions instead of the local screen size
			screenDimensionRoutemate = "480_360";
			screenDimensionSourcemate = "360_480";
		}
		else{
			int h;
			int w;
			// h gets the larger screen side and w the smaller, so the result does not depend on
			// orientation; for example, 480x800 and 800x480 both give h=800 and w=480.
			if(BaseApplication.getInstance().getScreenHeight() > BaseApplication.getInstance().getScreenWidth()){
				h = BaseApplication.getInstance().getScreenHeight();
				w = BaseApplication.getInstance().getScreenWidth();
			}
			else{
				w = BaseApplication.getInstance().getScreenHeight();
				h = BaseApplication.getInstance().getScreenWidth();
			}
			// From API 14 the route and source strings stored in AppSettings are used and the
			// computed sides are ignored; below API 14 the example above gives "800-480" and
			// "480-800".
			if(Build.VERSION.SDK_INT >= 14){
				screenDimensionRoutemate = AppSettings.getInstance().route;
				screenDimensionSourcemate = AppSettings.getInstance().source;
			}
			else{
				screenDimensionRoutemate = h + "-" + w;
				screenDimensionSourcemate = w + "-" + h;
			}	
		}
		b4.writeString("");
		b4.writeString("");
		b4.writeString(null == screenDimensionRoutemate ? ""
				: screenDimensionRoutemate);
		b4.writeString(null == screenDimensionSourcemate ? ""
				: screenDimensionSourcemate);
		buffers[3] = b4;

		b5 = (dataFactory).getBuffer();
		b5.writeLong(88);

		buffers[4] = b5;

		if (buffers == null)
		{
			return;
		}

		// Children are appended in tag order 82, 83, 86, 87, 88.
		for (int i = 0; i < buffers.length; i++)
		{
			payload.appendChild(buffers[i]);
		}
	}

	private void selectConnection(String url)
	{
		// store and restore call this first, so each send goes to the host resolved from its own
		// url.
		connection = (connectionFactory).getServiceLocator().createHostByURL(url);
	}

	private void cancelPending()
	{
		// Callers run this just before adding a new task, which keeps at most one task in
		// pendingThreads.
		if (pendingThreads != null && pendingThreads.size() > 0)
		{
			for (int i = 0; i < pendingThreads.size(); i++)
			{
				Task task = (Task) pendingThreads.elementAt(i);

				task.stop();
			}
			pendingThreads.removeAllElements();
		}
	}

	@Override
	public final boolean isActive()
	{
		// With no listener set, the handler counts as active.
		if (listener != null)
		{
			return listener.isActive();
		}
		else
		{
			return true;
		}

	}

	@Override
	public final String lookup(String url)
	{
		ConnectionInfo info = (connectionFactory).getServiceLocator()
				.createHostByURL(url);
		String result;
		if (info == null)
		{
			result = "";
		}
		else
		{
			result = info.toUrl();
			int i = result.indexOf(';');
			if (i != -1)
			{
				result = result.substring(0, i);
			}
		}
		return result;
	}

	@Override
	public final void handle(byte current, byte max, ModuleNotifier notifier)
	{
		// Progress is forwarded only while idle is true. store sets it and restore and the
		// completion enqueue clear it, so only main requests report progress.
		if (idle && listener != null)
		{
			listener.onProgress(current, max);
		}
	}

	@Override
	public final void setListener(BrowserListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Completion callback. It is ignored unless a request is loading, a listener is set and the
	 * payload is non-null. resumeWifi runs even when the callback is ignored.
	 */
	@Override
	public final void enqueue(RequestInfo info)
	{
		BaseApplication.getInstance().getHandset().resumeWifi();
		synchronized (lock)
		{
			if (state != PHASE_LOADING || listener == null
					|| info.getPayload() == null)
			{
				return;
			}

			// The request counts as done before dispatch, so partial replies that arrive later are
			// ignored by enqueue(info, lean).
			state = PHASE_READY;
			finished = true;
			currentRequestId = -1;
			idle = false;
			DataBuffer input2 = null;

			// A buffer that wraps successfully goes to onLoaded; a null one makes the handler look
			// in pendingResult for a server message instead.
			input2 = (dataFactory).wrap(info.getPayload(), 0);
			try
			{
				if (input2 != null)
				{
					pendingResult = null;
					listener.onLoaded(input2);
				}
				else
				{
					String message = null;
					DataBuffer data = pendingResult;
					if (data != null)
					{
						int size = data.getChildCount();
						for (int i = 0; i < size; i++)
						{
							DataBuffer m = data.getChild(i);
							long id = m.readLong(1);
							long field = m.readLong(2);
							// A child whose first two longs are 500 and 65 and that holds at least
							// one string supplies the message; when several match, the last one
							// wins.
							if (id == 500L
									&& field == 65L
									&& m.getStringCount() > 0)
							{
								message = m.readString(1);
							}
						}
					}
					// With no match, the fixed text is used, and it goes through
					// BrowserCore.getMessage like a found message.
					if (message == null || message.equals(""))
					{
						message = "Cannot connect to server. Please try again later.";
					}
					// pendingResult is cleared on both paths so the next request starts empty.
					pendingResult = null;
					listener.onTitle(BrowserCore.getInstance().getMessage(message));
				}
			}
			finally
			{
			}
		}
	}

	@Override
	public final void enqueue(RequestInfo info, boolean lean)
	{
		// Partial replies are dropped unless a request is loading.
		if (state == PHASE_IDLE)
		{
			return;
		}

		DataBuffer b1;
		try
		{
			// A payload that cannot be wrapped is treated as null and dropped.
			b1 = (dataFactory).wrap(info.getPayload(), 0);
		}
		catch (Exception ex)
		{
			b1 = null;
		}
		if (b1 != null)
		{
			// A non-lean reply replaces pendingResult; lean replies collect as children of one
			// container made on the first. For example, lean A then lean B gives a container of A
			// and B, and a later non-lean C replaces it with C alone.
			if (!lean)
			{
				pendingResult = b1;
			}
			else
			{
				if (pendingResult == null)
				{
					pendingResult = (dataFactory).getBuffer();
				}
				pendingResult.appendChild(b1);
			}
		}
	}

	@Override
	public final void setEnabled(boolean encrypted)
	{
		((HttpResponseReader) transport).encrypted = encrypted;
	}

	@Override
	public final boolean isReady()
	{
		synchronized (lock)
		{
			// Returns false once a reply or failure has been handled; otherwise it stops any
			// running task, resets to idle and returns true. A new handler has finished false, so
			// its first call returns true.
			if (finished)
			{
				return false;
			}

			cancelPending();
			state = PHASE_IDLE;
			return true;
		}
	}

	@Override
	public final boolean submit(ConnectionInfo conn)
	{
		// Only records the connection; no request is sent.
		connection = conn;

		return true;
	}

	@Override
	public final boolean store(DataBuffer data, String url)
	{

		selectConnection(url);
		Task task;
		DataBuffer b2;
		byte[] payload;
		ConnectionInfo conn;

		if (data == null)
		{
			return false;
		}

		// The device sections are appended to the caller's own buffer, which then becomes the only
		// child of a new outer buffer.
		fillPayload(data);

		b2 = (dataFactory).getBuffer().appendChild(data);

		// Setting idle lets this main request's progress reach the listener.
		idle = true;

		synchronized (lock)
		{
			// Without a CommManager nothing is sent, yet finished and currentRequestId below are
			// still set as if a request were running.
			if (connectionFactory != null)
			{
				cancelPending();
				state = PHASE_LOADING;
				payload = b2.toByteArray();
				conn = connection;

				// Tunnel the request as a raw HTTP POST through the carrier gateway
				if (url != null && url.indexOf("gateWay=ATT") != -1)
				{
					// Wi-Fi is suspended for this send; enqueue(info) and dequeue call resumeWifi
					// when it completes or fails.
					BaseApplication.getInstance().getHandset().suspendWifi();
					
					StringBuffer header = new StringBuffer();
					// The request line and Host header name the real target from connection, while
					// the socket opens to a fixed gateway host; the reader keeps the real target
					// in its request field.
					header.append("POST " + connection.toUrl()
							+ " HTTP/1.1\r\n");
					header.append("Accept: */*\r\n");
					header.append("Host: " + connection.getHost() + ":"
							+ connection.getPort() + "\r\n");
					// Content-Length counts only the payload. A 120-byte payload gives
					// "Content-Length: 120", and the combined buffer is the header length plus 120
					// bytes.
					header.append("Content-Length: " + payload.length + "\r\n");
					header.append("\r\n");

					conn = connection;

					((HttpResponseReader) transport).request = conn;
					conn = connectionFactory.getServiceLocator().createHostByURL(
							"socket://wireless.cingular.com:80");
					byte[] iBuf = header.toString().getBytes();

					byte[] newPayload = new byte[payload.length + iBuf.length];
					// Copy the header into new array
					System.arraycopy(iBuf, 0, newPayload, 0, iBuf.length);
					// Copy the payload into new array starting from the end of
					// the header
					System.arraycopy(payload, 0, newPayload, iBuf.length,
							payload.length);
					// Put the combined header and payload to payload
					payload = newPayload;
				}

				// Main requests use a 40-second timeout and final byte 1; restore uses 20 seconds
				// and byte 0.
				task = connectionFactory.sendRequest(REQUEST_ID_MAIN, payload,
						this, conn, 40 * 1000, false, null, transport, null,
						true, (byte) 1);

				pendingThreads.addElement(task);
				// Reports 0 of 50 at once; idle was set true above, so this reaches any listener.
				handle((byte) 0, (byte) 50, null);
			}
			finished = false;
			currentRequestId = REQUEST_ID_MAIN;

			return true;
		}
	}

	@Override
	public final void dequeue(RequestInfo info)
	{
		synchronized (lock)
		{
			BaseApplication.getInstance().getHandset().resumeWifi();
			// Failures of the secondary request stay silent; for any other request the error text
			// is followed by the failure type as a number, so type 3 shows the text plus "3".
			if (listener != null && info.getId() != REQUEST_ID_SECONDARY)
			{
				listener.onTitle(BrowserCore.getInstance()
						.getMessage(BrowserStrings.connectionErrorText)
						+ (int) info.getType());
			}
			pendingResult = null;
			state = PHASE_IDLE;
			finished = true;
			currentRequestId = -1;
		}
	}

	@Override
	public final boolean restore(DataBuffer data, String url)
	{
		// A main request that has not finished blocks this call; an unfinished secondary request
		// is cancelled and replaced.
		if (!finished && currentRequestId == REQUEST_ID_MAIN)
		{
			return false;
		}
		selectConnection(url);
		if (data == null)
		{
			return false;
		}

		data.getChild(0);

		// As in store, the device sections are appended to the caller's buffer before it is
		// wrapped.
		fillPayload(data);

		DataBuffer b2 = (dataFactory).getBuffer().appendChild(data);

		// Clearing idle keeps this secondary request's progress away from the listener.
		idle = false;

		synchronized (lock)
		{
			Task task;
			if (connectionFactory != null)
			{
				cancelPending();
				state = PHASE_LOADING;
				task = connectionFactory.sendRequest(REQUEST_ID_SECONDARY, b2
						.toByteArray(), this, connection, 20 * 1000, false, null,
						transport, null, true, (byte) 0);
				pendingThreads.addElement(task);
			}
			finished = false;
			currentRequestId = REQUEST_ID_SECONDARY;
			return true;
		}
	}

	/**
	 * dequeue compares request ids with REQUEST_ID_SECONDARY to decide whether a failure is
	 * reported.
	 */
	private static int REQUEST_ID_MAIN = 91929394;
	private static int REQUEST_ID_SECONDARY = 91929395;
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_LOADING = 1;

	/**
	 * PHASE_READY has the same value as PHASE_IDLE, so any test for PHASE_IDLE also matches a
	 * request that has completed.
	 */
	private static final int PHASE_READY = 0;

	private int state = PHASE_IDLE;
	private BrowserListener listener;
	private Object lock = new Object();

	private StreamTransfer transport;
	private CommManager connectionFactory;
	private DataFactory dataFactory;

	private ConnectionInfo connection;
	/**
	 * -1 means no request is tracked; store and restore set their own id.
	 */
	private int currentRequestId = -1;
	private boolean idle = true;

	private DataBuffer pendingResult;
	private AudioHost audio;
	private Vector pendingThreads;
	/**
	 * Set true by completion or failure and false when store or restore starts a send; isReady and
	 * restore read it.
	 */
	private boolean finished;

}
