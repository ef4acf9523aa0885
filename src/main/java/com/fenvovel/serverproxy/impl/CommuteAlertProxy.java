/*
 * Requests commute alert details and summaries, and route traffic summaries, through the shared
 * proxy send path. When the status is 0, parseResponse reads type-231 slices into traffic
 * segments, minimum incident level, incident count and update timing, and reads type-232 slices
 * into a start and end stop. The getters expose whatever the last parsed response left in those
 * fields.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.traffic.SyncScheduler;
import java.util.Vector;

public final class CommuteAlertProxy extends AbstractProxy implements
		TrafficProxy {
	private StopsManager stopParser;
	private ResourceStore resources;
	private TrafficFactory trafficParser;

	private TrafficSegment[] trafficSegments;
	private int minLevel, segmentCount, interval;
	private long updateTime, duration;
	private Stop fromStop, toStop;

	public CommuteAlertProxy(ConnectionInfo commConfig,
			CommManager threadFactory, DataFactory dataFactory,
			StopsManager stopParser, TrafficFactory trafficParser,
			ResourceStore resources, ServerListener listener) {
		super(commConfig, threadFactory, dataFactory, listener);
		this.stopParser = stopParser;

		this.trafficParser = trafficParser;
		this.resources = resources;
	}

	@Override
	protected final int parseResponse(DataBuffer data, int requestId) {
		// Only responses with status 0 are parsed, and the return is always 0, so a parsed
		// response leaves status at 0.
		if (status == 0) {
			for (int i = 0; i < data.getChildCount(); ++i) {
				DataBuffer slice = data.getChild(i);
				if (slice.longCount() <= 0) {
					continue;
				}
				
				int type = (int) slice.readLong(0);
				if (type == 231) {
					// The counters reset for each 231 slice, so with several such slices the last
					// one wins.
					minLevel = 99;
					segmentCount = 0;

					DataBuffer updates = slice.getChild(0);
					updateTime =  0;
					interval = 0;
					// Longs 1 to 3 are interval, update time and duration; missing interval and
					// update time become 0, but a missing duration keeps its previous value.
					if (updates.longCount() > 1) {
						interval = (int) updates.readLong(1);
					}
					if (updates.longCount() > 2) {
						updateTime = updates.readLong(2);
					}
					if (updates.longCount() > 3) {
						duration =  updates.readLong(3);
					}

					int len = updates.getChildCount();
					// The array matches the child count, and a segment that createSegment returns
					// as null stays as a null entry.
					trafficSegments = new TrafficSegment[len];
					for (int j = 0; j < len; ++j) {
						DataBuffer segData = updates.getChild(j);
						TrafficSegment segment = trafficParser.createSegment(
								segData, dataFactory, resources);
						trafficSegments[j] = segment;
						if (segment != null) {
							if (segment.getIncidents() == null) {
								continue;
							}
							// lowest level among the segment's incidents, 99 when none is set
							TrafficIncident[] incidents = segment.getIncidents();
							int level = 99;
							for (int n = 0; n < incidents.length; ++n) {
								if (incidents[n] != null) {
									level = Math.min(level, incidents[n].getLevel());
								}
							}
							minLevel = Math.min(minLevel, level);
							// Counts incident slots, null entries included; segments with 2 and 3
							// entries give 5.
							segmentCount += segment.getIncidents().length;
						}
					}
					
					SyncScheduler.getInstance().reregister();
				} else if (type == 232 && slice.getChildCount() > 0) {
					// Only a non-empty child list is checked before reading child 1 as well.
					fromStop = stopParser.createStop(slice
							.getChild(0));
					toStop = stopParser.createStop(slice
							.getChild(1));
				}
			}
		}

		return 0;
	}

	@Override
	protected final void buildRequest(DataBuffer root, DataBuffer target,
			ServerRequest req) {
		if ("Commute_Alert_Details".equals(req.name)) {
			// Expects a Long id and an Integer operation, written as decimal strings; id 42 with
			// operation 2 gives "42" and "2".
			if (req.params != null && req.params.size() >= 2) {
				Object tObj1 = req.params.elementAt(0), tObj2 = req.params
						.elementAt(1);
				long topicId = ((Long) tObj1).longValue();
				int operation = ((Integer) tObj2).intValue();
				target.writeString(new StringBuffer().append(topicId)
						.toString());
				target.writeString(new StringBuffer().append(operation)
						.toString());
			} else {
				throw new IllegalArgumentException(
						"request params is null or size is wrong.");
			}
		} else if ("Traffic_Summary".equals(req.name)) {
			// The route id, segment index and point index as decimal strings, then "0" and each
			// non-null event, as TrafficServerProxy sends its summary.
			if (req.params == null || req.params.size() <= 0) {
				throw new IllegalArgumentException(
						"request params is null or size is wrong.");
			}
			// Null entries are skipped, so a null event leaves no gap in the sent strings.
			String[] values = (String[]) req.params.elementAt(0);
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					target.writeString(values[i]);
				}
			}
		}
	}

	@Override
	public final void requestTraffic(int routeId, int segmentIndex,
			int pointIndex, String[] events) {
		// Four fixed values, then the events; two events give size 6, with events at indexes 4 and
		// 5.
		int size = 4 + (events != null ? events.length : 0);
		String[] values = new String[size];
		values[0] = "" + routeId;
		values[1] = "" + segmentIndex;
		values[2] = "" + pointIndex;
		values[3] = "0";
		for (int i = 4; i < size; i++) {
			values[i] = events[i - 4];
		}
		ServerRequest sr = new ServerRequest("Traffic_Summary", this);
		sr.params = new Vector();
		sr.params.addElement(values);
		// Request type 1, the type the alert screen checks on an error.
		sendRequest(1, createRequestData(sr).toByteArray(), this, false,
				"Traffic_Summary");
	}

	@Override
	public final int getMinLevel() {
		return minLevel;
	}

	@Override
	public final TrafficSegment[] getTrafficSegments() {
		return trafficSegments;
	}

	@Override
	public final int getSegmentCount() {
		return segmentCount;
	}

	@Override
	public final long getUpdateTime() {
		return updateTime;
	}

	@Override
	public final int getInterval() {
		return interval;
	}

	@Override
	public final long getDuration() {
		return duration;
	}

	@Override
	public final void requestCommuteDetails(long idValue) {
		ServerRequest sr = new ServerRequest(
				"Commute_Alert_Details", this);
		sr.params = new Vector();
		sr.params.addElement(new Long(idValue));
		// Operation 2 is sent as request type 1; requestCommuteSummary uses operation 6 and type 2
		// with the same action.
		sr.params.addElement(new Integer(2));
		byte[] data = createRequestData(sr).toByteArray();

		sendRequest(1, data, this, false,
				"Commute_Alert_Details");
	}

	@Override
	public final void requestCommuteSummary(long idValue) {
		ServerRequest sr = new ServerRequest(
				"Commute_Alert_Details", this);
		sr.params = new Vector();
		sr.params.addElement(new Long(idValue));
		sr.params.addElement(new Integer(6));

		byte[] data = createRequestData(sr).toByteArray();
		sendRequest(2, data, this, false,
				"Commute_Alert_Details");
	}
	
	@Override
	public final Stop getFromStop() {
		return fromStop;
	}
	
	@Override
	public final Stop getToStop() {
		return toStop;
	}
}
