package com.fenvovel.framework.traffic;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.ToggleState;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.RoadFeature;

/**
 * Incidents are road features, so they go through RoadFeature filtering.
 */
public interface TrafficIncident extends RoadFeature {

	public DataBuffer getLocation();
	public int getIndex();
	public long getTimestamp();

	public String getIncidentName();

	public void setName (String name);

	/**
	 * Passing false for matchPosition asks for a match that ignores position.
	 */
	public boolean matches(HandlePool hidMap, ZoomLevels zoomLevels, MapGrid grid, boolean matchPosition);
	
	/**
	 * Narrows RoadFeature's toggle check for incidents.
	 */
	@Override
	public boolean accepts(ToggleState cstate);

	/**
	 * The name and the label are set separately; getIncidentName is the only name getter here.
	 */
	public void setLabel (String s);

	public void setStartIndex(int startIndex);
	public void setEndIndex(int endIndex);
	public int getCategoryValue();
	public int getWeight();
	public int getLatitude();
	public int getLongitude();
	public DataBuffer getRoute();

	public String getDescription();
	public int getPriority();
	/** Sets the size in pixels that the incident's icon is drawn at. */
	public void setIconSize(int size);

	/** Whole days since the incident started, 0 when its start time is unknown. */
	public int getAgeInDays();
	

	// The names other callers use for the members above.
	/** The grid position matches() placed the incident at. */
	public default int[] getPosition() { return getIndices(); }

	public default String getTitle() { return getDescription(); }

	public default String getSummary() { return getIncidentName(); }

	/** The incident type, which picks its icon. */
	public default int getType() { return getIndex(); }

	public default int getIncidentType() { return getIndex(); }

	/** The route link the incident lies on (RouteProgress.computeDistance(linkId, max) measures the way to it). */
	public int getLinkId();

	/** The road the incident is on: the record's title (string 0). */
	public default String getStreetName() { return getDescription(); }

	public default String getRoadName() { return getDescription(); }

	/** The record's weight (long 3). */
	public default int getSeverity() { return getWeight(); }

	/** The incident type (setEndIndex keeps it as the label index that getType reads). */
	public default void setType(int type) { setEndIndex(type); }

	/** The title that getDescription returns. */
	public default void setDescription(String text) { setLabel(text); }

	/** The map position (getLatitude/getLongitude read it back). */
	public void setLatitude(int x);

	public void setLongitude(int y);
}
