/*
 * Turns a closed polygon into a set of tiles. The vertices are copied and rescaled, and each edge
 * is drawn into an AsciiGrid together with a shifted copy of the outline. Gaps are then filled,
 * and the set cells collected from the grid centre become the key-packed tiles.
 */
package com.fenvovel.map60;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.app.android.rogers.RogersEntry;
import com.fenvovel.framework.map.TileSet;
import com.fenvovel.framework.util.GeoMath;

public final class BoundaryRegion extends TileSet {

    private static final long unitScale = FenvoVel.OrientationChangeCallback.packLongs(1, 1);

    BoundaryRegion(long[] x, long tt, int n, int sx) {
        super(n);
        if (x.length < 3) throw new
        IllegalArgumentException("need at least a triangle for boundaries");
        // The copy keeps the caller's array unchanged while the vertices are divided and shifted
        // in place below.
        x = x.clone();
        FenvoVel.OrientationChangeCallback.divideEach(x, sx);
        tt = FenvoVel.OrientationChangeCallback.divideLong(tt, sx);
        long[] rt = GeoMath.boundingBox(x, x.length);
        // widen the bounding box so that it also covers the shifted outline
        long lo = rt[0];
        long loShifted = FenvoVel.OrientationChangeCallback.addLongs(rt[0], tt);
        // Each long is read as two 32-bit halves, high and low, and the minimum is taken for each
        // half separately: halves (5,2) and shifted (3,4) give (3,2).
        rt[0] = FenvoVel.OrientationChangeCallback.packLongs(Math.min((int) (lo >> 32), (int) (loShifted >> 32)), Math.min((int) (lo & 4294967295l), (int) (loShifted & 4294967295l)));
        long hi = rt[1];
        long hiShifted = FenvoVel.OrientationChangeCallback.addLongs(rt[1], tt);
        rt[1] = FenvoVel.OrientationChangeCallback.packLongs(Math.max((int) (hi >> 32), (int) (hiShifted >> 32)), Math.max((int) (hi & 4294967295l), (int) (hiShifted & 4294967295l)));
        final AsciiGrid im = new AsciiGrid(FenvoVel.OrientationChangeCallback.subtractLongs(FenvoVel.OrientationChangeCallback.addLongs(rt[1], unitScale), rt[0]));
        FenvoVel.OrientationChangeCallback.subtractEach(x, rt[0]);
        for (int k = 0; k < x.length; ++k) {
            // Wrapping the last vertex to index 0 makes the final edge close the outline.
            final int l = (k + 1) % x.length;
            im.drawLine(x[k], x[l]);
            // With a zero offset the second outline would repeat the first, so it is drawn only
            // when the offset is nonzero.
            if (tt != 0) {
                im.drawLine(FenvoVel.OrientationChangeCallback.addLongs(x[k], tt),
                                                   FenvoVel.OrientationChangeCallback.addLongs(x[l], tt));
            }
        }
        im.fillGaps();
        tiles = im.getSetCells(FenvoVel.OrientationChangeCallback.packLongs(im.width / 2, im.height / 2));
        FenvoVel.OrientationChangeCallback.divideEachLong(tiles, rt[0]);
        RogersEntry.packKeys(tiles);
    }
}
