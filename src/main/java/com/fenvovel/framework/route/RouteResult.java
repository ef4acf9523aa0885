package com.fenvovel.framework.route;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;

/**
 * A computed route made of ordered segments with costs, an index range and bounds.
 */
public interface RouteResult {
	
	
	public RouteInfo2[] getSegments();
	public void setSegments(RouteInfo2[] segments);
	public int getCount();
	public int getDuration();
	public int getCost();
	
	public void setCount(int count);
	public void setCost(int cost);
	
	public int getDistance();	
	public int getTotalCost();
	
	public void setTimestamp(long timestamp);
	public long getTimestamp();
	
	public void setIndex(int i);
	
	public void setDepth(int depth);
	
	public int getSegmentCount();
	
	public int[][] getBoundingBox();
	
	public void setValid(boolean b);	
	
	public int getStartIndex();
	
	public int getEndIndex();
	
	public int getMinIndex();
	
	public int getMaxIndex();
	
	public int getHeight();
	
	public int getWidth();
	
	/**
	 * PathTreeManager reads the last segment, at getSegmentCount()-1, to compare route
	 * destinations.
	 */
	public RouteInfo2 getSegment(int i);
	
	public boolean isComplete();
	
	public boolean isLoaded();
	
	public int countNodes(boolean uturn,int nodeId);
	
	public int findSegment(int minDist,int speed,int nodeId, int status, boolean full,int nodeCount);
	
	public void loadTables(Hashtable appended,Hashtable removed,int[] segmentIds,BitOps store);
	
	public void loadRecord(DataBuffer packed);
		
	public DataBuffer getRecord(); 
		
	public void setPoint(int index, int x, int y);

	/**
	 * Called by PathTreeManager.calculateRoutes with a width scaled from the current route and
	 * this route's start index.
	 */
	public void setBounds(int width, int startIndex);

	boolean isFinished();
	
	public void setFinished(boolean valid);

	// The names other callers use for the members above.
	public default int getId() { return getCount(); }

	public default int getRouteId() { return getCount(); }

	/** Milliseconds since the server stamped the route. */
	public default int getAge() { return (int) (System.currentTimeMillis() - getTimestamp()); }

	/** isLoaded is true while a segment is missing or not ready. */
	public default boolean needsRefresh() { return isLoaded(); }

	/** Id of the route's first segment. */
	public default int getSegmentId() {
		RouteInfo2 first = getSegment(0);
		return first == null ? -1 : first.getId();
	}

	/** The traffic delay (s) that the route's time includes (findSegment's extra time, getWidth). */
	public default int getTimeToArrival() { return getWidth(); }
}
