/*
 * Declares integer math and byte-array coding helpers. The math side covers fixed-point sine and
 * cosine, vector lengths, angles, dot and cross products, and rectangle corners. The coding side
 * reads and writes ints, shorts, longs and variable-length longs at byte offsets in an array.
 * Callers obtain an implementation through DataFactory.getBitOps, and GpsData.setFix and
 * readTimestamp take one as an argument.
 */
package com.fenvovel.framework.data;

/**
 * Utility interface for bitwise operations and binary data encoding helpers.
 */
public interface BitOps {

    int cosScale(final int value);

    int vectorLength(final int first, final int second);

    int sine(final int value);

    long readLong(final byte[] data, final int offset);

    int writeVarLong(final byte[] data, final long position, final int offset);

    void sleep(final long value);

    int scaledLength(int a, int b, int c);

    int crossProduct(final int[] out, final int[] in, final int len);

    int angleBetween(int a, int b, int c, int d);

    long scaledSin(final long value, final int bits);

    long scaledCos(final long value, final int bits);

    long percentPower(final int hi, final int lo, final int len);

    int dotProduct(int[] in, int[] out, int len);

    int varLongSize(long value);

    long readVarLong(byte[] in, int[] out);

    void writeBytesAt(byte[] dest, long value, final int off);

    void writeInt(byte[] dest, int value, final int off);

    void skipVarLong(byte[] dest, int[] in);

    int[] readInts(byte[] data);

    int getShort(byte[] data, final int off);

    int[][] rectCorners(int x1, int y1, int x2, int y2);

    int readInt(byte[] data, final int off);

    int vectorAngle(final int value, final int bits);

    int cosine(int val);

    int varLength(byte[] data, final int off);
}
