/*
 * Stores one edge of a route as a flat x,y coordinate array with its bounding box, per-point step
 * costs and a sort order. setCoords recomputes minX..maxY and the bounds array from the first
 * segmentLength points, so segmentLength must be set before coords; setBounds takes the extremes
 * from a given box instead. Both then mark the edge valid only when the box is ordered and lies
 * within ±9000000 on x and ±18000000 on y. As an ObjectComparator it compares edges by order, and
 * as a SizeProvider it reports order as its size.
 */
package com.fenvovel.framework.route;

import com.fenvovel.framework.data.ObjectComparator;
import com.fenvovel.framework.data.SizeProvider;
import com.fenvovel.framework.util.GeoMath;

public class RouteEdge implements ObjectComparator, SizeProvider {
	
	/**
	 * Point i is at coords[2i] for x and coords[2i+1] for y; getX and getY do no range check.
	 */
	public int[] coords;
	public int count;
	public byte type;
	public int totalCost;
	public int segmentLength;
	/**
	 * [0] holds {minX,minY} and [1] holds {maxX,maxY}.
	 */
	public int[][] bounds;
	/**
	 * costs[i] is the step from point i to point i+1, filled by computeCosts; the last entry is 0.
	 */
	public int[] costs;
	public int startIndex;
	public int endIndex;
	public int order;	
	public RouteInfo2 segment;
	public boolean valid=false;
	public boolean dirty=false;
	/**
	 * Start as an empty box with min above max, which updateValidity reports as invalid until
	 * coords or bounds are set.
	 */
	public int minX=Integer.MAX_VALUE;
	public int maxX=Integer.MIN_VALUE;
	public int minY=Integer.MAX_VALUE;
	public int maxY=Integer.MIN_VALUE;
	
	public void setType(byte type) {
		this.type = type;
	}	

	public void setOrder(int order) {
		this.order = order;
	}

	public void setSegment(RouteInfo2 segment) {
		this.segment = segment;
	}	
	
	// the edge is always marked dirty, whatever the argument
	public void markDirty(boolean dirty){
		this.dirty=true;		
	}

	public void setCoords(int[] coords) {		
		this.coords = coords;
		// Null coords leave the old extremes and bounds in place.
		if (this.coords!=null) recomputeBounds();
	}

	public void setBounds(int[][] boundingBox) {
		this.bounds=boundingBox;
		// A null box is stored, but minX..maxY and valid keep their old values.
		if (bounds!=null){
			minX=bounds[0][0];
			maxX=bounds[1][0];
			minY=bounds[0][1];
			maxY=bounds[1][1];
			updateValidity();
		}
	}

	/**
	 * True only when o1's order is strictly greater than o2's; equal orders give false.
	 */
	@Override
	public boolean compare(Object o1, Object o2) {
		int order1 = ((RouteEdge) o1).order;
		int order2 = ((RouteEdge) o2).order;
		return order1 > order2;
	}

	public String getSegmentName() {
		return segment.getName();
	}
	
	public void setCount(int count) {
		this.count=count;		
	}

	/**
	 * The argument is not used; only coords is dropped, while the box and costs stay.
	 */
	public void clearCoords(int[] lock) {
		this.coords=null;
	}

	/**
	 * An out-of-range index or missing costs give 0 instead of an exception.
	 */
	public int getCost(int index) {
		if (costs!=null && index<costs.length && index>=0) {
			return costs[index];
		}
		return 0;
	}
	
	public String getSegmentRef() {
		return segment.getLabel();
	}	
	
	/**
	 * The size is the point count segmentLength, not coords.length/2.
	 */
	public int getSize() {
		return getSegmentLength();
	}

	public int getX(int pos) {
		return coords[pos << 1];
	}

	public int getTotalCost() {
		return totalCost;
	}
	
	public int getY(int pos) {
		return coords[(pos << 1) + 1];
	}	

	public byte getType() {
		return type;
	}

	public void setSegmentLength(int segmentLength) {
		this.segmentLength = segmentLength;
	}

	public int getCount() {
		return count;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex=startIndex;
	}

	public void setEndIndex(int reverseIndex) {
		this.endIndex=reverseIndex;
	}

	public int[][] getBounds() {		
		return bounds;
	}

	public int getSegmentLength() {
		return segmentLength;
	}

	public void setLength(int length) {
		this.setSegmentLength(length);
	}

	public int getLength() {
		return getSegmentLength();
	}

	public int getStartIndex() {
		return startIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}

	public int getMinX() {
		return minX;
	}

	public int getMaxX() {	
		return maxX;
	}

	public int getMinY() {
		return minY;
	}

	public int getMaxY() {
		return maxY;
	}

	/**
	 * Needs coords and at least one point in segmentLength. Each step cost comes from GeoMath with
	 * a correction taken from the first x, and falls back to |dx|+|dy| when that result is 0.
	 * Example: points (0,0) and (3,4) with a 0 result give costs {7,0} and totalCost 7.
	 */
	public void computeCosts() {
		int correction=GeoMath.sineScaled(getX(0));
		this.costs=new int[this.segmentLength];
		int totalCost=0;
		for (int t=1;t<segmentLength;t++){
			int x1=getX(t);
			int y1=getY(t);
			int x2=getX(t-1);
			int y2=getY(t-1);
			costs[t-1]=GeoMath.hypotScaled(x1-x2,y1-y2,correction);
			if (costs[t-1]==0){
				costs[t-1]=Math.abs(x2-x1)+Math.abs(y2-y1);
			}
			totalCost+=costs[t-1];
		}
		costs[segmentLength-1]=0;
		this.totalCost=totalCost;
	}

	public boolean isValid() {		
		return valid;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Both ranges are inclusive, and a box never filled stays invalid because its min exceeds its
	 * max.
	 */
	public void updateValidity() {
		valid=(minX>=-9000000 && maxX<=9000000 && minY>=-18000000 && maxY<=18000000 && minX<=maxX && minY<=maxY);
	}

	/**
	 * Scans only the first segmentLength points, so with segmentLength 0 the box stays empty and
	 * the edge invalid. bounds is replaced only when the edge is valid, so an invalid edge keeps
	 * its previous bounds array.
	 */
	public void recomputeBounds() {
		minX=Integer.MAX_VALUE;
		maxX=Integer.MIN_VALUE;
		minY=Integer.MAX_VALUE;
		maxY=Integer.MIN_VALUE;
		for (int index=0;index<segmentLength;index++){
			int x=getX(index);
			if (x<minX) minX=x;
			if (x>maxX) maxX=x;
			int y=getY(index);
			if (y<minY) minY=y;
			if (y>maxY) maxY=y;
		}
		updateValidity();
		if (valid){
			int[][] boundingBox=new int[2][2];
			boundingBox[0][0]=minX;
			boundingBox[0][1]=minY;
			boundingBox[1][0]=maxX;
			boundingBox[1][1]=maxY;
			this.bounds=boundingBox;
		}
		
	}

	@Override
	public int size() {
		return this.order;
	}

	// The names other callers use for the members above.
	public int getPointCount() {
		return getSize();
	}

	public String currentRoadName() {
		return getSegmentName();
	}
}
