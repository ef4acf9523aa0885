package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.Util;
import com.fenvovel.navservice.logger.Logger;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.network.TnNetwork;
import com.fenvovel.navservice.policy.Policy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

/**
 * A Recorder records fixes according to a Policy. Each instance is
 * constructed with a Policy, and sends the recorded packets to the app's
 * output stream.
 * <p>
 */
public abstract class Recorder extends TimerTask {
	/** How many fixes have been gathered this Packet? */
	protected int fixCount;
	/** How folks know how to further action... */
	protected Policy policy = Policy.wirePolicy;

	/**
	 * Counts run() calls.
	 */
	private long runCount = 0;
	protected App app;
	private OutputStream output;
	/** To answer questions and/or for logging * */
	protected Logger logger;

	/**
	 * Construct a Recorder instance.
	 * 
	 * @param app
	 *            the App providing resources.
	 * 
	 * @param policy
	 *            the Policy to apply to all polls.
	 */
	Recorder(App app, Policy policy) {
		this.app = app;
		// Checked before any use of app so the constructor fails early.
		if (this.app == null) {
			throw new NullPointerException("oops, null app");
		}
		// A Recorder cannot exist without an output stream to send to.
		output = app.getOutputStream();
		if (output == null) {
			throw new NullPointerException("oops, null writer");
		}
		this.logger = app.getLogger();
		// Replaces the wirePolicy default with the argument, even when the argument is null.
		this.policy = policy;
	}

	/**
	 * Subclasses implement this method to sample and send when the time is
	 * right. This method is immune to TimerTask compliance, and is responsible
	 * to make its own determination about the world.
	 */
	protected abstract void doRecord();

	/**
	 * Writes the packet's bytes to the output stream, logging them if logging
	 * is enabled.
	 * 
	 * @param p
	 *            the packet to send...
	 */
	protected final void sendPacket(Packet p) {
		// With no fixes or a failed write, this is an empty array.
		byte[] ba = p.toBytes();
		if (this.logger != null && this.logger.isEnabled()) {
			this.log("sending " + ba.length + " bytes to " + output);
			this.log("sending=" + Util.bytesToString(ba));
		}
		try {
			// An IOException is only logged. The packet is lost and the caller is not told.
			output.write(ba);
		} catch (IOException ioe) {
			if (this.logger != null && this.logger.isEnabled()) {
				this.log("Sending " + ba.length + " bytes, got " + ioe);
			}
		}
	}

	/**
	 * If logging is on, use the passed msg, else the message is not logged.
	 * 
	 * @param msg
	 *            the string to log.
	 */
	protected final void log(String msg) {
		if (this.logger != null) {
			this.logger.log(System.currentTimeMillis() + "] " + this + ": "
					+ msg);
		}
	}

	abstract Fix getLastFix();

	/**
	 * @return the Policy in use by this Recorder
	 */
	public final Policy getPolicy() {
		return policy;
	}

	/**
	 * Make recording stop: stops the network output, then cancels the task.
	 * 
	 * @return the result of TimerTask.cancel()
	 */
	@Override
	public boolean cancel() {
		((TnNetwork) output).stop();
		// Runs after output has been cast to TnNetwork and stopped. Any other output type fails
		// with a ClassCastException.
		return super.cancel();
	}

	/**
	 * @return since there are in fact conditions where recording can not occur,
	 *         especially when daemonic, states should be known up front.
	 */
	protected final boolean canRecord() {
		// Recording depends only on the device reporting GPS as enabled.
		if (app.getDevice().isGpsEnabled() == false) {
			if (this.logger != null && this.logger.isEnabled()) {
				this.log("either not connected or roaming; no recording");
			}
			return false;
		}
		return true;
	}

	/**
	 * Records via delegation to <code>doRecord</code> at the time desired.
	 */
	@Override
	public void run() {
		if (this.logger != null && this.logger.isEnabled()) {
			this.log("Started");
		}
		++runCount;
		if (this.logger != null && this.logger.isEnabled()) {
			this.log("run(): will record");
		}

		doRecord();
	}

}
