package com.fenvovel.comm.android;

import com.fenvovel.framework.comm.CommContext;
import com.fenvovel.framework.comm.CommListener;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Factory for communication and connection.
 *
 */
public class CommFactory implements com.fenvovel.framework.comm.CommFactory {
	
	// static member fields
	protected static volatile com.fenvovel.framework.comm.CommFactory instance;
	protected static Object lock = new Object();
	// last opened connection
	private Connection connection;
	
	/**
	 * Hide the constructor for singleton instance.
	 */
	protected CommFactory() {
		super();
	}
	
	/**
	 * Construct Server Proxy Client session.
	 */
	@Override
	public final CommManager createManager(final ThreadManager requestManager, final ThreadManager paymentManager, final DataFactory df, final CommListener listener, final CommContext context) {
		// The static instance is passed as is. After shutdown() it is null.
		final CommManager session = new CommManager(requestManager, paymentManager, df, listener, context, instance);
		session.flushRegistry = NetworkMonitor.getInstance();
		return session;
	}
	
	/**
	 * Obtain connection info for the specified target gateway.
	 */
	@Override
	public final ConnectionInfo createConnectionInfo(final String host, final String port) {
		return new ConnectionInfo(host, port, null, null, false, true);
	}
	
	/**
	 * Obtain connection info for the specified target gateway; forcePost is not passed on.
	 */
	@Override
    public final ConnectionInfo createConnectionInfo(final String host, final String port, final String path, final String query, final boolean forcePost, final boolean isRedirct ,boolean isRequestGAM) {
        // forcePost is always replaced by false.
        return new ConnectionInfo(host, port, path, query, false, isRedirct,isRequestGAM);
    }

	
	/**
	 * Open a connection to destination gateway on network.
	 */
	@Override
	public final Connection openConnection(final ConnectionInfo request) {
		if (request == null) {
			return null;
		}
		// Order matters. HTTP is checked before type 3, and both before the proxied check.
		if (request.isHttp()) {
			this.connection = new HttpPostComm();
		} else if (request.getType() == 3) {
		    // no connection for this type
		    this.connection = null;
		} else if (request.isProxied()) {
			// reuse an existing socket connection
			if (this.connection == null || !(this.connection instanceof SocketComm)) {
				this.connection = new SocketComm();
			}
		} else {
			this.connection = new SocketComm();
		}
		// Type 3 clears the remembered connection, so the next proxied request builds a new
		// socket.
		return this.connection;
	}

	/**
	 * Teardown the communication object.
	 */
	@Override
	public final void shutdown() {
		// Only the static reference is cleared. The last connection is not closed here.
		instance = null;
	}
	
}
