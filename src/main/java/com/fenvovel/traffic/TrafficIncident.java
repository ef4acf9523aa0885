/*
 * Models one traffic incident on the map. An incident is built either from a server DataBuffer,
 * whose long and string slots give its position, times and texts, or empty with defaults and then
 * filled field by field by the codec in this package. The display text for the incident type comes
 * from a static labels array that all instances share, and setEndIndex clamps the type index into
 * that array. Equality and hashing go by uniqueKey alone.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.ToggleState;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.traffic.TrafficSensor;

/**
 * Creates a new traffic incident entity
 * 
 * 
 */
public class TrafficIncident extends AbstractTrafficItem implements
		com.fenvovel.framework.traffic.TrafficIncident {
	/**
	 * This is set from slot 2, from the codec, or from setStartIndex, and getPriority returns it.
	 */
	protected int startTime;
	protected int mapX;
	protected int mapY;
	protected String description;
	protected String title;
	private int weight;
	private int category;
	private int state;
	/**
	 * This index into labels is kept in range by setEndIndex.
	 */
	private int typeIndex;
	/**
	 * equals and hashCode compare only this key.
	 */
	private String uniqueKey;
	private int priority;
	private TrafficSensor detail;
	protected DataBuffer primaryData;
	protected DataBuffer secondaryData;
	private String prefix;
	private String separator;
	/**
	 * This holds the grid cell that matches last computed, with -1 meaning none yet.
	 */
	private int[] pairIndices;
	private boolean visible;
	private int[] bounds;
	private int iconSize = 19;
	private int linkId;

	/**
	 * There are nine entries, shared by all incidents and filled on first construction or by
	 * loadLabels.
	 */
	public static String[] labels;

	protected TrafficIncident(DataBuffer buffer, ResourceStore resources) {
		this(resources);
		secondaryData = null;
		// setEndIndex reads labels.length; the this(resources) call above has already filled
		// labels.
		setEndIndex((int) buffer.readLong(1));
		startTime = (int) buffer.readLong(2);
		weight = (int) buffer.readLong(3);
		mapX = (int) buffer.readLong(5);
		mapY = (int) buffer.readLong(6);
		category = (int) buffer.readLong(7);
		linkId = (int) buffer.readLong(8);
		title = buffer.readString(0);
		description = buffer.readString(1);
		// The ternary binds after the string concatenation, so with fewer than three strings the
		// key is long slot 4 as text, for example 42 becomes "42".
		uniqueKey = buffer.getStringCount() >= 3 ? buffer.readString(2) : ""
				+ buffer.readLong(4);
		// Child 0 becomes the location and child 1 the route; IncidentSyncer scans both for
		// resources.
		if (buffer.getChildCount() > 0)
			primaryData = buffer.getChild(0);
		if (buffer.getChildCount() > 1)
			secondaryData = buffer.getChild(1);
	}

	protected TrafficIncident(ResourceStore resources) {
		primaryData = null;
		detail = null;
		state = 0;
		bounds = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
		pairIndices = new int[] { -1, -1 };
		visible = false;
		priority = 15;
		prefix = "Incident ";
		separator = " @ ";
		// Only the first construction loads labels; later ones keep the existing array.
		if (labels == null)
			labels = new String[] { resources.getString(1016),
					resources.getString(1010), resources.getString(1011),
					resources.getString(1012), resources.getString(1013),
					resources.getString(1014), resources.getString(1015),
					resources.getString(1047), resources.getString(1048) };
	}

	/**
	 * This replaces the shared labels every time it is called, so every incident's getLabel then
	 * reads the new texts.
	 */
	public static void loadLabels(ResourceStore resources) {
		labels = new String[] { resources.getString(1016),
				resources.getString(1010), resources.getString(1011),
				resources.getString(1012), resources.getString(1013),
				resources.getString(1014), resources.getString(1015),
				resources.getString(1047), resources.getString(1048) };
	}

	@Override
	public final DataBuffer getLocation() {
		return primaryData;
	}

	@Override
	public final int getIndex() {
		return typeIndex;
	}

	/**
	 * Whole days since startTime (the server's start time of the incident, slot 2, read as
	 * seconds since 1970); 0 when no start time came.
	 */
	@Override
	public final int getAgeInDays() {
		if (startTime <= 0)
			return 0;
		// For example, if it is now 1,000,000 s and startTime is 827,200, the difference is
		// 172,800 s, which gives 2 days.
		long seconds = System.currentTimeMillis() / 1000L - startTime;
		return seconds <= 0 ? 0 : (int) (seconds / 86400L);
	}

	@Override
	public final long getTimestamp() {
		return 0L;
	}

	public final String getUniqueKey() {
		return uniqueKey;
	}

	@Override
	public final String getIncidentName() {
		return description;
	}

	@Override
	public final void setName(String name) {
		description = name;
	}

	@Override
	public final void setVisible(boolean flag) {
		visible = flag;
	}

	@Override
	public final void setPoints(int[] values) {
		// Only the first two entries are copied, so values must hold at least two elements.
		pairIndices[0] = values[0];
		pairIndices[1] = values[1];
	}

	@Override
	public final boolean matches(HandlePool pool, ZoomLevels zoom,
			MapGrid grid, boolean flag) {
		// The position is projected through a temporary handle, and the grid then writes its cell
		// into slots 0 and 1. Those slots are read back into pairIndices before the handle is
		// released.
		short handle = pool.allocate(key);

		pool.setSlot(zoom.minStepFor(mapX), zoom.defaultStepFor(mapY), handle);
		grid.computeIndexFlag(handle, 0, flag);
		int values[] = new int[] { pool.getSlot(handle, (byte) 0),
				pool.getSlot(handle, (byte) 1) };
		setPoints(values);
		pool.release(handle, key);
		// On a 10 by 10 grid the cell (3, 12) gives false, because 12 is not below the height.
		return values[0] >= 0 && values[1] >= 0
				&& values[0] < grid.getWidth() && values[1] < grid.getHeight();
	}

	@Override
	public final boolean accepts(ToggleState toggles) {
		return toggles.isOnAt(typeIndex);
	}

	@Override
	public final void setLabel(String text) {
		title = text;
	}

	@Override
	public final void setLevel(int value) {
		priority = value;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof TrafficIncident) {
			String value = ((TrafficIncident) object).uniqueKey;
			// Both keys being null counts as equal; a subclass instance such as IncidentSyncer
			// with the same key also matches.
			boolean test = (value == uniqueKey)
					|| (value != null && value.equals(uniqueKey));
			if (test)
				return true;
		}
		return false;
	}

	@Override
	public final void setStartIndex(int start) {
		startTime = start;
	}

	@Override
	public final void setEndIndex(int value) {
		// With nine labels, 12 clamps to 8 and -3 clamps to 0.
		typeIndex = Math.max(0, Math.min(labels.length - 1, value));
	}

	public final void setWeight(int value) {
		weight = value;
	}

	@Override
	public final void setLatitude(int x) {
		mapX = x;
	}

	@Override
	public final void setLongitude(int y) {
		mapY = y;
	}

	@Override
	public int hashCode() {
		return uniqueKey == null ? 0 : uniqueKey.hashCode();
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final byte getKind() {
		return 1;
	}

	@Override
	public final int getPixelSize() {
		return iconSize;
	}

	@Override
	public final void setIconSize(int size) {
		iconSize = size;
	}

	@Override
	public final int getIdentifier() {
		return 0;
	}

	@Override
	public final String getLabel() {
		return labels[typeIndex];
	}

	/** The route link the incident lies on (RouteProgress.computeDistance looks it up). */
	public final int getLinkId() {
		return linkId;
	}

	@Override
	public final int[] getGeometry() {
		return bounds;
	}

	@Override
	public final int[] getIndices() {
		return pairIndices;
	}

	@Override
	public final boolean isSelected() {
		return visible;
	}

	@Override
	public final byte getCategory() {
		// Narrowing keeps only the low 8 bits, so 300 becomes 44.
		return (byte) category;
	}

	@Override
	public final int getRank() {
		return priority;
	}

	@Override
	public final int getCategoryValue() {
		return category;
	}

	@Override
	public final int getWeight() {
		return weight;
	}

	@Override
	public final int getLatitude() {
		return mapX;
	}

	@Override
	public String toString() {
		// The result looks like: Incident 2/1000 "Jam" @ 5,7.
		StringBuffer stringbuffer = new StringBuffer(150);

		stringbuffer.append(prefix);
		stringbuffer.append(typeIndex);
		stringbuffer.append("/");
		stringbuffer.append(startTime);
		stringbuffer.append(" \"");
		stringbuffer.append(title);
		stringbuffer.append("\"");
		stringbuffer.append(separator);
		stringbuffer.append(mapX);
		stringbuffer.append(",");
		stringbuffer.append(mapY);
		return stringbuffer.toString();
	}

	@Override
	public final int getLongitude() {
		return mapY;
	}

	@Override
	public final DataBuffer getRoute() {
		return secondaryData;
	}

	@Override
	public final String getDescription() {
		return title;
	}

	@Override
	public final int getPriority() {
		// This returns the start time; the priority field set by setLevel is read through getRank.
		return startTime;
	}

	public final int getState() {
		return state;
	}
}
