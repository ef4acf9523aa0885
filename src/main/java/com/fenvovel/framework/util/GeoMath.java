/*
 * Integer-only geometry helpers: sine scaling in 16.16 fixed point, an approximate hypotenuse,
 * bearings from coordinate pairs, segment intersection, bounding boxes and little-endian byte
 * reads. Angles are kept in degrees with 8 fractional bits, so 23040 is 90 degrees and 92160 is
 * 360. The sine and angle lookups read small tables instead of calling Math, and the hypotenuse
 * interpolates between entries of a third table. The bounds methods pass every extreme through
 * checkRange, which throws IllegalArgumentException for values near the int limits. All methods
 * are static and share only the constant tables.
 */
package com.fenvovel.framework.util;

import com.fenvovel.app.android.fido.FenvoVel;

public final class GeoMath {
    /**
     * FIXED_POINT_HALF is added before a 16-bit shift so that products round to nearest instead of
     * truncating.
     */
    private static final int FIXED_POINT_SHIFT = 16;
    private static final int FIXED_POINT_ONE = 65536;
    private static final int FIXED_POINT_HALF = 32768;
    /**
     * Drops the 8 fractional angle bits to index SINE_TABLE by whole degrees, and shifts
     * whole-degree input up to that scale.
     */
    private static final int SINE_COSINE_INDEX_SHIFT = 8;

    /**
     * Read only at indices 0 to 90, because scaleBySine folds every angle to at most 23040 before
     * shifting.
     */
    private static final int[] SINE_TABLE = new int[]{
        0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625,
        14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606,
        26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647,
        37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340,
        47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331,
        54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326,
        60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103,
        64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526,
        65536
    };

    /**
     * Indexed by ratio >> 10 for a 16.16 ratio in [0, 65536], so indices 0 to 64; each entry is an
     * offset in the 8-fractional-bit degree scale.
     */
    private static final int[] ANGLE_STEP_TABLE = new int[]{
        0, 0, 256, 512, 768, 1024, 1280, 1536, 1792, 2048, 2048, 2304, 2560, 2816,
        3072, 3328, 3584, 3584, 3840, 4096, 4352, 4608, 4608, 4864, 5120, 5376, 5632,
        5632, 5888, 6144, 6400, 6400, 6656, 6912, 6912, 7168, 7424, 7680, 7680, 7936,
        8192, 8192, 8448, 8448, 8704, 8960, 8960, 9216, 9216, 9472, 9472, 9728, 9984,
        9984, 10240, 10240, 10496, 10496, 10752, 10752, 11008, 11008, 11264, 11264,
        11264
    };

    /**
     * approximateHypot reads index ratio >> 10 and the next one, so a ratio of exactly 65536 reads
     * entries 64 and 65.
     */
    private static final int[] LOG_TABLE = new int[]{
        1073741824, 1073872888, 1074265984, 1074920825, 1075836932, 1077013639,
        1078450093, 1080145258, 1082097918, 1084306681, 1086769986, 1089486107,
        1092453157, 1095669100, 1099131748, 1102838780, 1106787739, 1110976045,
        1115401003, 1120059807, 1124949552, 1130067241, 1135409791, 1140974043,
        1146756771, 1152754686, 1158964447, 1165382668, 1172005924, 1178830760,
        1185853694, 1193071229, 1200479854, 1208076055, 1215856315, 1223817123,
        1231954981, 1240266402, 1248747921, 1257396097, 1266207514, 1275178788,
        1284306569, 1293587545, 1303018442, 1312596028, 1322317116, 1332178565,
        1342177280, 1352310217, 1362574382, 1372966831, 1383484673, 1394125071,
        1404885240, 1415762448, 1426754019, 1437857331, 1449069814, 1460388955,
        1471812291, 1483337417, 1494961978, 1506683672, 1518500250, 1518500250
    };

    public static int sineScaled(final int millRadians) {
        // Example: input 0 gives degree argument 0, which scaleBySine turns into index 90, so the
        // result is (65536 * 8192 + 32767) >> 16 = 8192.
        return (int) (scaleBySine(8192L, (Math.abs(millRadians) * 21) >> 21));
    }

    public static int hypot(int phi0, int phi1) {
        return approximateHypot(phi0, phi1);
    }

    public static int hypotScaled(int start, final int length, final int indicator) {
        // The product is formed in long and shifted right by 13, so indicator 8192 means 1. For
        // example, length 100 and indicator 4096 give a second leg of 50.
        final int displacement = approximateHypot(start, (int) (((long) length * indicator) >> 13));
        // A zero distance becomes 1, for example when both legs are 0, so this never returns 0.
        return (displacement == 0) ? 1 : displacement;
    }

    public static int computeBearing(int x0, int y0, int x1, int y1) {
        // (x1 + x0) * 21 >> 22 rescales the summed x values into a whole-degree argument; the y
        // difference is then scaled by the table value for that angle.
        final int opponent = (int) scaleBySine((long) (y1 - y0), (x1 + x0) * 21 >> 22);

        // Both legs are shifted up 8 bits so angleOf's ratio keeps precision, and then the 8
        // fractional bits are dropped. Because % 360 can leave a negative value, it is folded on
        // the next line.
        final int heading = (angleOf(opponent << 8, (x1 - x0) << 8) >> 8) % 360;
        return (heading < 0) ? (heading + 360) : heading;
    }

    private static int orientation(int x0, int y0, int x1, int y1, int x2, int y2, int tolerance)
    {
        // Sign of the cross product of (p1 - p0) and (p2 - p0); a magnitude below 100 yields 0, so
        // nearly collinear points count as on the line.
        int cross = (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
        if(cross >= 100)
            return 1;
        return cross <= -100 ? -1 : 0;
    }

    public static int readInt(final byte[] source, final int offset)
    {
        // Little-endian, lowest byte first. The top byte is not masked, so its sign becomes the
        // int's: bytes 0,0,0,0x80 give Integer.MIN_VALUE. It needs offset + 3 < source.length.
        return ((source[offset] & 255) + ((source[offset + 1] & 255) << 8) + ((source[offset + 2] & 255) << 16) + (source[offset + 3] << 24));
    }

    /**
     * Input is whole degrees. It is moved to the 8-fractional-bit scale, subtracted from 23040 and
     * then folded: the sign is pulled out, the angle is reduced modulo 360, angles past 180 are
     * mirrored with the sign flipped, and angles past 90 become 180 minus the angle. Example:
     * input 90 gives index 0, so the result is (0 + 32767) >> 16 = 0.
     */
    public static long scaleBySine(long divisor, final int millRadians)
    {
        // angles are handled in degrees with 8 fractional bits
        int angle = 23040 - (millRadians << SINE_COSINE_INDEX_SHIFT);
        int sign = 1;
        if(angle < 0) {
            angle = -angle;
            sign = -1;
        }
        angle %= 92160;
        if(angle > 46080) {
            angle = 92160 - angle;
            sign = -sign;
        }
        if(angle > 23040)
            angle = 46080 - angle;
        final int sine = SINE_TABLE[angle >> SINE_COSINE_INDEX_SHIFT] * sign;
        divisor *= sine;
        // Adds just under half a unit so that the arithmetic shift rounds rather than truncates.
        divisor += 32767L;
        return divisor >>= FIXED_POINT_SHIFT;
    }

    // Rejects values close to the int limits; -1 and 0 are skipped because the subtraction overflows for them.
    private static void checkRange(final int value, final String tag)
    {
        if(value != -1 && Math.abs(value - Integer.MAX_VALUE) < 1000000 || value != 0 && Math.abs(value - Integer.MIN_VALUE) < 1000000)
            throw new IllegalArgumentException(tag + value);
        else
            return;
    }

    public static void sleepBriefly(final long l)
    {
        try {
            Thread.sleep(100L);
        } catch(Throwable throwable) {
            // Restores the interrupt flag that the sleep cleared, so callers can still see it;
            // other throwables are swallowed.
            if(throwable instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
    }

    public static boolean segmentsIntersect(final int ax0, final int ay0, final int ax1, final int ay1, final int bx0, final int by0, final int bx1, final int by1)
    {
        // Cheap bounding-box rejection comes first. Each rangesDisjoint call finds one interval
        // wholly above the other, so both argument orders are tested on x and on y.
        if(rangesDisjoint(ax0, ax1, bx0, bx1) || rangesDisjoint(bx0, bx1, ax0, ax1) || rangesDisjoint(ay0, ay1, by0, by1) || rangesDisjoint(by0, by1, ay0, ay1))
            return false;
        int sideA0 = orientation(ax0, ay0, bx0, by0, bx1, by1, 100);
        int sideA1 = orientation(ax1, ay1, bx0, by0, bx1, by1, 100);
        // A positive product means both endpoints of A lie strictly on one side of B. A 0 from the
        // tolerance band never rejects, so touching segments count as intersecting.
        if(sideA0 * sideA1 > 0)
            return false;
        int sideB0 = orientation(bx0, by0, ax0, ay0, ax1, ay1, 100);
        int sideB1 = orientation(bx1, by1, ax0, ay0, ax1, ay1, 100);
        if(sideB0 * sideB1 > 0)
            return false;
        return true;
    }

    /**
     * Each long packs x in its high 32 bits and y in its low 32 bits. With pointCount 0 the
     * sentinels remain, and checkRange throws on Integer.MAX_VALUE.
     */
    public static long[] boundingBox(final long[] points, final int pointCount)
    {
        int minX = 0x7fffffff;
        int maxX = Integer.MIN_VALUE;
        int minY = 0x7fffffff;
        int maxY = Integer.MIN_VALUE;
        for(int index = 0; index < pointCount; index++)
        {
            int coordinate = (int)(points[index] >> 32);
            if(coordinate < minX)
                minX = coordinate;
            if(coordinate > maxX)
                maxX = coordinate;
            // The mask keeps the low word, and the int cast restores its sign.
            coordinate = (int)(points[index] & 0xffffffffL);
            if(coordinate < minY)
                minY = coordinate;
            if(coordinate > maxY)
                maxY = coordinate;
        }

        checkRange(minX, "Bad minX: ");
        checkRange(maxX, "Bad maxX: ");
        checkRange(minY, "Bad minY: ");
        checkRange(maxY, "Bad maxY: ");
        // Returns the minimum corner, then the maximum corner, each packed by packLongs.
        return (new long[] {
            FenvoVel.OrientationChangeCallback.packLongs(minX, minY), FenvoVel.OrientationChangeCallback.packLongs(maxX, maxY)
        });
    }

    /**
     * Reads pointCount interleaved x,y pairs, so it needs 2 * pointCount entries. The range checks
     * happen inside rectCorners, so pointCount 0 throws there.
     */
    public static int[][] boundsCorners(final int[] orthogonal, final int pointCount)
    {
        int minX = 0x7fffffff;
        int maxX = Integer.MIN_VALUE;
        int minY = 0x7fffffff;
        int maxY = Integer.MIN_VALUE;
        int offset = 0;
        for(int i = 0; i < pointCount; i++)
        {
            int numberOrthogonal;
            numberOrthogonal = orthogonal[offset++];
            if(numberOrthogonal < minX)
                minX = numberOrthogonal;
            if(numberOrthogonal > maxX)
                maxX = numberOrthogonal;
            numberOrthogonal = orthogonal[offset++];
            if(numberOrthogonal < minY)
                minY = numberOrthogonal;
            if(numberOrthogonal > maxY)
                maxY = numberOrthogonal;
        }

        return rectCorners(minX, minY, maxX, maxY);
    }

    public static int readShort(final byte[] garbage, final int offset)
    {
        // Signed two-byte little-endian value: bytes 0xFF,0xFF give 255 + (-256) = -1.
        return ((garbage[offset] & 255) + (garbage[offset + 1] << 8));
    }

    /**
     * Puts the larger magnitude in a and forms the ratio b/a in [0, 65536]. LOG_TABLE is then
     * interpolated linearly, using the low 10 bits widened to 16 as the weight; the result is
     * shifted right 14 and multiplied by a. Example: b = 0 gives weight 0 and entry 1073741824 >>
     * 14 = 65536, so the result is a.
     */
    public static final int approximateHypot(int a, int b)
    {
        if(a <= 0)
            a = -a;
        if(b <= 0)
            b = -b;
        if(a <= b)
        {
            int tmp = b;
            b = a;
            a = tmp;
        }
        // Both inputs are 0; returning here avoids division by zero in divideFixed.
        if(a == 0)
            return 0;
        int result = divideFixed(b, a);
        int resultLogHigh = result >> 10;
        int resultLogLow = (result & 0x3ff) << 6;
        int resultLogScaled = multiplyShift16(FIXED_POINT_ONE - resultLogLow, LOG_TABLE[resultLogHigh]) + multiplyShift16(resultLogLow, LOG_TABLE[resultLogHigh + 1]);
        return multiplyShift16(a, resultLogScaled >> (FIXED_POINT_SHIFT - 2));
    }

    private static int multiplyShift16(final int a, final int b)
    {
        long la = a;
        long lb = b;
        // The long product cannot overflow, and adding half a unit rounds to nearest before the
        // 16-bit shift.
        final long product = (la * lb) + FIXED_POINT_HALF;
        return (int)(product >> FIXED_POINT_SHIFT);
    }

    private static int divideFixed(final int a, final int b)
    {
        long la = a;
        long lb = b;
        // a/b with 16 fractional bits; shifting in long keeps a from overflowing, and b must not
        // be 0.
        return (int)((la << FIXED_POINT_SHIFT) / lb);
    }

    /**
     * Rotates (x, y) into the first quadrant by quarter turns, adding 23040 per turn. If the x-leg
     * is at least the y-leg, the offset for y/x is added; otherwise 23040 minus the offset for x/y
     * is added. The origin returns 0, and results lie in [0, 92160).
     */
    private static int angleOf(int y, int x)
    {
        int angle = 0;
        final int absX;
        final int absY;
        if(x > 0 && y >= 0)
        {
            absX = x;
            absY = y;
        } else
        if(x <= 0 && y > 0)
        {
            absX = y;
            absY = -x;
            angle = 23040;
        } else
        if(x < 0 && y <= 0)
        {
            absX = -x;
            absY = -y;
            angle = 46080;
        } else
        if(x >= 0 && y < 0)
        {
            absX = -y;
            absY = x;
            angle = 69120;
        } else
        {
            return angle;
        }
        if(absX >= absY)
        {
            final int ratio = divideFixed(absY, absX);
            angle += ANGLE_STEP_TABLE[ratio >> 10];
        } else
        {
            final int ratio = divideFixed(absX, absY);
            angle += 23040 - ANGLE_STEP_TABLE[ratio >> 10];
        }
        return angle;
    }

    public static int normalizedBearing(final int x0, final int y0, final int x1, final int y1)
    {
        // The x difference goes in as angleOf's y and the y difference as its x, and the
        // whole-degree result is negated. Since % 360 bounds it above -360, the loop adds 360 at
        // most once.
        int bearing = -(angleOf((x1 - x0) << 8, (y1 - y0) << 8) >> 8) % 360;
        for(; bearing < 0; bearing += 360);
        return bearing;
    }

    /**
     * Corners run (low x, low y), (low x, high y), (high x, high y), (high x, low y). Taking min
     * and max again keeps swapped arguments valid. checkRange throws before any array is built.
     */
    public static int[][] rectCorners(final int minX, final int minY, final int maxX, final int maxY)
    {
        checkRange(minX, "Bad minX: ");
        checkRange(maxX, "Bad maxX: ");
        checkRange(minY, "Bad minY: ");
        checkRange(maxY, "Bad maxY: ");
        final int[][] rectCorners = new int[4][];
        for(int i = 0; i < 4; i++)
            rectCorners[i] = new int[2];

        rectCorners[0][0] = rectCorners[1][0] = Math.min(minX, maxX);
        rectCorners[2][0] = rectCorners[3][0] = Math.max(maxX, minX);
        rectCorners[0][1] = rectCorners[3][1] = Math.min(minY, maxY);
        rectCorners[1][1] = rectCorners[2][1] = Math.max(maxY, minY);
        return rectCorners;
    }

    private static boolean rangesDisjoint(final int interval1A, final int interval1B, final int interval2A, final int interval2B)
    {
        // low is the smaller end of the first interval and high is the larger end of the second,
        // so endpoints may come in either order.
        final int low = interval1A >= interval1B ? interval1B : interval1A;
        final int high = interval2A <= interval2B ? interval2B : interval2A;
        return low > high;
    }


    // The names below are the ones the callers use for hypot, hypotScaled and sineScaled.

    public static int distance(final int dx, final int dy) {
        return hypot(dx, dy);
    }

    /**
     * scale is hypotScaled's indicator, where 8192 means 1.
     */
    public static int distance(final int dx, final int dy, final int scale) {
        return hypotScaled(dx, dy, scale);
    }

    public static int scaleAt(final int coordinate) {
        // Forwards the value unchanged as sineScaled's input.
        return sineScaled(coordinate);
    }
}
