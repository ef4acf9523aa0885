package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.Clock;
import com.fenvovel.navservice.common.data.Schema;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.policy.Policy;

/**
 * Collects GPS fixes reported by the GpsReader into a GpsPacket, attaches cell fixes when the
 * Policy asks for them, and sends the packet on the report interval or after each burst.
 */
public class GpsRecorder extends Recorder implements GpsFixListener {
	private static Schema fixSchema = GpsFix.SCHEMA;
	/**
	 * Starts at construction time. accept() lowers it to the time of fixes within the Policy's max
	 * stop and resets it to the fix time otherwise.
	 */
	private long earliestFixTime = Clock.now();
	private long lastSendTime = Clock.now();
	private Schema schema;

	private GpsFix lastFix;
	private CellFix lastCellFix;

	private GpsPacket packet = null;
	/**
	 * Taken from the Policy's quick sample flag. In this mode the reader keeps running between
	 * bursts instead of being stopped after each one.
	 */
	private boolean sittingDuck = false;
	private boolean recording = true;
	/**
	 * True from the end of a burst until the Policy's interval difference has passed since the
	 * last recorded fix.
	 */
	private boolean inSittingDuck = false;
	private boolean sendAfterBurst = false;
	private boolean cancelled = false;

	private GpsReader gpsReader;
	private CellReader cellReader;
	private int reportIntervalMs;

	/**
	 * 
	 * @param app
	 *            the App providing resources.
	 * @param gpsReader
	 *            the GpsReader implementation.
	 * @param cellReader
	 *            the CellReader supplying cell fixes.
	 * @param policy
	 *            the Policy to be used for the duration of this Recorder run.
	 */
	public GpsRecorder(App app, GpsReader gpsReader, CellReader cellReader,
						Policy policy) {
		this(app, gpsReader, cellReader, policy, fixSchema);
	}

	private GpsRecorder(App app, GpsReader gpsReader, CellReader cellReader,
						Policy policy, Schema schema) {
		super(app, policy);
		this.schema = schema;
		this.gpsReader = gpsReader;
		this.cellReader = cellReader;
		// The poll interval is in seconds, so 30 gives 30000 ms.
		this.reportIntervalMs = app.getPollInterval() * 1000;
		this.packet = new GpsPacket(app, schema);
		this.sittingDuck = policy.isQuickSample();
		this.sendAfterBurst = policy.isIntervalsEqual();
		if (this.logger != null && this.logger.isEnabled()) {
			this.log("New GpsRecorder");
		}
	}

	/**
	 * A fresh packet is swapped in before sending, so fixes that arrive during the send go into
	 * the next packet. When canRecord() fails, the current packet and fixCount are left untouched.
	 */
	private synchronized boolean sendCollected() {
		if (this.canRecord() == false) { // no sending to the network if not
			// roam/stat.
			if (this.logger != null && this.logger.isEnabled()) {
				this.log("GpsRecorder can not send collected fixes.");
			}
			return false;
		} else {
			this.recording = true; // poll cease condition.
			Packet pk = this.packet;
			this.fixCount = 0;
			inSittingDuck = false;
			this.packet = new GpsPacket(app, schema);

			if (this.logger != null && this.logger.isEnabled()) {
				this.log("Trying to send... "
						+ pk.getStats()
						+ " last send "
						+ ((int) (Clock.now() - this.lastSendTime) / 1000)
						+ " sec ago");
			}
			this.sendPacket(pk);
			this.lastSendTime = Clock.now();
			return true;
		}
	}

	/**
	 * Starts the GpsReader when recording is possible and the Policy calls for
	 * a sample. In sitting duck mode the reader is started only if it is not
	 * ready yet. Otherwise, when the Policy's sample interval is longer than
	 * the poll interval, the reader is stopped again after the poll interval.
	 */
	@Override
	protected final void doRecord() {
		if (this.logger != null && this.logger.isEnabled()) {
			this.log("doRecord()");
		}

		if (this.canRecord()) {
			this.recording = true; // poll cease...
			if (this.cancelled == false) {
				if (sittingDuck) {
					if (gpsReader.isReady() == false) {
						super.fixCount = 0;
						gpsReader.setListener(this);
					}
				} else if (lastFix != null
						&& policy.needsSample(lastFix, earliestFixTime) == false) {
					if (this.logger != null && this.logger.isEnabled()) {
						this.log("not worth starting - policy reasons");
					}
				} else {
					super.fixCount = 0;
					gpsReader.setListener(this);
					// The reader runs for one poll interval only. This sleep blocks the timer
					// thread, and the reader is stopped even if the sleep is interrupted.
					if (policy.getSampleInterval() > this.reportIntervalMs) {
						try {
							Thread.sleep(this.reportIntervalMs);
						} catch (InterruptedException e) {
						}
						gpsReader.stop();
					}
				}
			}
			return;
		}
	}

	/**
	 * Accept a fix from a source. Used by the GpsReader implementation to
	 * report: the fix is added to the packet, the packet is sent when due, and
	 * true is returned if ready for more.
	 * 
	 * @return false if to stop receiving fixes, and stop GpsReader
	 */
	@Override
	public final boolean accept(GpsFix fix) {
		// Returning false asks the reader to stop. Fixes that are still in flight after cancel()
		// are dropped.
		if (cancelled) { // we need to ignore any feeds until GpsReader has
			// stopped!
			return false;
		}

		if (this.sittingDuck && this.inSittingDuck) {
			// inSittingDuck is only set after a fix has been stored in lastFix, so lastFix is not
			// null here.
			if (Clock.now() - this.lastFix.getLong("time") <= policy
					.getIntervalDifference()) {
				if (this.logger != null && this.logger.isEnabled()) {
					this.log("Sitting duck time :)... skip fix...");
				}
				return true;
			}
			if (this.logger != null && this.logger.isEnabled()
					&& policy.getSampleSize() > 1) {
				this.log("End of sitting duck time :)");
			}
			this.inSittingDuck = false;
		}

		if ((fix != null && fix.isValid() && fix.equals(getLastFix()) == false)
				&& policy.needsSample(fix, this.earliestFixTime)
				&& this.recording) {
			// A fix with the same time as the last stored fix is ignored, but the reader keeps
			// running.
			if ((this.lastFix != null)
					&& (fix.getLong("time") == this.lastFix.getLong("time"))) {
				if (this.logger != null && this.logger.isEnabled()) {
					this
							.log("Same timestamp as last fix. Should not be here !!!!!! worthRecording should be false...");
				}
				return true;
			}
			if (this.logger != null && this.logger.isEnabled()) {
				this.log("Worth recording gps fix=" + fix.toString());
			}
			lastFix = fix;
			if (policy.isWithinMaxStop(fix)) {
				this.earliestFixTime = Math.min(fix.getLong("time"),
						this.earliestFixTime);
			} else {
				this.earliestFixTime = fix.getLong("time");
			}
			// When the packet is full, it is sent and the fix goes into the fresh packet. If
			// sending is impossible, recording ceases and the reader is told to stop.
			if (packet.addFix(fix) == false) {
				if (sendCollected() == false) {
					this.recording = false; // cease recording...
					return false;
				}
				packet.addFix(fix);
			}
			++super.fixCount;

			// With a sample size of 5, this becomes true after the 5th, 10th, … fix.
			inSittingDuck = (super.fixCount % policy.getSampleSize()) == 0;
			/*
			 * attach cell fix only if the policy asks for it. If GPS is in
			 * sitting duck mode - than collect cell sample every 5th point, or
			 * if there was no cell fix for more than 30 seconds In non-sitting
			 * duck mode - collect cell point when size of gps fix burst is
			 * completed
			 */
			if (policy.isAttachCell()
					&& ((sittingDuck
							&& ((super.fixCount % 5 == 0) || ((lastCellFix != null) && (Clock
									.now() - lastCellFix.getLong("time") > 30000))) || ((super.fixCount
							% policy.getSampleSize() == 0) && sittingDuck == false)))) {
				CellFix cellFix = cellReader.getFix(true);
				lastCellFix = cellFix;

				packet.addFix(cellFix);
				if (this.logger != null && this.logger.isEnabled()) {
					this.log("Attaching cell isValid()=" + cellFix.isValid()
							+ " Info:" + cellFix);
				}
			}
			// The report interval is in seconds, so 60 means a send once more than 60000 ms have
			// passed since the last send. In after-burst mode the packet is sent when each burst
			// completes instead.
			if (((Clock.now() - lastSendTime) > (policy.getReportInterval() * 1000) && !sendAfterBurst)
					|| (sendAfterBurst && (super.fixCount
							% policy.getSampleSize() == 0))) {
				if (this.logger != null && this.logger.isEnabled()) {
					this
							.log("Reporting interval expired. Sending collected fixes... sendReportAfterBurst="
									+ sendAfterBurst);
				}
				sendCollected();
				// Outside sitting duck mode, the reader stops as soon as a burst has been sent.
				if (sendAfterBurst && sittingDuck == false) {
					return false; // return false = stop recording immediately
				}
			}
			/*
			 * sample size==burst size... stop producers after fix processed if !sittingDuck
			 */
			if (sittingDuck) {
				return true;
			}
			// Keeps receiving until fixCount reaches the burst size.
			return (super.fixCount < policy.getSampleSize());
		}
		return true;
	}

	@Override
	final Fix getLastFix() {
		return this.lastFix;
	}

	@Override
	public boolean cancel() {
		if (this.logger != null && this.logger.isEnabled()) {
			this.log("GpsRecorder cancelled... Flushing already collected fixes.");
		}
		// Set before stopping the reader so that fixes arriving meanwhile are refused in accept().
		cancelled = true; // we need to ignore the feeds, this is it folk...
		gpsReader.stop();
		if (sendCollected() == false) {
			if (this.logger != null && this.logger.isEnabled()) {
				this
						.log("GpsRecorder cancelled... can not send collected data, just drop it");
			}
		}
		// Waits one second after flushing before the base cancel stops the network output.
		try {
			Thread.sleep(1000);
		} catch (Exception ignored) {
		}
		return super.cancel();
	}

}
