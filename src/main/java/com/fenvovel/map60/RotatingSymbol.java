/*
 * Draws a type 9 symbol as icon 646 with a direction pointer on top, chosen from the angle stored
 * as minLevel. The angle is bucketed into 30-degree steps: icons 680, 681 and 682 cover 0, 30 and
 * 60 degrees, and orientation variants 1 to 3 of the same icons cover the next three quarter
 * turns.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;

final class RotatingSymbol extends MapSymbol {

	RotatingSymbol(int x, int y, int direction, HandlePool source) {
		super(9, x, y, direction, source);
	}

	@Override
	final void load(MapGrid grid, boolean withReferences) {
		super.load(grid, withReferences);
		setMaxLevel(grid.lookupFlag(getMaxLevel()));
	}

	@Override
	final void drawSymbol(IconCache cache, Graphics g, int alignment) {
		drawIcon(g, cache.loadIcon(646), alignment);

		// Angles from -360 upward normalise to 0..359; 100 lands in bucket 90 and picks variant 1
		// of 680. A result below 0 matches no case and leaves null, so drawIcon draws no pointer.
		int rotated = (getMinLevel() + 360) % 360;
		Display2 rotatingSymbol = null;
		switch ((rotated / 30) * 30) {
		case 0: {
			rotatingSymbol = cache.loadIcon(680);
			break;
		}
		case 30: {
			rotatingSymbol = cache.loadIcon(681);
			break;
		}
		case 60: {
			rotatingSymbol = cache.loadIcon(682);
			break;
		}
		case 90: {
			rotatingSymbol = cache.getIconVariant(680, 1);
			break;
		}
		case 120: {
			rotatingSymbol = cache.getIconVariant(681, 1);
			break;
		}
		case 150: {
			rotatingSymbol = cache.getIconVariant(682, 1);
			break;
		}
		case 180: {
			rotatingSymbol = cache.getIconVariant(680, 2);
			break;
		}
		case 210: {
			rotatingSymbol = cache.getIconVariant(681, 2);
			break;
		}
		case 240: {
			rotatingSymbol = cache.getIconVariant(682, 2);
			break;
		}
		case 270: {
			rotatingSymbol = cache.getIconVariant(680, 3);
			break;
		}
		case 300: {
			rotatingSymbol = cache.getIconVariant(681, 3);
			break;
		}
		case 330: {
			rotatingSymbol = cache.getIconVariant(682, 3);
			break;
		}
		}
		drawIcon(g, rotatingSymbol, alignment);
	}
}
