package com.fenvovel.framework.data;

/**
 * Utility interface for bitwise operations and binary data encoding helpers.
 */
public interface BitOps {

    /**
     * Obtained from DataFactory.getBitOps and passed as an argument to GpsData.readTimestamp,
     * GpsData.setFix and GpsProvider.createFix.
     */
    int nextPow2(final int value);

    int mix(final int first, final int second);

    int reverseBits(final int value);

    long readLong(final byte[] data, final int offset);

    int readIntAt(final byte[] data, final long position, final int offset);

    void writeLong(final long value);

    int mix3(int a, int b, int c);

    int combine(final int[] out, final int[] in, final int len);

    int mix4(int a, int b, int c, int d);

    long shiftRight(final long value, final int bits);

    long shiftLong(final long value, final int bits);

    long packLong(final int hi, final int lo, final int len);

    int combineInto(int[] in, int[] out, int len);

    int hashLong(long value);

    long readLongs(byte[] in, int[] out);

    void writeBytesAt(byte[] dest, long value, final int off);

    void writeBytes(byte[] dest, int value, final int off);

    void writeInts(byte[] dest, int[] in);

    int[] readInts(byte[] data);

    int checksum(byte[] data, final int off);

    int[][] matrix(int s1, int s2, int s3, int s4);

    int readInt(byte[] data, final int off);

    int rotate(final int value, final int bits);

    int countBits(int val);

    int crc(byte[] data, final int off);

    // The names below are the ones the callers use for the methods above.

    /**
     * Signed little-endian 16 bits (checksum).
     */
    default int getShort(final byte[] data, final int off) {
        return checksum(data, off);
    }

    /**
     * value * cos(degrees) (shiftLong).
     */
    default long scaledCos(final long value, final int degrees) {
        return shiftLong(value, degrees);
    }

    /**
     * value * sin(degrees) (shiftRight).
     */
    default long scaledSin(final long value, final int degrees) {
        return shiftRight(value, degrees);
    }
}
