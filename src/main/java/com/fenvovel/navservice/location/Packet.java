package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.Config;
import com.fenvovel.navservice.common.data.RichJSONObject;
import com.fenvovel.navservice.common.data.Schema;
import com.fenvovel.navservice.model.AppData;
import com.fenvovel.navservice.model.Descriptors;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 
 * A Packet is a JSON payload with one set of App&Device values. It holds a set
 * of fixes from any and all sources, and a PacketBody with the data that
 * applies to all of them.
 * <p>
 */
public class Packet extends RichJSONObject {
	/**
	 * Shared result of toBytes() when there is nothing to write.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];
	/**
	 * Sum of getByteSize() of the stored fixes. Fixes that would take it past 804 are refused.
	 */
	private int byteCount = 0;
	private Schema schema;
	private PacketBody body;

	/**
	 * Construct a Packet.
	 * 
	 * @param ad
	 *            the AppData for this run
	 * @param dd
	 *            the DeviceData for this packet
	 * @param s
	 *            the Schema that defines grammar and marshalling of this
	 *            packet.
	 */
	protected Packet(AppData ad, Descriptors.Device dd, Schema s) {
		super();

		if (ad == null) {
			throw new NullPointerException("app data missing");
		}
		if (dd == null) {
			throw new NullPointerException("device data missing");
		}

		putValue("app", ad);
		putValue("device", dd);

		body = new PacketBody(ad, dd);

		putValue("packet", body);
		putValue("fix", new org.json.vladp.JsonArray());

		this.schema = s;
	}

	/**
	 * The caller is a friend and needs access to the properties set by the
	 * body.
	 */
	static PacketBody getBody(Packet p) {
		return p.body;
	}

	/**
	 * Add a fix to the packet. Invalid fixes are skipped.
	 * 
	 * @param fix
	 *            the fix to add.
	 * @return false if the packet is full or the fix lies too far from the
	 *         fixes already held; true otherwise.
	 */
	protected final boolean addFix(Fix fix) {
		// Capacity is checked before validity, so an invalid fix returns false on a full packet
		// and true otherwise, without being stored.
		if (body.fixes.size() >= this.schema.getMaxFixes()) {
			return false;
		}

		/*
		 * fail if new fix won't fit.
		 */
		if (byteCount + fix.getByteSize() > 804) {
			return false;
		}

		if (!fix.isValid()) {
			return true;
		}

		/*
		 * keep all fixes within a short delta of the packet center: widen the
		 * bounding box and recenter, or reject the fix.
		 */
		int lat = fix.getLatDm6();
		int lon = fix.getLonDm6();
		boolean added;
		// boundsSet guards against adding 65535 to the MAX_VALUE sentinel. A fix is refused when
		// it lies more than 65535 beyond the opposite edge, so each axis of the box spans at most
		// 65535 and fixes stay near the center used by computeDeltas.
		if (body.boundsSet
				&& (lat > body.minLatDm6 + 65535 || lat < body.maxLatDm6 - 65535
						|| lon > body.minLonDm6 + 65535 || lon < body.maxLonDm6 - 65535)) {
			added = false;
		} else {
			body.boundsSet = true;
			body.minLatDm6 = Math.min(body.minLatDm6, lat);
			body.minLonDm6 = Math.min(body.minLonDm6, lon);
			body.maxLatDm6 = Math.max(body.maxLatDm6, lat);
			body.maxLonDm6 = Math.max(body.maxLonDm6, lon);
			// Recentered on the box midpoint, e.g. min 100 and max 300 give 200.
			body.putValue("lat_dm6", (body.maxLatDm6 + body.minLatDm6) / 2);
			body.putValue("lon_dm6", (body.maxLonDm6 + body.minLonDm6) / 2);
			// Keeps the earliest of the body time and the fix times.
			body.putValue("time", Math.min(body.getLong("time"), fix.getLong("time")));
			body.fixes.addElement(fix);
			added = true;
		}

		if (added) {
			byteCount += fix.getByteSize();
			getArray("fix").put(new FixPayload(this, fix));
			return true;
		}

		return false;
	}

	/*
	 * Serializes the packet with its schema. Returns an empty array if there
	 * are no fixes or writing fails.
	 */
	public final byte[] toBytes() {
		if (body.fixes.size() > 0) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				// Deltas are taken against the final center, so they are computed only when
				// writing.
				body.computeDeltas();

				if (Config.debug) {
					System.out.println("Writing packet\n" + this);
				}

				// Any exception yields EMPTY_BYTES, which is still written by sendPacket.
				schema.write(dos, this);
				return baos.toByteArray();
			} catch (Exception e) {
				System.out.println("Packet write failed: " + e);
				e.printStackTrace();
			}
		}
		return EMPTY_BYTES;
	}

	/**
	 * @return a String showing how many GPS and cell fixes are in the packet to
	 *         be sent.
	 */
	final String getStats() {
		int cells = 0;
		int gpss = 0;
		for (int i = 0; i < body.fixes.size(); ++i) {
			Fix fix = (Fix) body.fixes.elementAt(i);
			// Every source other than "cell" is counted as GPS.
			if ("cell".equals(fix.getSource())) {
				cells++;
			} else {
				gpss++;
			}
		}
		return "Packet stat. " + "gps=" + gpss + " cell=" + cells;
	}
}
