package com.fenvovel.comm.android;

import com.fenvovel.comm.AbstractHttpTransport;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.comm.StreamTransfer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.trace.TraceLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket communication implementation.
 *
 */
public final class SocketComm extends AbstractHttpTransport {
	
	// with retry
	private static boolean retried = false;
	// socket connection
	private Socket socket;
	
	/**
	 * Socket communication to gateway.
	 */
	public SocketComm() {
		super();
	}
	
	/**
	 * Get the remote gateway response
	 */
	@Override
	protected final byte transmit(final boolean b) throws IOException, InterruptedException {
		byte state = 0;
		// No retry counter is kept. Each retry clears the flag that allowed it, so each kind of
		// retry happens at most once.
		try {
			// check the connection state for publishing
			if (this.cancelled) {
				// Exit
				state = 1;
				return state;
			}
			// publish sending progress
			if (this.handler != null) {
				this.handler.handle((byte) 2, (byte) 0, this.module);
			}
			// write buffer data to gateway
			if (this.callback != null) {
				this.callback.send(this.config, this.output);
			} else {
				this.writeFrame(this.output, this.buffer);
			}
			// publish sending completed progress
			if (this.handler != null) {
				this.handler.handle((byte) 2, (byte) 100, this.module);
			}
			// publish processing progress
			if (this.handler != null) {
				this.handler.handle((byte) 3, (byte) 0, this.module);
			}
			// enter read data state, and read the server stream 
			boolean res = this.callback != null ? this.callback.receive(this.config, this.input, -1, b) : this.readLengthPrefixed(this.input);
			// change to non-keep-alive if failed
			if (!res) {
				if (this.retryEnabled) {
					this.retryEnabled = false;
				}
			}
			if (this.cancelled) {
				// Exit
				state = 1;
			} else if (res) {
				// Retry is enabled only after a successful exchange, so just a reused socket gets
				// the reconnect-and-resend path.
				this.retryEnabled = true;
				// Success
				state = 0;
			} else {
				this.retryEnabled = false;
				// Fail
				state = 4;
			}
			return state;
		} catch (final Exception ex) {
			// keep alive retry upto maximum 1 times.
			if (this.retryEnabled) {
				this.retryEnabled = false;
				this.close();
				this.connect();
				state = this.readResponse(true);
			} else if (this.request.getUserInfo() != null && !retried) {
				// retry once more with the alternate port
				retried = true;
				this.close();
				this.connect();
				state = this.readResponse(true);
			} else {
				this.retryEnabled = false;
				throw ex;
			}
		}
		return state;
	}
	
	/**
	 * Setup the Socket connection, closing the socket when the gateway changes.
	 */
	@Override
	public final void setup(final byte[] buf, final ConnectionInfo conn, final RequestInfo rq, final TraceLogger trace, final RequestHandler rqq, final CommManager session, final ModuleNotifier module, long time, final StreamTransfer callback, final DataFactory codecFactory) {
		// remember the previous gateway before it is replaced
		final ConnectionInfo previous = this.request;
		super.setup(buf, conn, rq, trace, rqq, session, module, time, callback, codecFactory);
		// The first exchange after setup never takes the keep-alive retry path.
		this.retryEnabled = false;
		// each new request may again fail over to the alternate port once
		retried = false;
		// Gateways are compared by URL. A change forces the old socket closed. close() acts here
		// because retryEnabled was just cleared.
		if (previous != null && conn != null && !previous.toUrl().equals(conn.toUrl())) {
			this.retryEnabled = false;
			this.close();
		}
	}
	
	/**
	 * Connect to server.
	 */
	@Override
	public final void connect() throws IOException {
		// loops once on success, a second time after a failed first attempt
		for (;;) {
			final String url = this.request.toUrl();
			try {
				// connect to remote gateway and get the stream connection resources if not
				if (this.socket == null 
						|| this.output == null 
							|| this.input == null) {
					// connecting!
					final long ts = System.currentTimeMillis();
					// create socket connection
					this.socket = new Socket();
					InetSocketAddress address = null;
					// Evaluated as (proxied and not retried) or no user info. user info holds the
					// alternate port number and must parse as an integer.
					if (this.request.isProxied() && !retried || this.request.getUserInfo() == null) {
						address = new InetSocketAddress(this.request.getHost(), Integer.parseInt(this.request.getPort()));
					} else {
						// alternate port of the gateway
						address = new InetSocketAddress(this.request.getHost(), Integer.parseInt(this.request.getUserInfo()));
					}
					// connect to remote gateway
					final long start = System.currentTimeMillis();
					// 15 s to connect. The 20 s read timeout is set once the streams are obtained.
					this.socket.connect(address, 15 * 1000);
					this.socket.setTcpNoDelay(true);
					// get the stream
					this.output = this.socket.getOutputStream();
					this.input = this.socket.getInputStream();
					// configure the timeout to 20 seconds
					this.socket.setSoTimeout(20 * 1000);
					// connected!
					final long took = System.currentTimeMillis() - start;
				}
				break;
			} catch (final Exception ex) {
				this.retryEnabled = false;
				// no exit(throw) if 1st try
				if (this.request.getUserInfo() == null || retried) {
					this.input = null;
					throw ex;
				}
				// retry once with the alternate port
				retried = true;
				this.close();
			}
		}
	}
	
	/**
	 * Put data to remote gateway and extract response from it
	 */
	@Override
	public final byte readResponse(final boolean b) throws IOException, InterruptedException {
		// Non-proxied requests go through transmitHttp. Proxied ones use the raw socket path in
		// transmit.
		final boolean useHttp = !this.request.isProxied();
		if (useHttp) {
			return this.transmitHttp(b);
		} 
		return this.transmit(b);
	}
	
	/**
	 * Shutdown connection with retry for sure that it could disconnect successfully
	 */
	public final void close() {
		// A proxied socket with retry enabled and no alternate-port retry yet is kept open for
		// reuse, so close does nothing.
		if (!this.retryEnabled
				|| (this.request != null && !this.request.isProxied())
					|| retried) {
			super.close();
			try {
				if (this.socket != null) {
					this.socket.shutdownInput();
					this.socket.shutdownOutput();
					this.socket.close();
				}
			} catch (final Exception ex) {
				
			} finally {
				this.socket = null;
			}			
		}
	}
	
}
