package com.fenvovel.navservice.network;

import com.fenvovel.navservice.common.BlockingQueue;
import com.fenvovel.navservice.common.Config;
import com.fenvovel.navservice.logger.Logger;

import java.io.OutputStream;

public abstract class TnNetwork extends OutputStream implements Runnable {

	protected String url;
	protected int port;
	private Logger logger;
	private boolean running = false;
	private Thread worker = null;

	private BlockingQueue queue = new BlockingQueue();

	/**
	 * Parse url to host/port set
	 * 
	 * @return arr[0]=protocol, arr[1]=host, arr[2]=port
	 */
	public static String[] parseUrl(String url) {
		int first = 0;
		if (url.startsWith("http") || url.startsWith("udp")) {
			first = url.indexOf(':');
		}
		if (first >= 0) {
			int second = url.indexOf(':', first + 1);
			if (second >= 0) {
				String[] arr = new String[3];
				arr[0] = url.substring(0, first);
				arr[1] = url.substring(first == 0 ? 0 : first + 1, second);
				arr[2] = url.substring(second + 1);

				return arr;
			}

			throw new IllegalArgumentException(
					"oops, no port in url " + url);

		}

		throw new IllegalArgumentException(
				"oops, column not found in url "	+ url);
	}

	/**
	 * Parse port from the url
	 * 
	 * @return portnumber from url's port-part
	 */
	private static int parsePort(String url) {
		// 3rd token should be the port
		String port = parseUrl(url)[2];

		int ret = 0, digit;
		for (int i = 0; i < port.length(); i++) {
			digit = port.charAt(i) - '0';
			if (digit < 0 || digit > 9) {
				break;
			}
			ret = ret * 10 + digit;
		}

		return ret;
	}

	/**
	 * Construct network handler for given url
	 * 
	 * @param url
	 *            url
	 * @param logger
	 *            logger to use, may be null
	 */
	public TnNetwork(String url, Logger logger) {
		if (url == null) {
			throw new NullPointerException("null url, eh");
		}

		this.url = url;
		port = parsePort(url);
		
		this.logger = logger;

		if (Config.debug) {
			log("ctor(" + url + ", " + port + ")");
		}
	}

	/**
	 * Common logging with tag of this class.
	 */
	protected final void log(Object msg) {
		if (logger != null && Config.debug) {
			logger.log(this + ": " + msg);
		}
	}

	/**
	 * Here's where the child reports back the results of a send
	 * 
	 * @param data
	 * @return
	 */
	public abstract byte[] send(byte[] data);

	/**
	 * Starts the worker loop to accept buffer data and send it via send().
	 */
	public final synchronized void start() {
		running = true;
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(this);
			worker.start();
		}
	}

	/**
	 * Stops this handler-thread at the end of loop.
	 */
	public final synchronized void stop() {
		if (running) { // To protect multiple stop()s
			running = false;
			queue.put(new byte[0]); // To get the blocking get to proceed
		}
	}

	/**
	 * @see java.lang.Runnable
	 */
	@Override
	public void run() {
		if (Config.debug) {
			log("run: " + running);
		}
		while (running) {
			if (logger != null && Config.debug) {
				logger.log("run: " + queue.items.size() + " packets to send");
			}

			byte[] bytes = (byte[]) queue.take();
			if (logger != null && Config.debug) {
				logger.log("run: " + bytes.length + " bytes ("
						+ bytes + ") to send via " + this);
			}
			send(bytes);
		}
		if (logger != null) {
			logger.log("TnNetwork handler exiting....");
		}
		synchronized (this) {
			if (running) {
				worker = new Thread(this);
				worker.start();
			} else {
				worker = null;
			}
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getName() + "(" + url + "," + port + ")";
	}

	/**
	 * Not supported for now, use write(byte[])
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) {
		throw new UnsupportedOperationException("use write(byte[])");
	}

	/**
	 * This adds a byte[] packet to the send-buffer. Won't do a real network
	 * send here
	 * 
	 * @param b
	 *            bytes to put to send-buffer
	 */
	@Override
	public void write(byte[] b) {
		log("sending " + b.length + " bytes");
		if (b.length > 0) {
			// Start running it if necessary
			start();

			queue.put(b);
			if (Config.debug) {
				log("have " + queue.items.size() + " packets");
			}
		}

	}
}
