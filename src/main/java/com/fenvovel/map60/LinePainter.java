/*
 * Draws map lines onto a Graphics target one frame at a time. beginFrame clears the background and
 * sets the frame size plus limits of size + 50. drawLines, drawShortLines and drawCheckedPoints
 * drop lines whose bounding box misses the frame, and drawShortLines also drops lines with a point
 * past the limits. Points come either as interleaved int x,y pairs or as short handles whose x and
 * y sit in slots 0 and 1 of the HandlePool. drawCheckedPoints adds to drawn, duplicate and
 * off-frame counts, which beginFrame resets.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.ui.Graphics;

public class LinePainter {
	private int drawnPoints = 0;
	private int duplicatePoints = 0;
	private int outOfBoundsPoints = 0;
	private int callCount = 0;
	private int dashPhase = 0;
	public int width, height;
	private int limitX, limitY;

	/**
	 * The field is static, so the total is shared by every painter and subclass, and beginFrame
	 * does not reset it.
	 */
	protected static int pointCount = 0;
	protected BitOps geometry;
	private HandlePool source;

	public LinePainter(BitOps geometry, HandlePool source) {
		this.geometry = geometry;
		this.source = source;
	}

	private int decodeX(short encoded) {
		return source.getSlot(encoded, (byte) 0);
	}

	protected static void drawIntPath(Graphics gc, int[] coords, int argb) {
		gc.drawPolyline(coords, argb, 1);
	}

	private int decodeY(short encoded) {
		return source.getSlot(encoded, (byte) 1);
	}

	public final synchronized void beginFrame(Graphics gc, int bgColor, int width, int height) {
		gc.fillBackground(bgColor, width, height);
		this.width = width;
		this.height = height;
		limitX = this.width + 50;
		limitY = this.height + 50;
		drawnPoints = duplicatePoints = outOfBoundsPoints = callCount = 0;
	}

	public void drawLines(Graphics gc, int count, boolean fill, int[] coords, int minX, int minY, int mixX, int mixY) {
		// Rejects the line when its bounding box lies wholly left of, above, right of or below the
		// frame; coords holds count interleaved x,y pairs.
		if (count <= 0 || mixX < 0 || mixY < 0 || minX > width || minY > height) {
			return;
		}
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = 0, k = 0; i < count; i++, k += 2) {
			xs[i] = coords[k];
			ys[i] = coords[k + 1];
		}
		pointCount += count;
		if (fill) {
			gc.strokePath(xs, ys);
		} else {
			gc.fillPath(xs, ys);
		}
	}

	public final void drawShortLines(Graphics g, int numPoints, boolean isPolygon, short[] points, int minX, int minY, int maxX, int maxY) {
		if (numPoints <= 0 || maxX < 0 || maxY < 0 || minX > width || minY > height) {
			return;
		}
		int[] xPoints = new int[numPoints];
		int[] yPoints = new int[numPoints];
		for (int i = 0; i < numPoints; i++) {
			xPoints[i] = decodeX(points[i]);
			yPoints[i] = decodeY(points[i]);

			// A single point past the limits drops the whole line, and nothing is drawn.
			// beginFrame must run first: while limitX and limitY are still 0, any point off the
			// origin ends the call.
			if (xPoints[i] > limitX || xPoints[i] < -limitX) {
				return;
			}
			if (yPoints[i] > limitY || yPoints[i] < -limitY) {
				return;
			}
		}
		// Polygons get both calls; open lines get only fillPath.
		if (isPolygon) {
			g.strokePath(xPoints, yPoints);
		}
		g.fillPath(xPoints, yPoints);
	}

	// Bresenham walk over each segment; dashPhase decides which pixels are plotted
	protected final void drawDashedPath(Graphics g, final int[] points) {
		// dashPhase is a field, so the pattern of 6 pixels on and 4 off carries across segments
		// and calls; beginFrame does not reset it.
		for (int i = 0; i < points.length - 2; i += 2) {
			int x0 = points[i], y0 = points[i + 1], x1 = points[i + 2], y1 = points[i + 3];
			g.plotPoint(x0, y0);
			g.plotPoint(x1, y1);
			int dx = x1 - x0, adx = (dx < 0 ? -dx : dx);
			int dy = y1 - y0, ady = (dy < 0 ? -dy : dy);
			int sx = (x1 > x0 ? +1 : -1);
			int sy = (y1 > y0 ? +1 : -1);
			int dx2, dy2, steep, error;
			if (ady > adx) {
				steep = 1;
				dx2 = ady;
				dy2 = adx;
			} else {
				steep = 0;
				dx2 = adx;
				dy2 = ady;
			}
			// This is the Bresenham decision term along the major axis. For (0,0) to (5,2), dx2 =
			// 5, dy2 = 2 and error starts at -1: the first step moves only in x and error becomes
			// 3, then the next step also moves in y and error falls to -3.
			error = (dy2 << 1) - dx2;

			int dashLength = 6, dashGap = 4, maxDash = dashLength + dashGap;
			for (int k = 1; k <= dx2; k++) {
				if (dashPhase < dashLength && x0 >= 0 && y0 >= 0 && x0 < width && y0 < height) {
					g.plotPoint(x0, y0);
				}
				dashPhase++;
				if (dashPhase == maxDash) {
					dashPhase = 0;
				}
				if (error >= 0) {
					if (steep == 0) {
						y0 += sy;
					} else {
						x0 += sx;
					}
					error -= dx2 << 1;
				}
				if (steep == 0) {
					x0 += sx;
				} else {
					y0 += sy;
				}
				error += dy2 << 1;
			}
		}
	}

	public final void drawCheckedPoints(Graphics g, int[] pnts, int color, int count) {
		if (pnts == null) {
			return;
		}
		int minX, minY, maxX, maxY, x, y, outOfBounds, duplicates;
		minX = maxX = minY = maxY = outOfBounds = duplicates = 0;
		// count is a number of points, so pnts needs 2 * count entries.
		int count2 = count << 1;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		for (int i = 0; i < count2; i += 2) {
			x = pnts[i];
			y = pnts[i + 1];
			if (x < 0 || x > width || y < 0 || y > height) {
				outOfBounds++;
			}
			if (i > 0 && x == pnts[i - 2] && y == pnts[i - 1]) {
				duplicates++;
			}
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
		// With count 0 the box keeps its MAX_VALUE and MIN_VALUE starting values, minX exceeds
		// width, and nothing is drawn or counted.
		if (maxX < 0 || minX > width || maxY < 0 || minY > height) {
			return;
		}
		drawnPoints += count;
		duplicatePoints += duplicates;
		outOfBoundsPoints += outOfBounds;
		callCount++;
		g.drawPolyline(pnts, count, color);
	}

	public final void drawRoute(Graphics gc, short[] coordinates, int width) {
		drawRouteOffset(gc, coordinates, width, 0, 0);
	}

	/**
	 * The width parameter hides the field, so drawThickLine receives the caller's line width.
	 */
	public final void drawRouteOffset(Graphics gc, short[] coordinates, int width, int offset, long side) {
		if (coordinates == null) {
			return;
		}
		int actualDistance, distance, x, y, x2, y2, dx, dy, currentX, currentY;
		int dxkm, dykm, localizedOffsetX, localizedOffsetY, perpendicularOffsetX, perpendicularOffsetY;
		int previousX = decodeX(coordinates[0]), previousY = decodeY(coordinates[0]);
		actualDistance = 0;
		for (int i = 1; i < coordinates.length; i++) {
			currentX = decodeX(coordinates[i]);
			currentY = decodeY(coordinates[i]);
			dx = currentX - previousX;
			dy = currentY - previousY;

			if (dx == 0 && dy == 0) {
				continue;
			}
			if (offset != 0) {
				dxkm = dx * 100;
				dykm = dy * 100;
				// If vectorLength returns the Euclidean length, dx 3, dy 4 and offset 1000 give
				// distance 500 and shifts of -8 and 6.
				distance = geometry.vectorLength(dxkm, dykm);
				// Both ends shift along the normal (-dy, dx), scaled by offset over geometry.vectorLength
				// of the deltas times 100.
				perpendicularOffsetX = -dy * offset / distance;
				perpendicularOffsetY = dx * offset / distance;
				localizedOffsetX = perpendicularOffsetX;
				localizedOffsetY = perpendicularOffsetY;
			} else {
				localizedOffsetX = 0;
				localizedOffsetY = 0;
			}
			x = previousX + localizedOffsetX;
			y = previousY + localizedOffsetY;
			x2 = currentX + localizedOffsetX;
			y2 = currentY + localizedOffsetY;
			// Any side other than -1 swaps the ends, so the line is drawn from the previous point
			// to the current one; -1 draws it the other way. drawRoute passes 0.
			if (side != -1) {
				int temp = x2, temp2 = y2;
				x2 = x;
				y2 = y;
				x = temp;
				y = temp2;
			}
			dx = x - x2;
			dy = y - y2;
			distance = geometry.vectorLength(dx, dy);
			actualDistance += distance;
			gc.drawThickLine(x2, y2, x, y, width);
			previousX = currentX;
			previousY = currentY;
		}
	}
}
