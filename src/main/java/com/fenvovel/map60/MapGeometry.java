/*
 * Holds static style tables of packed 64-bit values and serves them, together with plane geometry
 * helpers, through the ZoomLevels interface. The constructor and bindSession pass configuration
 * sections 152, 153 and 154 to applyConfig, which overwrites entries in the static tables, so
 * every instance sees the values last loaded. Each table getter keeps one 32-bit half of a stored
 * value via asValue, and isCompactMode picks the half from preference 23 and the current hour. The
 * geometry side offers dot and cross products, rounding divisions, point-to-segment distance and
 * two polyline offsetters that call checkSegments to merge corners where consecutive offset
 * segments cross.
 */
package com.fenvovel.map60;

import com.fenvovel.app.android.rogers.RogersEntry;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.SizeProvider;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.util.GeoMath;
import java.util.Calendar;
import java.util.Vector;

/**
 * Map style tables and geometry math for the Map60 path.
 */
public class MapGeometry implements ZoomLevels {
    /**
     * Packed values returned by the six getters near the end of the class; section 154 overwrites
     * the Base trio with child keys 18, 19 and 20 and the Online trio with keys 118, 119 and 120.
     * They are static, so a write from any instance changes what every instance returns.
     */
    private static long lonMapBase = -28823035903895143L;
    private static long latMapBase = -72056494543077121L;
    private static long levelMapBase = -5657137661198222L;
    private static long lonMapOnline = -28823035903895143L;
    private static long latMapOnline = -72056494543077121L;
    private static long levelMapOnline = -5657137661198222L;
    /**
     * Entry i equals 64 << i, so zoomFor returns the same value from either branch for zoom 0 to
     * 19; zoom 3, for example, yields 512.
     */
    private static final int[] ZOOM_FACTORS = { 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432 };
    /**
     * Rows indexed [level][slot], where the slot is a type offset from the first LEVEL_IDS entry;
     * section 152 writes its non-alternate keys here.
     */
    private static long[][] levelMapLocal;
    /**
     * Same shape as levelMapLocal; section 152 writes child keys of 100 or more here, and codeStep
     * reads it.
     */
    private static long[][] levelMapLocalOnline;
    /**
     * Returned by widthForZoom; it has 16 entries, so the level must be 0 to 15.
     */
    private static int[] expandMap;
    /**
     * Read by codeOffset as [level][slot]; 16 rows of 7 entries each.
     */
    private static int[][] expandFlags;
    /**
     * Indexed by type minus the first LEVEL_CODES entry, clamped to its 8 entries; section 153
     * writes non-alternate keys here and sizeForCode reads it.
     */
    private static long[] collapseMap;
    /**
     * Twin of collapseMap that takes the section 153 alternate keys; read by codeIndex.
     */
    private static long[] sortMap;
    /**
     * Remap table for bindFeature and clampZoom; it has 18 entries, so valid source codes are 0 to
     * 17.
     */
    private static byte[] mapCodes;
    /**
     * Receives the crossing point from checkSegments for both offsetters.
     */
    private int[] intersectBuf;
    /**
     * Growable x,y output for scaleInts that grows by 20 ints and never shrinks. These scratch
     * buffers belong to the instance, so calls on one instance must not overlap.
     */
    private int[] insertBuf;
    /**
     * Growable handle list for scaleShorts, grown by 10 at a time.
     */
    private short[] stringBuf;
    private ConfigStore store;
    private PreferenceSet prefs;

    /**
     * Reloads sections 152, 153 and 154 from the store in silent mode, because they came from the
     * store and need no writing back. With a null store the static defaults stay in place.
     */
    protected MapGeometry(ConfigStore store, PreferenceSet prefs) {
        this.intersectBuf = new int[2];
        this.insertBuf = new int[20];
        this.stringBuf = new short[10];
        this.store = store;
        this.prefs = prefs;
        if (store != null) {
            DataBuffer buf = store.getSectionById(152);
            this.applyConfig(buf, true);
            buf = store.getSectionById(153);
            this.applyConfig(buf, true);
            buf = store.getSectionById(154);
            this.applyConfig(buf, true);
        }

    }

    /**
     * Linear search that returns the first position whose byte equals value, or -1. Each byte is
     * widened before the compare, so a value outside -128..127, such as 200, never matches.
     */
    private static int findIndex(int value, byte[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Applies one section, whose id is the long in field 0, to the static tables; each child holds
     * a key in field 0 and a packed value in field 1. Keys of 100 or more are alternates: key %
     * 100 picks the slot and the alternate table takes the value, so keys 105 and 5 address the
     * same slot in different tables. Children whose slot is not found are skipped, an unknown
     * section id changes no table, and null data does nothing.
     */
    private void applyConfig(DataBuffer data, boolean silent) {
        if (data != null) {
            int key = (int) data.readLong(0);
            String source = data.readString(0);
            int i;
            DataBuffer child;
            int entryKey;
            long configValue;
            int index;
            switch (key) {
                case 152:
                    // Writes go into row 0 of each table. The loops below then point every row at
                    // that same array, so after this section all levels share one row object and a
                    // later write through any level shows in all of them.
                    long[] localTable = levelMapLocal[0];
                    long[] onlineTable = levelMapLocalOnline[0];
                    for (i = 0; i < data.getChildCount(); ++i) {
                        child = data.getChild(i);
                        entryKey = (int) child.readLong(0);
                        configValue = child.readLong(1);
                        index = findIndex(entryKey % 100, LEVEL_IDS);
                        if (index != -1) {
                            if (isAltKey(entryKey)) {
                                onlineTable[index] = configValue;
                            } else {
                                localTable[index] = configValue;
                            }
                        }
                    }

                    for (i = 0; i < levelMapLocal.length; ++i) {
                        levelMapLocal[i] = localTable;
                    }

                    for (i = 0; i < levelMapLocalOnline.length; ++i) {
                        levelMapLocalOnline[i] = onlineTable;
                    }

                    // Records the section's string under slot (2,1); sections 153 and 154 use
                    // slots 2 and 3.
                    if (this.store != null) {
                        this.store.putString((byte) 2, (byte) 1, source);
                    }
                    break;
                case 153:
                    // These locals alias the static arrays, so the writes below land in
                    // collapseMap and sortMap directly.
                    long[] samples = collapseMap;
                    long[] bend = sortMap;
                    for (i = 0; i < data.getChildCount(); ++i) {
                        child = data.getChild(i);
                        entryKey = (int) child.readLong(0);
                        configValue = child.readLong(1);
                        index = findIndex(entryKey % 100, LEVEL_CODES);
                        if (index != -1) {
                            if (isAltKey(entryKey)) {
                                bend[index] = configValue;
                            } else {
                                samples[index] = configValue;
                            }
                        }
                    }

                    System.arraycopy(bend, 0, sortMap, 0, bend.length);
                    System.arraycopy(samples, 0, collapseMap, 0, samples.length);
                    if (this.store != null) {
                        this.store.putString((byte) 2, (byte) 2, source);
                    }
                    break;
                case 154:
                    for (i = 0; i < data.getChildCount(); ++i) {
                        child = data.getChild(i);
                        entryKey = (int) child.readLong(0);
                        configValue = child.readLong(1);
                        // Only keys 18, 19 and 20 and their +100 alternates are used: 18 sets the
                        // lon value, 20 the level value and 19 the lat value, and any other key
                        // passes both tests and changes nothing.
                        if (entryKey == 18 || entryKey == 118) {
                            if (isAltKey(entryKey)) {
                                lonMapOnline = configValue;
                            } else {
                                lonMapBase = configValue;
                            }
                        } else if (entryKey != 20 && entryKey != 120) {
                            if (entryKey == 19 || entryKey == 119) {
                                if (isAltKey(entryKey)) {
                                    latMapOnline = configValue;
                                } else {
                                    latMapBase = configValue;
                                }
                            }
                        } else if (isAltKey(entryKey)) {
                            levelMapOnline = configValue;
                        } else {
                            levelMapBase = configValue;
                        }
                    }

                    if (this.store != null) {
                        this.store.putString((byte) 2, (byte) 3, source);
                    }
                    break;
                default:
                    break;
            }

            // Non-silent calls come from bindSession and persist the whole section under its id,
            // which lets the constructor reload it later.
            if (!silent && this.store != null) {
                this.store.putSection(key, data);
            }
        }

    }

    /**
     * Appends a new two-element {x, y} array, so the Vector holds int[] elements.
     */
    public static void addPoint(Vector pts, int x, int y) {
        pts.addElement(makeInsets(x, y));
    }

    /**
     * Tests whether segment A-B meets segment C-D and writes the meeting point into out[0] and
     * out[1]. A bounding-box overlap test rejects distant segments first, and a shared endpoint is
     * returned as is. When both segments are vertical the result is false; when only one is, the
     * other is interpolated at its x. Otherwise slopes are compared in 8-bit fixed point, and
     * equal slopes return false.
     */
    private static boolean checkSegments(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, int[] out) {
        if (Math.min(ax, bx) <= Math.max(cx, dx) && Math.min(cx, dx) <= Math.max(ax, bx) && Math.min(ay, by) <= Math.max(cy, dy) && Math.min(cy, dy) <= Math.max(ay, by)) {
            if (ax - cx == 0 && ay - cy == 0 || ax - dx == 0 && ay - dy == 0) {
                out[0] = ax;
                out[1] = ay;
                return true;
            } else if (bx - cx == 0 && by - cy == 0 || bx - dx == 0 && by - dy == 0) {
                out[0] = bx;
                out[1] = by;
                return true;
            } else if (ax == bx && cx == dx) {
                return false;
            } else if (ax == bx) {
                out[0] = ax;
                // y on C-D at x = ax. For example, A-B vertical at x 2 with C(0,0)-D(4,8) gives 8
                // * 2 / 4 + 0 = 4. The long casts keep the product out of int range.
                out[1] = (int) (((long) dy - cy) * ((long) ax - cx) / ((long) dx - cx)) + cy;
                return true;
            } else if (cx == dx) {
                out[0] = cx;
                out[1] = (int) (((long) cx - ax) * ((long) by - ay) / ((long) bx - ax)) + ay;
                return true;
            } else {
                // slopes and intercept in 8-bit fixed point
                long A = (ay - by << 8) / (ax - bx);
                // Shift binds looser than minus, so this is ((cy - dy) << 8) divided by the run,
                // truncated toward zero.
                long B = (cy - dy << 8) / (cx - dx);
                if (A == B) {
                    return false;
                } else {
                    long C = ((long) ay << 8) - ax * A;
                    // Worked: A(0,0)-B(4,4) and C(0,4)-D(4,0) give slopes 256 and -256 and
                    // intercept 0, so scaledX = (1024 << 8) / 512 = 512, x = 2 and y = ((512 * 256
                    // >> 8) + 0) >> 8 = 2.
                    long scaledX = (((long) cy << 8) - cx * B - C << 8) / (A - B);
                    long x = scaledX >> 8;
                    // Only the x range of A-B is checked here; the bounding-box test at the top
                    // bounds the rest.
                    if (x >= Math.min(ax, bx) && x <= Math.max(ax, bx)) {
                        out[0] = (int) x;
                        out[1] = (int) ((scaledX * A >> 8) + C >> 8);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Compares only the first two entries: entries past index 1 are ignored, and arrays shorter
     * than two throw.
     */
    public static boolean equalsSublist(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    public static int[] makeInsets(int x, int y) {
        return new int[] { x, y };
    }

    /**
     * Clamps i into 0..len-1, so index(-3, 7) = 0 and index(9, 7) = 6; with len 0 it returns -1.
     */
    private static int index(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    /**
     * Takes the high or low 32 bits of a packed value depending on the display mode, with full alpha.
     */
    private int asValue(long raw) {
        // The upper half is used when isCompactMode is true, and the lower half otherwise.
        return this.isCompactMode() ? (int) (raw >> 32) | -16777216 : (int) (raw >> 0) | -16777216;
    }

    /**
     * Slot for a type relative to the first LEVEL_IDS entry, clamped to LEVEL_IDS.length.
     */
    private static int toIndex(byte type) {
        return index(type - LEVEL_IDS[0], LEVEL_IDS.length);
    }

    /**
     * Config child keys of 100 and above select the alternate table.
     */
    private static boolean isAltKey(int key) {
        return key >= 100;
    }

    @Override
    public final int sizeForCode(byte type) {
        // Out-of-range types clamp to the first or last of collapseMap's 8 entries instead of
        // throwing.
        return this.asValue(collapseMap[index(type - LEVEL_CODES[0], collapseMap.length)]);
    }

    @Override
    public final int scaledSize(byte type, int level) {
        // Type 25 is answered from collapseMap as type 6. Any other type reads levelMapLocal,
        // using the level without clamping and clamping only the slot to the row length.
        if (type == 25) {
            type = 6;
            return this.sizeForCode(type);
        } else {
            long[] levelMap = levelMapLocal[level];
            int i = index(type - LEVEL_IDS[0], levelMap.length);
            long configValue = levelMap[i];
            return this.asValue(configValue);
        }
    }

    @Override
    public final int widthForZoom(int level) {
        // No clamping is done: the level must be 0 to 15, and the values run from 9 down to -1.
        return expandMap[level];
    }

    @Override
    public final int pixelsFor(int ax, int ay, int bx, int by) {
        // Dot product in int arithmetic, e.g. (3,4)·(2,1) = 10; large inputs wrap.
        return ax * bx + ay * by;
    }

    @Override
    public final int crossProduct(int ax, int ay, int bx, int by) {
        // The 2D cross product, positive when b lies counterclockwise of a in a y-up frame, e.g.
        // (1,0)x(0,1) = 1.
        return ax * by - ay * bx;
    }

    @Override
    public final int zoomFor(int zoom, boolean usePow2) {
        // The shift branch also accepts zooms above 19 but turns negative from 25 (64 << 25
        // wraps), while the table branch throws past 19.
        return usePow2 ? 64 << zoom : ZOOM_FACTORS[zoom];
    }

    @Override
    public final int zoomForScale(long value) {
        // Divides by 8192, truncating toward zero: -10000 gives -1, whereas -10000 >> 13 alone
        // would give -2.
        return value < 0L ? -((int) (-value >> 13)) : (int) (value >> 13);
    }

    @Override
    public final int scaleFor(long p, int len) {
        // Rounds p / len to the nearest integer. For positive p a remainder up to half rounds
        // down: p 6 with len 4 gives 1, and p 7 gives 2. For negative p a remainder of half or
        // more rounds away from zero: p -6 with len 4 gives -2, and p -5 gives -1.
        int L2 = len >> 1;
        return (int) (p > 0L ? (p % (long) len <= (long) L2 ? p / (long) len : p / (long) len + 1L) : (-p % (long) len < (long) L2 ? p / (long) len : p / (long) len - 1L));
    }

    @Override
    public final long packTile(int x, int y, int z) {
        return RogersEntry.packKey(x, y, z);
    }

    @Override
    public final long packTileKey(int x1, int y1, int x2, int y2, int x, int y) {
        // Side-of-line test computed in long, whose sign tells which side of the line x1,y1 to
        // x2,y2 the point lies on; segment (0,0)-(10,0) with point (5,3) gives 0*5 - 3*10 = -30.
        return (long) (y2 - y1) * (long) (x - x1) - (long) (y - y1) * (long) (x2 - x1);
    }

    @Override
    public final void bindFeature(SizeProvider data) {
        // MapItem kind 18 becomes kind 2 and is marked active. Kinds 0..17 are remapped through
        // mapCodes and marked inactive, so kind 10 becomes 1. Any other kind, and any object that
        // is neither a MapItem nor a RouteEdge, is left unchanged.
        if (data instanceof MapItem) {
            MapItem poi = (MapItem) data;
            if (poi.getKind() == 18) {
                poi.setActive(true);
                poi.setKind((byte) 2);
            } else if (poi.getKind() >= 0 && poi.getKind() < mapCodes.length) {
                poi.setActive(false);
                poi.setKind(mapCodes[poi.getKind()]);
            }
        } else if (data instanceof RouteEdge) {
            RouteEdge route = (RouteEdge) data;
            // Route types are remapped the same way but get no active flag.
            if (route.getType() >= 0 && route.getType() < mapCodes.length) {
                route.setType(mapCodes[route.getType()]);
            }
        }

    }

    @Override
    public final void bindSession(DataBuffer data) {
        // Unlike the constructor, this call persists the section to the store.
        this.applyConfig(data, false);
    }

    @Override
    public final int[] scaleInts(int[] pts, int len, BitOps math) {
        // Offsets the polyline in pts (x,y pairs) by len perpendicular to each segment. It walks
        // forward and then back, so every segment is offset once on each side and the result
        // traces an outline. An input of two or fewer ints gives an empty result.
        int n = pts.length;
        short j = 0;
        if (n > 2) {
            int step = 2;
            // walk forward to the end, then back to the start
            for (int i = 0; step == 2 && i <= n - 2 || step == -2 && i > 0; i += step) {
                // At the last point the step reverses, so that segment runs back to the previous
                // point and the outline turns around the end.
                if (i == n - 2) {
                    step = -2;
                }

                int ax = pts[i];
                int ay = pts[i + 1];
                int bx = pts[i + step];
                int by = pts[i + step + 1];
                int k = j + 2;
                // k is the point count after this iteration; the buffer grows when its 2k ints
                // would not fit.
                if (k << 1 > this.insertBuf.length) {
                    int[] tmp = new int[this.insertBuf.length + 20];
                    System.arraycopy(this.insertBuf, 0, tmp, 0, this.insertBuf.length);
                    this.insertBuf = tmp;
                }

                int W = bx - ax;
                int H = by - ay;
                int hypot = GeoMath.approximateHypot(W, H);
                int d1x = 0;
                int d1y = 0;
                if (hypot != 0) {
                    // The normal (H, -W) is scaled to len. Segment (0,0)-(10,0) with hypot 10 and
                    // len 3 gives offset (0,-3); walked backward W is -10, which gives (0,3) on
                    // the other side.
                    d1x = (int) ((long) H * (long) len / (long) hypot);
                    d1y = -((int) ((long) W * (long) len / (long) hypot));
                }

                this.insertBuf[j << 1] = ax + d1x;
                this.insertBuf[(j << 1) + 1] = ay + d1y;
                this.insertBuf[(j << 1) + 2] = bx + d1x;
                this.insertBuf[(j << 1) + 2 + 1] = by + d1y;
                j = (short) (j + 2);
                // From the second segment on, the previous offset segment (ints k-8..k-5) is
                // compared with this one (ints k-4..k-1).
                if (i >= 2) {
                    k = j << 1;
                    int M = this.insertBuf[k - 8];
                    int p = this.insertBuf[k - 8 + 1];
                    int q = this.insertBuf[k - 6];
                    int r = this.insertBuf[k - 6 + 1];
                    int s = this.insertBuf[k - 4];
                    int t = this.insertBuf[k - 4 + 1];
                    int u = this.insertBuf[k - 2];
                    int v = this.insertBuf[k - 2 + 1];
                    // Coordinates go in with x and y swapped and come back swapped again, so the
                    // crossing is found in the transposed plane. On a crossing the previous end
                    // point becomes the crossing, this segment's end moves down one slot and one
                    // point is dropped, so P0,P1,Q0,Q1 becomes P0,X,Q1.
                    if (checkSegments(p, M, r, q, t, s, v, u, this.intersectBuf)) {
                        this.insertBuf[k - 6] = this.intersectBuf[1];
                        this.insertBuf[k - 6 + 1] = this.intersectBuf[0];
                        this.insertBuf[k - 4] = this.insertBuf[k - 2];
                        this.insertBuf[k - 4 + 1] = this.insertBuf[k - 2 + 1];
                        --j;
                    }
                }
            }
        }

        // Copies out only the j points in use, so the spare capacity of the buffer is never
        // returned.
        int[] result = new int[j << 1];

        for (int a = 0; a < j << 1; ++a) {
            result[a] = this.insertBuf[a];
        }

        return result;
    }

    @Override
    public final short[] scaleShorts(short[] points, int size, HandlePool hp, BitOps m, byte flags) {
        // Handle-based twin of scaleInts. Here points holds HandlePool handles whose slots 0 and 1
        // are x and y, and each output point is a newly allocated handle with tag 8. Fewer than
        // two handles give an empty result.
        int n = points.length;
        short k = 0;
        int step = 1;
        // walk forward to the end, then back to the start
        for (int i = 0; n > 1 && (step == 1 && i <= n - 1 || step == -1 && i > 0); i += step) {
            if (i == n - 1) {
                step = -1;
            }

            int M = hp.getSlot(points[i], (byte) 0);
            int p = hp.getSlot(points[i], (byte) 1);
            int q = hp.getSlot(points[i + step], (byte) 0);
            int r = hp.getSlot(points[i + step], (byte) 1);
            // Grows by 10 when the two handles added in this iteration would not fit.
            if (k + 2 > this.stringBuf.length) {
                short[] tmp = new short[this.stringBuf.length + 10];
                System.arraycopy(this.stringBuf, 0, tmp, 0, this.stringBuf.length);
                this.stringBuf = tmp;
            }

            int W = q - M;
            int H = r - p;
            int hypot = GeoMath.approximateHypot(W, H);
            int d1x = 0;
            int d1y = 0;
            if (hypot != 0) {
                d1x = (int) ((long) H * (long) size / (long) hypot);
                d1y = -((int) ((long) W * (long) size / (long) hypot));
            }

            // Each segment allocates two new handles for its offset end points.
            this.stringBuf[k] = hp.allocate((byte) 8);
            hp.setSlot(M + d1x, p + d1y, this.stringBuf[k]);
            this.stringBuf[k + 1] = hp.allocate((byte) 8);
            hp.setSlot(q + d1x, r + d1y, this.stringBuf[k + 1]);
            k = (short) (k + 2);
            // With step 1, i > 0 plays the role that i >= 2 plays in scaleInts.
            if (i > 0) {
                int x1 = hp.getSlot(this.stringBuf[k - 4], (byte) 0);
                int y1 = hp.getSlot(this.stringBuf[k - 4], (byte) 1);
                int x2 = hp.getSlot(this.stringBuf[k - 3], (byte) 0);
                int y2 = hp.getSlot(this.stringBuf[k - 3], (byte) 1);
                int s = hp.getSlot(this.stringBuf[k - 2], (byte) 0);
                int t = hp.getSlot(this.stringBuf[k - 2], (byte) 1);
                int u = hp.getSlot(this.stringBuf[k - 1], (byte) 0);
                int v = hp.getSlot(this.stringBuf[k - 1], (byte) 1);
                // On a crossing, handle k-3 takes the crossing point, handle k-2 takes the
                // coordinates of k-1, and k-1 is released to the pool and dropped, so a released
                // handle never appears in the result.
                if (checkSegments(y1, x1, y2, x2, t, s, v, u, this.intersectBuf)) {
                    hp.setSlot(this.intersectBuf[1], this.intersectBuf[0], this.stringBuf[k - 3]);
                    hp.setSlot(u, v, this.stringBuf[k - 2]);
                    hp.release(this.stringBuf[k - 1], (byte) 8);
                    --k;
                }
            }
        }

        short[] result = new short[k];

        for (int x1 = 0; x1 < k; ++x1) {
            result[x1] = this.stringBuf[x1];
        }

        return result;
    }

    @Override
    public final int[][] getTable() {
        // Returns the interface's shared table itself, not a copy.
        return ZoomLevels.LEVEL_TABLE;
    }

    @Override
    public final int getMaxZoom() {
        // The value section 154 stores under key 18.
        return this.asValue(lonMapBase);
    }

    @Override
    public final int codeIndex(byte type) {
        // Clamped like sizeForCode, but read from sortMap.
        return this.asValue(sortMap[index(type - LEVEL_CODES[0], sortMap.length)]);
    }

    @Override
    public final int codeStep(byte type, int level) {
        // Type 25 is redirected to codeIndex for type 6; any other type reads the online row with
        // the level unclamped and the slot clamped by toIndex.
        return type == 25 ? this.codeIndex((byte) 6) : this.asValue(levelMapLocalOnline[level][toIndex(type)]);
    }

    @Override
    public final int stepFor(int level) {
        int[][] scales = ZoomLevels.LEVEL_TABLE;
        // First column of the LEVEL_TABLE row, with the level clamped into range.
        return scales[index(level, scales.length)][0];
    }

    /**
     * Squared distance from (px, py) to the segment (x1, y1)-(x2, y2).
     */
    @Override
    public final int tileKey(int x1, int y1, int x2, int y2, int px, int py) {
        int segX = x2 - x1;
        int segY = y2 - y1;
        int relX = px - x1;
        int relY = py - y1;
        // The dot product picks the closest point: the start when dot <= 0, the end when dot
        // reaches the squared length, else the foot. Segment (0,0)-(10,0) with point (5,3) gives
        // dot 50, length 100, foot (5,0) and result 9; point (-2,1) gives dot -20 and result 5.
        int dot = this.pixelsFor(relX, relY, segX, segY);
        if (dot <= 0) {
            return relX * relX + relY * relY;
        }

        int lengthSquared = this.pixelsFor(segX, segY, segX, segY);
        if (lengthSquared <= dot) {
            int dx = px - x2;
            int dy = py - y2;
            return dx * dx + dy * dy;
        }

        // Integer division truncates the foot's position along the segment.
        int footX = segX * dot / lengthSquared + x1;
        int footY = segY * dot / lengthSquared + y1;
        int dx = px - footX;
        int dy = py - footY;
        return dx * dx + dy * dy;
    }

    @Override
    public final int scaleOffset(long value, int base) {
        return MapScaleUtil.toScreenSize(value, base);
    }

    @Override
    public final int getDefaultZoom() {
        // The value section 154 stores under key 19.
        return this.asValue(latMapBase);
    }

    @Override
    public final int codeOffset(byte type, int level) {
        // The level row is used without clamping (0 to 15), while toIndex clamps the slot.
        return expandFlags[level][toIndex(type)];
    }

    @Override
    public final int offsetFor(int value) {
        int[][] scales = ZoomLevels.LEVEL_TABLE;

        // Returns the first i whose column 0 is at least value. The last row is never tested, so
        // any larger value maps to the last index.
        for (int i = 0; i < scales.length - 1; ++i) {
            if (value <= scales[i][0]) {
                return i;
            }
        }

        return scales.length - 1;
    }

    @Override
    public final int scaleStep(long value, int base) {
        return MapScaleUtil.toScreenCoord(value, base);
    }

    @Override
    public final boolean isLabeled(byte key) {
        // True only for keys 1 to 8.
        return key > 0 && key <= 8;
    }

    @Override
    public final int getStepCount() {
        // The value section 154 stores under key 20.
        return this.asValue(levelMapBase);
    }

    @Override
    public final int defaultStepFor(int value) {
        return MapScaleUtil.toMapUnits(value);
    }

    @Override
    public final int getMinStep() {
        // The value section 154 stores under key 118.
        return this.asValue(lonMapOnline);
    }

    @Override
    public final int stepSizeFor(int level) {
        return MapScaleUtil.fromMapUnits(level);
    }

    @Override
    public final int getMaxStep() {
        // The value section 154 stores under key 119.
        return this.asValue(latMapOnline);
    }

    @Override
    public final int minStepFor(int value) {
        return MapScaleUtil.levelIndexOf(value);
    }

    @Override
    public final int getCount() {
        // The value section 154 stores under key 120.
        return this.asValue(levelMapOnline);
    }

    @Override
    public final int maxStepFor(int value) {
        return MapScaleUtil.levelOf(value);
    }

    @Override
    public final int clampZoom(int zoom) {
        // A plain lookup in mapCodes with no bounds check, so zoom must be 0 to 17.
        return mapCodes[zoom];
    }

    public boolean isCompactMode() {
        // Without preferences compact mode is assumed; otherwise preference 23 decides through
        // isDaytime.
        return this.prefs == null ? true : this.isDaytime(this.prefs.getValue((short) 23));
    }

    protected boolean isDaytime(int threshold) {
        // Field 11 is Calendar.HOUR_OF_DAY (0 to 23, default time zone). A setting of 1 always
        // gives true, 3 gives true from 06:00 to 18:59, and any other setting gives false.
        int hour = Calendar.getInstance().get(11);
        return threshold == 1 || threshold == 3 && hour >= 6 && hour < 19;
    }

    static {
        // Defaults used until section 152 arrives. Every row starts with the same seven values,
        // and both tables start out equal.
        levelMapLocal = new long[][] { { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L } };
        levelMapLocalOnline = new long[][] { { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L }, { -4013062825330057L, -4013062825330057L, -14411517951947572L, -14411517951947572L, -54722178331546L, -11407435908489L, -13617399970411418L } };
        // Defaults with no config section; no code path in this class writes these two tables.
        expandMap = new int[] { 9, 9, 8, 6, 6, 4, 2, 1, 1, 1, 1, 1, 1, 0, -1, -1 };
        expandFlags = new int[][] { { 8, 8, 8, 10, 8, 12, 14 }, { 7, 7, 7, 9, 7, 11, 13 }, { 4, 4, 4, 5, 4, 7, 9 }, { 3, 3, 2, 2, 2, 5, 7 }, { 1, 1, -1, -1, -1, 4, 6 }, { 1, 1, -1, -1, -1, 2, 6 }, { 1, 1, -1, -1, 1, 1, 2 }, { 1, 1, -1, -1, -1, 0, 1 }, { 1, 1, -1, -1, -1, 0, 1 }, { -1, -1, -1, -1, -1, 0, 1 }, { -1, -1, -1, -1, -1, 0, 1 }, { -1, -1, -1, -1, -1, 0, 1 }, { -1, -1, -1, -1, -1, 0, 1 }, { -1, -1, -1, -1, -1, -1, 0 }, { -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1 } };
        // Defaults for section 153; the two arrays start out equal except in slots 3 and 5.
        collapseMap = new long[] { -4071336939779805L, -72057589759737601L, -72057589759737601L, -25952211045737617L, -16390690426552192L, -31609992937950507L, -24299761041407745L, -24307294402927452L };
        sortMap = new long[] { -4071336939779805L, -72057589759737601L, -72057589759737601L, -25952211048239022L, -16390690426552192L, -31609992942488155L, -24299761041407745L, -24307294402927452L };
        // Default remap for bindFeature, indexed by the incoming code.
        mapCodes = new byte[] { 14, 11, 17, 15, 16, 50, 51, 51, 51, 51, 1, 2, 3, 4, 5, 6, 7, 8 };
    }

    /** A point as an {x, y} pair. */
    static int[] makePoint(int x, int y) {
        // Same as makeInsets: each call returns a new two-element array.
        return new int[] { x, y };
    }

    /** Whether two {x, y} points are the same point. */
    static boolean pointsEqual(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }
}
