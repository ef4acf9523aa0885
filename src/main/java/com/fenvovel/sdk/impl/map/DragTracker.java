/*
 * Turns pairs of pointer positions into calls on an optional listener. start begins a drag only
 * when the first step is at least 10 pixels, and panning reports later steps of 10 or more pixels
 * that differ by 9 or more from the last one reported. distance stays 0 until a drag begins, which
 * keeps panning silent. reset clears both distances between gestures, and stop reports
 * unconditionally.
 */
package com.fenvovel.sdk.impl.map;

import com.fenvovel.framework.util.GeoMath;

/**
 * Detects dragging motions about the map and launch the according callbacks.
 */
public final class DragTracker {
	private int distance = 0;
    private DragListener listener;
    private int dragDistance = 0;
    
	public final void setListener(DragListener listener) {
		this.listener = listener;
	}
	public final void start(int x, int y, int oldX, int oldY) {
		// A -1 in any coordinate means there is no position, so the call is ignored.
		if(x == -1 || y == -1 || oldX == -1 || oldY == -1 ) return;
        this.distance = GeoMath.distance(x - oldX, y - oldY);
        if(this.distance<10){
        	this.distance = 0;
        }else if(listener!=null){
        	listener.onDragBegin();
        }
	}

	public final void stop() {
        if(listener!=null){
        	listener.onDragEnd(dragDistance, distance);
        }
	}
    public final void reset() {
		this.distance = 0;
        this.dragDistance = 0;
	}
	public final void panning(int x, int y, int oldX, int oldY) {
		if(distance==0) return;
		if(x == -1 || y == -1 || oldX == -1 || oldY == -1 ) return;
        int distancePerDrag = GeoMath.distance(x - oldX, y - oldY);
		if(distancePerDrag<10) return;
		// With dragDistance 20, a step of 25 is dropped and a step of 30 is reported and stored.
		if(Math.abs(distancePerDrag-dragDistance)<9) return; // ignore small moves
    	this.dragDistance = distancePerDrag;
        if(listener!=null){
        	listener.onDragMove(dragDistance, distance);
        }
	}

}
