package com.fenvovel.navservice.policy;

import com.fenvovel.navservice.location.Fix;

import org.json.JSONObject;

/**
 * How a Recorder samples and reports: a burst of sampleSize fixes every sampleInterval ms, sent
 * every reportInterval s. Sampling pauses once the device has stood still (speed at or below
 * stopSpeed) for more than maxStop ms.
 */
public class Policy {
	/** The policy in force until one is read from the server. */
	public static final Policy wirePolicy = new Policy(60, 60000, 5, 10000, 300000, 1, true, false);

	private int reportInterval;
	private int sampleInterval;
	private int sampleSize;
	private int intervalDifference;
	private int maxStop;
	private int stopSpeed;
	private boolean attachCell;
	private boolean quickSample;

	public Policy(int reportInterval, int sampleInterval, int sampleSize, int intervalDifference,
			int maxStop, int stopSpeed, boolean attachCell, boolean quickSample) {
		this.reportInterval = reportInterval;
		this.sampleInterval = sampleInterval;
		this.sampleSize = Math.max(1, sampleSize);
		this.intervalDifference = intervalDifference;
		this.maxStop = maxStop;
		this.stopSpeed = stopSpeed;
		this.attachCell = attachCell;
		this.quickSample = quickSample;
	}

	/** Reads a policy from JSON; fields it lacks keep the values of wirePolicy. */
	public static Policy parse(JSONObject json) {
		Policy w = wirePolicy;
		return new Policy(json.optInt("reportInterval", w.reportInterval),
				json.optInt("sampleInterval", w.sampleInterval),
				json.optInt("sampleSize", w.sampleSize),
				json.optInt("intervalDifference", w.intervalDifference),
				json.optInt("maxStop", w.maxStop),
				json.optInt("stopSpeed", w.stopSpeed),
				json.optBoolean("attachCell", w.attachCell),
				json.optBoolean("quickSample", w.quickSample));
	}

	/** @return a copy of this policy sampling every interval seconds. */
	public final Policy withSampleInterval(int interval) {
		return new Policy(reportInterval, interval * 1000, sampleSize, intervalDifference,
				maxStop, stopSpeed, attachCell, quickSample);
	}

	/** @return seconds between reports. */
	public final int getReportInterval() {
		return reportInterval;
	}

	/** @return milliseconds between bursts. */
	public final int getSampleInterval() {
		return sampleInterval;
	}

	/** @return fixes in a burst. */
	public final int getSampleSize() {
		return sampleSize;
	}

	/** @return milliseconds to skip after a burst when the reader keeps running. */
	public final int getIntervalDifference() {
		return intervalDifference;
	}

	public final boolean isAttachCell() {
		return attachCell;
	}

	/** @return true if the reader keeps running between bursts. */
	public final boolean isQuickSample() {
		return quickSample;
	}

	/** @return true when each burst is also a report. */
	public final boolean isIntervalsEqual() {
		return reportInterval * 1000 == sampleInterval;
	}

	/** @return true when the fix shows the device standing still. */
	public final boolean isWithinMaxStop(Fix fix) {
		return fix.getInt("speed") <= stopSpeed;
	}

	/**
	 * @param earliestFixTime when the device began to stand still.
	 * @return false once it has stood still longer than maxStop at the fix.
	 */
	public final boolean needsSample(Fix fix, long earliestFixTime) {
		return fix.getLong("time") - earliestFixTime <= maxStop;
	}
}
