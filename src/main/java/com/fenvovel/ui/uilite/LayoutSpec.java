/*
 * Holds a requested width and height plus mode, weight and fill settings, with preset defaults for
 * the modes and size.
 */
package com.fenvovel.ui.uilite;

public final class LayoutSpec {
	public int gravityMode = 2;
	public int widthMode = 1;
	public int heightMode = 1;	
	public boolean fillParent;
	public int weight;
	public int defaultSize = -1;
	public int width;
	public int height;
	
	public LayoutSpec(int a_width,int a_height){
		width = a_width;
		height = a_height;
	}
}
