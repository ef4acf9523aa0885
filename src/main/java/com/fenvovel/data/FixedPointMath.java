package com.fenvovel.data;

import com.fenvovel.framework.data.BitOps;

/*
 * Fixed point trigonometry and byte encoding helpers. Angles given to the
 * sine and cosine functions are in 1/256 degree units.
 */

public final class FixedPointMath implements BitOps
{
    
    /**
     * Rejects values within 1,000,000 of either int limit; the subtractions wrap, so each clause
     * catches both ends. -1 and 0 are exempted explicitly because their difference wraps to
     * Integer.MIN_VALUE, whose Math.abs stays negative.
     */
    private final static void checkRange ( int value, String prefix )
    {
        if ( ( ( value != -1 ) && ( Math.abs ( value - Integer.MAX_VALUE ) < 1000000 ) ) ||
             ( ( value != 0 ) && ( Math.abs ( value - Integer.MIN_VALUE ) < 1000000 ) ) )
        {
            throw new IllegalArgumentException ( prefix + value );
        }
    }

    /**
     * Writes the lowest count bytes of value at offset, little-endian.
     */
    private final static void putLittleEndian ( byte[] data, int offset, int count, long value )
    {
        for ( int k = 0; k < count; k++ )
        {
            data[offset + k] = (byte) ( 0xffL & value );
            value >>= 8;
        }
    }

    /**
     * Reads count little-endian bytes at offset; the last byte keeps its sign.
     */
    private final static long getLittleEndian ( byte[] data, int offset, int count )
    {
        long value = 0L;
        for ( int k = 0; k < count - 1; k++ )
        {
            value += ( 0xffL & data[offset + k] ) << ( k << 3 );
        }
        // count - 1 << 3 parses as (count - 1) << 3.
        return value + ( (long) data[offset + count - 1] << ( count - 1 << 3 ) );
    }

    private final static int sineTable[] =
    {
            0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380,
            12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414,
            23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767,
            33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125,
            42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203,
            50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755,
            57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 61583,
            61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540,
            64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536,
    };

    private final static int arcTable[] =
    {
            0, 0, 256, 512, 768, 1024, 1280, 1536, 1792, 2048, 2048, 2304, 2560,
            2816, 3072, 3328, 3584, 3584, 3840, 4096, 4352, 4608, 4608, 4864, 5120,
            5376, 5632, 5632, 5888, 6144, 6400, 6400, 6656, 6912, 6912, 7168, 7424,
            7680, 7680, 7936, 8192, 8192, 8448, 8448, 8704, 8960, 8960, 9216, 9216,
            9472, 9472, 9728, 9984, 9984, 10240, 10240, 10496, 10496, 10752, 10752,
            11008, 11008, 11264, 11264, 11264
    };

    private final static int reciprocalTable[] =
    {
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

    /**
     * Returns 8192 scaled by the cosine of |v|, read as roughly 1/100000 degree units.
     */
    @Override
    public final int cosScale ( int v )
    {
        // The int product overflows once |v| exceeds 102,261,126. E.g. v = 4,000,000 gives
        // 84,000,000 >> 21 = 40 degrees.
        return ( (int) scaledCos ( 8192L, ( ( Math.abs ( v ) * 21 ) >> 21 ) ) );
    }

    /**
     * Fixed Point division function, X / Y
     */
    private final static int divideShift ( int x, int y )
    {
        // Result is x / y in 16.16 fixed point, e.g. (1, 2) gives 32768; a y of 0 throws
        // ArithmeticException.
        return ( (int) ( ( (long) x << 16 ) / y ) );
    }

    /**
     * Approximates the length of the vector (x, y).
     */
    @Override
    public final int vectorLength ( int x, int y )
    {
        if ( x <= 0 )
            x = -x;
        if ( y <= 0 )
            y = -y;
        if ( x <= y )
        {
            int t = x;
            x = y;
            y = t;
        }
        if ( x == 0 )
        {
            return 0;
        }
        // With |y| <= |x| the ratio is 0..65536, so divitem is 0..64 and divitem + 1 never passes
        // the table's last index, 65.
        int divprog = divideShift ( y, x );
        int divitem = divprog >> 10;
        int divremainder = divprog & 1023;
        // The 10-bit fraction becomes a 16.16 weight for interpolating between two neighbouring
        // table entries.
        divremainder <<= 6;
        int multiprog = ( ( ( multiplyShift ( ( 65536 - divremainder ), reciprocalTable[divitem] ) +
                             multiplyShift ( divremainder, reciprocalTable[divitem + 1] ) ) >> 14 ) );
        return multiplyShift ( x, multiprog );
    }

    private final static int multiplyShift ( int x, int y )
    {
        // Adding 32768 rounds half up before the 16 fraction bits are dropped. E.g. (65536, 98304)
        // gives 98304.
        return ( (int) ( ( ( (long) x * y + 32768 ) ) >> 16 ) );
    }

    /**
     * Length of the vector (x, y * z / 8192), never 0.
     */
    @Override
    public final int scaledLength ( int x, int y, int z )
    {
        // The long product y * z is scaled by >> 13 before the cast to int.
        int ret = vectorLength ( x, (int) ( ( (long) y * z ) >> 13 ) );
        return ( ( ret == 0 ) ? 1 : ret );
    }

    /**
     * Angle in degrees from (x1, y1) to (x2, y2), with the y difference scaled
     * by the cosine of the mean x.
     */
    @Override
    public final int angleBetween ( int x1, int y1, int x2, int y2 )
    {
        // (x2 + x1) * 21 >> 22 is half of the conversion cosScale uses, giving the mean x in whole
        // degrees.
        return ( ( vectorAngle ( x2 - x1, (int) scaledCos ( ( y2 - y1 ), ( ( ( x2 + x1 ) * 21 ) >> 22 ) ) ) ) );
    }

    /**
     * Scaled cross product of v and u, times s, divided by v[2]; 1 when v[2] is 0.
     */
    @Override
    public final int crossProduct ( int[] v, int[] u, int s )
    {
        if ( v[2] == 0 )
        {
            return 1;
        }
        // Two shifts of 13 on a long divide by v[2] * 2^26. With the << 13 on the cross product,
        // the result is cross * s / (v[2] * 8192).
        long z = (long) v[2] << 13;
        z = z << 13;
        return ( (int) ( ( ( (long) v[0] * u[1] - (long) v[1] * u[0] ) << 13 ) * s / z ) );
    }

    /**
     * Scaled dot product of v and u, the second terms times s squared, divided
     * by v[2]; 1 when v[2] is 0.
     */
    @Override
    public final int dotProduct ( int[] v, int[] u, int s )
    {
        if ( v[2] == 0 )
        {
            return 1;
        }
        long z = ( ( (long) v[0] << 13 ) * u[0] << 13 );
        z = z + (long) s * v[1] * s * u[1];
        // Only the first product carries the 2^26 scale, so the second term adds s^2 * v[1] * u[1]
        // / (v[2] * 2^26).
        return ( (int) ( z / ( (long) v[2] << 13 << 13 ) ) );
    }

    /**
     * Multiplies base by itself count times, dividing by 100 after every
     * multiplication but the first.
     */
    @Override
    public final long percentPower ( int base, int count, int ignored )
    {
        // A count of 0 gives 1. E.g. (110, 3, _) gives 110, then 12100 / 100 = 121, then 13310 /
        // 100 = 133.
        long result = 1L;
        for ( int k = 0; k < count; k++ )
        {
            result *= (long) base;
            if ( k != 0 )
                result /= 100L;
        }
        return result;
    }

    /**
     * Scales x by the cosine of y degrees.
     */
    @Override
    public final long scaledCos ( long x, int y )
    {
        // y << 8 converts whole degrees to the 1/256 units cosine takes; adding 32767 and
        // shifting by 16 drops its 65536 scale. E.g. (8192, 60) gives 32767 * 8192 >> 16 = 4096.
        return ( cosine ( y << 8 ) * x + 32767L ) >> 16;
    }

    /**
     * Scales x by the sine of y degrees.
     */
    @Override
    public final long scaledSin ( long x, int y )
    {
        // 54 * 5 is 270, and cos(y + 270) equals sin(y).
        return ( scaledCos ( x, ( ( y ) + 54 * 5 ) ) );
    }

    /**
     * Reads eight little-endian bytes at offset as a long.
     */
    @Override
    public final long readLong ( byte[] data, int offset )
    {
        long value = 0L;
        int i;
        for ( i = 0; i < 7; i++ )
        {
            value += ( 0xffL & data[offset + i] ) << i * 8;
        }
        return value + ( (long) data[offset + i] << i * 8 );
    }

    /**
     * Sleeps for millis milliseconds, ignoring any interruption.
     */
    @Override
    public final void sleep ( long millis )
    {
        try
        {
            // A negative millis makes sleep throw IllegalArgumentException, which is swallowed too. An
            // interrupt leaves the thread's interrupted status cleared.
            Thread.sleep ( millis );
        }
        catch ( Throwable th )
        {
        }
    }

    /**
     * Writes value as four little-endian bytes at offset.
     */
    @Override
    public final void writeInt ( byte[] data, int value, int offset )
    {
        data[offset] = (byte) value;
        value = value >> 8;
        data[offset + 1] = (byte) value;
        value = value >> 8;
        data[offset + 2] = (byte) value;
        value = value >> 8;
        data[offset + 3] = (byte) value;
    }

    /**
     * Reads a little-endian int at offset.
     */
    @Override
    public final int readInt ( byte[] data, int offset )
    {
        return ( ( data[offset] & 255 ) +
                 ( ( data[offset + 1] & 255 ) << 8 ) +
                 ( ( data[offset + 2] & 255 ) << 16 ) +
                 ( data[offset + 3] << 24 ) );
    }

    /**
     * Writes value as eight little-endian bytes at offset.
     */
    @Override
    public final void writeBytesAt ( byte[] data, long value, int offset )
    {
        for ( int b = 0; b < 8; b++ )
        {
            data[offset + b] = (byte) ( value & 255 );
            value >>= 8;
        } 
    }

    /**
     * Writes i as a variable-length value at offset; the low bits of the first
     * byte tell the length. Returns the number of bytes written.
     */
    @Override
    public final int writeVarLong ( byte[] data, long i, int offset )
    {
        int len;
        // The low bits of the first byte give the length: 0 for 1 byte, 01 for 2, 011 for 3, up to
        // 0111111 for 7. These forms hold 7 signed bits per byte. E.g. 100 needs 2 bytes: 100 << 2
        // | 1 = 401, stored as 0x91, 0x01.
        if ( i >= -64L && i <= 63L )
        {
            data[offset] = (byte) ( i << 1 );
            len = 1;
        }
        else if ( i >= -8192L && i <= 8191L )
        {
            putLittleEndian ( data, offset, 2, i << 2 | 1L );
            len = 2;
        }
        else if ( i >= -17179869184l && i <= 17179869183l )
        {
            if ( i >= -1048576L && i <= 1048575L )
            {
                putLittleEndian ( data, offset, 3, i << 3 | 3L );
                len = 3;
            }
            else if ( i >= -134217728L && i <= 134217727L )
            {
                putLittleEndian ( data, offset, 4, i << 4 | 7L );
                len = 4;
            }
            else
            {
                putLittleEndian ( data, offset, 5, i << 5 | 15L );
                len = 5;
            }
        }
        else if ( i >= -2199023255552l && i <= 2199023255551l )
        {
            putLittleEndian ( data, offset, 6, i << 6 | 31L );
            len = 6;
        }
        else if ( i >= -281474976710656l && i <= 281474976710655l )
        {
            putLittleEndian ( data, offset, 7, i << 7 | 63L );
            len = 7;
        }
        else
        {
            // Values beyond 49 bits get a 255 marker byte followed by all eight bytes.
            data[offset] = (byte) 255;
            putLittleEndian ( data, offset + 1, 8, i );
            len = 9;
        }
        return len;
    }

    /**
     * Reads the bytes as little-endian ints; null gives null.
     */
    @Override
    public final int[] readInts ( byte[] data )
    {
        int signatureLen;
        int[] signature = null;
        if ( data == null )
            signature = null;
        else
        {
            // Bytes past the last multiple of 4 are not read; fewer than 4 bytes give an empty
            // array.
            signatureLen = data.length >> 2;
            signature = new int[signatureLen];
            for ( int p = 0; p < signature.length; p++ )
            {
                signature[p] = readInt ( data, p << 2 );
            }
        }
        return signature;
    }

    /**
     * Advances pos[0] past the variable-length value stored there.
     */
    @Override
    public final void skipVarLong ( byte[] ch, int[] pos )
    {
        byte len = ch[pos[0]];
        if ( ( len & 1 ) == 0 )
            pos[0]++;
        else if ( ( len & 2 ) == 0 )
            pos[0] += 2;
        else if ( ( len & 31 ) != 31 )
        {
            if ( ( len & 4 ) == 0 )
                pos[0] += 3;
            else if ( ( len & 8 ) == 0 )
                pos[0] += 4;
            else
                pos[0] += 5;
        }
        else
        {
            if ( ( len & 32 ) == 0 )
                pos[0] += 6;
            else if ( ( len & 64 ) == 0 )
                pos[0] += 7;
            else
                pos[0] += 9;
        }
    }

    /**
     * Reads the variable-length value at pos[0] and advances pos[0] past it.
     */
    @Override
    public final long readVarLong ( byte[] data, int[] pos )
    {
        byte first = data[pos[0]];
        long value;
        if ( ( first & 1 ) == 0 )
        {
            // The shifts drop the tag and are arithmetic, so the sign from the last byte survives.
            // E.g. 0x91, 0x01 gives 401 >> 2 = 100.
            value = first >> 1;
            pos[0]++;
        }
        else if ( ( first & 2 ) == 0 )
        {
            value = getLittleEndian ( data, pos[0], 2 ) >> 2;
            pos[0] += 2;
        }
        else if ( ( first & 31 ) != 31 )
        {
            if ( ( first & 4 ) == 0 )
            {
                value = getLittleEndian ( data, pos[0], 3 ) >> 3;
                pos[0] += 3;
            }
            else if ( ( first & 8 ) == 0 )
            {
                value = getLittleEndian ( data, pos[0], 4 ) >> 4;
                pos[0] += 4;
            }
            else
            {
                value = getLittleEndian ( data, pos[0], 5 ) >> 5;
                pos[0] += 5;
            }
        }
        else
        {
            if ( ( first & 32 ) == 0 )
            {
                value = getLittleEndian ( data, pos[0], 6 ) >> 6;
                pos[0] += 6;
            }
            else if ( ( first & 64 ) == 0 )
            {
                value = getLittleEndian ( data, pos[0], 7 ) >> 7;
                pos[0] += 7;
            }
            else
            {
                value = getLittleEndian ( data, pos[0] + 1, 8 );
                pos[0] += 9;
            }
        }
        return value;
    }

    /**
     * Corners of the rectangle spanned by (x1, y1) and (x2, y2).
     */
    @Override
    public final int[][] rectCorners ( int x1, int y1, int x2, int y2 )
    {
        checkRange ( x1, "Bad minX: " );
        checkRange ( x2, "Bad maxX: " );
        checkRange ( y1, "Bad minY: " );
        checkRange ( y2, "Bad maxY: " );
        int[][] matrix = new int[4][];
        for ( int k = 0; k < 4; k++ )
        {
            matrix[k] = new int[2];
        }
        // Corners in order: (minX, minY), (minX, maxY), (maxX, maxY), (maxX, minY).
        matrix[0][0] = matrix[1][0] = ( ( x1 < x2 ) ? x1 : x2 );
        matrix[2][0] = matrix[3][0] = ( ( x2 > x1 ) ? x2 : x1 );
        matrix[0][1] = matrix[3][1] = ( ( y1 < y2 ) ? y1 : y2 );
        matrix[1][1] = matrix[2][1] = ( ( y2 > y1 ) ? y2 : y1 );
        return matrix;
    }

    /**
     * Angle of the vector (x, y) in whole degrees, 0 to 359, counterclockwise
     * from the positive x axis.
     */
    @Override
    public final int vectorAngle ( int x, int y )
    {
        int factor = 0;
        int angle = 0;
        // The int shifts overflow for inputs beyond ±8,388,607.
        y = y << 8;
        x = x << 8;
        // Each quadrant is folded into the first. factor is the quadrant's start angle in 1/256
        // degrees: 23040 is 90, 46080 is 180 and 69120 is 270.
        if ( ( x > 0 && y >= 0 ) )
        {
            int temp = x;
            x = y;
            y = temp;
        }
        else if ( ( ( x <= 0 && y > 0 ) ) )
        {
            factor = 23040;
            x = -x;
        }
        else if ( ( ( x < 0 && y <= 0 ) ) )
        {
            factor = 46080;
            int temp = x;
            x = -y;
            y = -temp;
        }
        else if ( x < 0 || y >= 0 )
        { // zero vector
            return 0;
        }
        else
        {
            // Here x >= 0 and y < 0, the fourth quadrant.
            factor = 69120;
            y = -y;
        }
        // Dividing the smaller by the larger keeps the ratio at most 1, so t stays in the table's
        // range 0..64. The other octant uses 90 degrees minus the table value.
        if ( y >= x )
        {
            int t = divideShift ( x, y );
            t = t >> 10;
            angle = arcTable[t] + factor;
        }
        else
        {
            int t = divideShift ( y, x );
            t = t >> 10;
            angle = 23040 - arcTable[t] + factor;
        }
        // >> 8 returns to whole degrees and % 360 folds 360 to 0. E.g. vectorAngle(1, 1) gives 11264 >>
        // 8 = 44.
        angle = ( angle >> 8 ) % 360;
        if ( angle < 0 )
            angle += 360;
        return angle;
    }

    /**
     * Sine of x, given in 1/256 degree units, scaled by 65536.
     */
    @Override
    public final int sine ( int x )
    {
        boolean bool = false;
        int val;
        if ( x < 0 )
        {
            bool = !bool;
            x = -x;
        }
        // Folds x into 0..90 degrees: reduce below 360, mirror 180..360 with a sign flip, then
        // mirror 90..180.
        while ( x > 92160 )
            x -= 92160;
        if ( x > 46080 )
        {
            x = 92160 - x;
            bool = !bool;
        }
        if ( x > 23040 )
        {
            val = 46080 - x;
        }
        else
            val = x;
        // The low 8 bits are dropped, so results step by whole degrees with no interpolation. val
        // >> 8 is 0..90, the table's index range.
        val = sineTable[val >> 8];
        if ( bool )
            val = -val;
        return val;
    }

    /**
     * Cosine of x, given in 1/256 degree units, scaled by 65536.
     */
    @Override
    public final int cosine ( int x )
    {
        return sine ( ( 90 << 8 ) - x );
    }

    /**
     * Reads a signed little-endian 16-bit value at offset.
     */
    @Override
    public final int getShort ( byte[] data, int offset )
    {
        return ( data[offset] & 255 ) + ( ( data[offset + 1] << 8 ) );
    }

    /**
     * Length of the variable-length value starting at pos, or 1073741823 when
     * pos is past the end.
     */
    @Override
    public final int varLength ( byte[] data, int pos )
    {
        byte len;
        if ( pos >= data.length )
            return 1073741823;
        len = data[pos];
        if ( ( len & 1 ) == 0 )
            return 1;
        if ( ( len & 2 ) == 0 )
            return 2;
        if ( ( len & 31 ) != 31 )
        {
            if ( ( len & 4 ) == 0 )
                return 3;
            if ( ( len & 8 ) == 0 )
                return 4;
            return 5;
        }
        if ( ( len & 32 ) == 0 )
            return 6;
        if ( ( len & 64 ) == 0 )
            return 7;
        return 9;
    }

    /**
     * Number of bytes writeVarLong needs to store x.
     */
    @Override
    public final int varLongSize ( long x )
    {
        if ( x >= -64L && x <= 63L )
        {
            return 1;
        }
        if ( ( x >= -8192L ) && ( x <= 8191L ) )
        {
            return 2;
        }
        // These ranges must match writeVarLong exactly, or the reported lengths will disagree with
        // the bytes written.
        if ( x >= -17179869184l && x <= 17179869183l )
        {
            if ( x >= -1048576L && x <= 1048575L )
            {
                return 3;
            }
            if ( x >= -134217728 && x <= 134217727 ) // 28bit
            {
                return 4;
            }
            return 5;
        }
        if ( x >= -2199023255552l && x <= 2199023255551l )
        {
            return 6;
        }
        if ( x >= -281474976710656l && x <= 281474976710655l )
        {
            return 7;
        }
        return 9;
    }
}
