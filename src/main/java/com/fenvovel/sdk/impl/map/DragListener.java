/*
 * Receives drag start, move and end events, each with two pixel distances.
 */
package com.fenvovel.sdk.impl.map;

public interface DragListener {
	void onDragBegin();
	void onDragMove(int dragDistance, int distance);
	void onDragEnd(int dragDistance, int distance);
}
