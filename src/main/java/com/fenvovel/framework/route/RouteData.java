/*
 * Holds a decoded route's geometry bytes, size, length, status, points and segment list;
 * PathTreeManager.decodeRoute gets one from RouteParser.
 */
package com.fenvovel.framework.route;

import java.util.Vector;

public interface RouteData {
	
	public void setSize(int size);
	public void setLength(int length);
	public void setGeometry(byte[] geom);
	
	public byte[] getGeometry();
	public int getSize();
	public int getLength();
	public int getStatus();
	public int[] getPoints();
	
	public void setStatus(int status);
	
	public Vector getSegments(boolean b);
	public void setSegments(Vector vector);
}
