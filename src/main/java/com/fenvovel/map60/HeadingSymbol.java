/*
 * Draws a heading marker around the symbol's first point: a filled, outlined circle, or a fill of
 * the whole grid area when the circle would take in every corner, with icon 641 drawn on top. load
 * must run before drawing, because it passes maxLevel through the grid's lookupFlag and records
 * the grid width and height that drawSymbol tests against.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;

final class HeadingSymbol extends MapSymbol {

	private int mapWidth;
	private int mapHeight;

	HeadingSymbol(int x, int y, HandlePool slots) {
		super(8, x, y, slots);
	}

	@Override
	final void load(MapGrid grid, boolean disableCloud) {
		super.load(grid, disableCloud);
		setMaxLevel(grid.lookupFlag(getMaxLevel()));
		mapWidth = grid.getWidth();
		mapHeight = grid.getHeight();
	}

	@Override
	final void drawSymbol(IconCache iconCache, Graphics g, int alignment) {
		int x = getFirstX(0), y = getFirstY(0);
		g.setTranslucentColor(40, 25, 85, 255);
		boolean maskOut = false;
		int screenWidth = mapWidth, screenHeight = mapHeight;
		int maxScreenDim = (screenWidth > screenHeight ? screenWidth : screenHeight);
		// fill the whole screen when all four corners lie inside the circle
		if (maxLevel > (maxScreenDim >> 1)) {
			// These are squared distances to the corners (0,h), (w,h), (w,0) and (0,0). With a 240
			// by 320 grid, point (120,160) and maxLevel 250, each is 40000 < 62500, so the whole
			// area is filled; at maxLevel 200 they equal 40000 exactly, the strict test fails, and
			// the circle is drawn instead.
			int d1 = (x * x) + ((screenHeight - y) * (screenHeight - y));
			int d2 = ((screenWidth - x) * (screenWidth - x)) + ((screenHeight - y) * (screenHeight - y));
			int d3 = ((screenWidth - x) * (screenWidth - x)) + (y * y);
			int d4 = (x * x) + (y * y);
			maskOut = d1 < maxLevel * maxLevel && d2 < maxLevel * maxLevel && d3 < maxLevel * maxLevel && d4 < maxLevel * maxLevel;
		} else {
			maskOut = false;
		}
		if (maskOut) {
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else {
			int diameter = getMaxLevel();
			if (diameter < 30) {
				diameter = 30;
			}
			g.fillCircle(x, y, diameter);
			g.setTranslucentColor(100, 25, 85, 255);
			g.strokeCircle(x, y, diameter);
		}
		// The arrow icon is drawn in both branches, after this last setTranslucentColor.
		g.setTranslucentColor(255, 0, 0, 0);
		Display2 arrow = iconCache.loadIcon(641);
		drawIcon(g, arrow, alignment);
	}
}
