package com.fenvovel.navservice.logger;

import com.fenvovel.navservice.network.TnNetwork;

/**
 * Logging to a server through the network.
 * 
 */
public class NetworkLogger extends Logger {

	private TnNetwork network;

	/**
	 * Constructs a NetworkLogger
	 * 
	 * @param network the connection used by this Logger
	 */
	NetworkLogger(TnNetwork network) {
		this.network = network;
	}

	/**
	 * Starts the connection this Logger is using
	 */
	@Override
	public final void start() {
		network.start();
	}

	private String digits = "0123456789";
	
	/**
	 * Logs a message to a connection
	 */
	@Override
	public final void log(String msg) {
		if (msg != null) {
			StringBuffer sb = new StringBuffer(digits);
			sb.append("DEBUG").append("|");
			sb.append(System.currentTimeMillis()).append("|");
			sb.append(Thread.currentThread().getName()).append("|");
			sb.append("|");
			sb.append(msg).append("|");
			sb.append("\n");
			network.write(sb.toString().getBytes());
		}
	}
	
	/**
	 * Stops the connection this Logger is using
	 */
	@Override
	public final void rotate() {
		network.stop();
	}
}
