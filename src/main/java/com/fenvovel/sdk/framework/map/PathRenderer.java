/*
 * Drawing contract for polylines and filled or stroked polygons given as flat coordinate arrays;
 * CanvasPainter implements it.
 */
package com.fenvovel.sdk.framework.map;

public interface PathRenderer {

	public void drawPolyline(int[] coordinates, int lineWidth, int color);
	public void fillPolygon(int[] xPoints, int nPoints, int fillColor, int width, int height);
	public void strokePolygon(int[] xPoints, int nPoints, int strokeColor, int width, int arcWidth, int arcHeight);

}
