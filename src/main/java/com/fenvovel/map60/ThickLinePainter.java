/*
 * Draws lines as LinePainter does, except that in fill mode each segment becomes its own closed
 * four-corner polygon, offset by the rounded unit normal to either side, which gives a band up to
 * two pixels wide. The other mode passes the whole polyline to fillPath. Both modes add to the
 * shared static pointCount and reject lines whose bounding box misses the frame.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.ui.Graphics;

public final class ThickLinePainter extends LinePainter {

    public ThickLinePainter(BitOps bitOps, HandlePool slotPool) {
        super(bitOps, slotPool);
    }

    @Override
    public final void drawLines(Graphics gc, int count, boolean fillMode, int[] coordinates, int minX, int minY, int maxX, int maxY) {
        if (count <= 0 || maxX < 0 || maxY < 0 || minX > width || minY > height) {
            return;
        }
        pointCount += count;
        if (fillMode) {
            final int QP = 8;
            int acuity = QP + 1;
            int x1, y1, x2, y2, dx, dy, magnitude, length2, doubleLineWidth, corrx, corry;
            int[] pointX = new int[5], pointY = new int[5];
            for (int i = 0; i < count - 1; i++) {
                int si = i << 1;
                x1 = coordinates[si];
                y1 = coordinates[si + 1];
                x2 = coordinates[si + 2];
                y2 = coordinates[si + 3];
                dx = x1 - x2;
                dy = y1 - y2;
                // Zero-length segments are skipped because they have no direction to offset.
                if (dx == 0 && dy == 0) {
                    continue;
                }
                // outline the segment as a closed quad shifted by the rounded unit normal
                triangulate: {
                    // Adding 1 << QP before the shift by QP + 1 rounds to the nearest pixel. If
                    // geometry.vectorLength returns 1280 for dx=3, dy=4, corrx = (393216 / 1280 + 256) >> 9
                    // = 563 >> 9 = 1.
                    magnitude = geometry.vectorLength(dx << QP, dy << QP);
                    doubleLineWidth = 2;
                    // The shifted product fits an int only while dx and dy stay within ±16383. A
                    // negative component rounds down through the arithmetic shift: dx = -3 gives
                    // (-307 + 256) >> 9 = -1.
                    length2 = (dx * doubleLineWidth << (QP + QP)) / magnitude + (1 << QP);
                    corrx = length2 >> (acuity);
                    doubleLineWidth = 2;
                    length2 = (dy * doubleLineWidth << (QP + QP)) / magnitude + (1 << QP);
                    corry = length2 >> (acuity);
                    // Corners 0 and 3 lie on one side of the segment and corners 1 and 2 on the
                    // other; pointX[4] repeats corner 0 to close the outline.
                    pointX[0] = x1 + corry;
                    pointY[0] = y1 - corrx;
                    pointX[1] = x1 - corry;
                    pointY[1] = y1 + corrx;
                    pointX[2] = x2 - corry;
                    pointY[2] = y2 + corrx;
                    pointX[3] = x2 + corry;
                    pointY[3] = y2 - corrx;
                    pointX[4] = pointX[0];
                    pointY[4] = pointY[0];
                }
                gc.fillPath(pointX, pointY);
            }
        } else {
            int[] xs = new int[count];
            int[] ys = new int[count];
            for (int i = 0; i < count; i++) {
                int j = i << 1;
                xs[i] = coordinates[j];
                ys[i] = coordinates[j + 1];
            }
            gc.fillPath(xs, ys);
        }
    }
}
