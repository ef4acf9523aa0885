package com.fenvovel.module.nav;

import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;

/**
 * The guidance shown on the moving map for the latest navigation update. MovingMapModel fills it
 * and stores it in its state under mapEventDataKey; the session holder takes it with the map
 * position.
 */
public final class MapEventData {
	public String        currentStreet;
	public String        nextStreet;
	public String        title;
	public int           turnDistance;
	public int           turnType;
	public String        turnText;
	public Display2      sign;
	public Object        laneInfo;
	public boolean       arrival;
	public boolean       deviated;
	public boolean       showDistance;
	/** Whether the map is being panned by the user rather than following the position. */
	public boolean       panning;
	public TrafficStatus trafficStatus;
	public String        infoText;
	public String        distanceText;
	public String        arrivalTimeText;
	/** -1 when unknown. */
	public int           speedLimit;
	public int           currentSpeed;
	public String        destinationName;
	public int           destinationDistance;
	public Object        destinationAddress;
	/** Shape of the current segment, when it has one of more than one point. */
	public int[]         shapePoints;
	public int[]         shapeTypes;
}
