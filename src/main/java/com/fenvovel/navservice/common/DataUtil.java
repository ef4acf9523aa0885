/*
 * Encodes signed long values into 1 to 7 or 9 little-endian bytes and decodes them back. For a
 * k-byte code, the first byte's low bits hold k-1 one bits from bit 0 followed by a zero, with the
 * value shifted above them; a first byte of 0xFF is followed by the 8 raw bytes. encodedLength
 * gives the size encode writes for the same value, so a buffer can be sized first.
 */
package com.fenvovel.navservice.common;

public class DataUtil {

    /**
     * These range bounds must match encode exactly; a k-byte form holds a signed value of 7k bits,
     * so 63 needs one byte and 100 needs two.
     */
    public static int encodedLength(long value) {
        if (value >= -64 && value <= 63) {
            return 1;
        }
        else if (value >= -8192 && value <= 8191) {
            return 2;
        }
        else if (value >= -(1L<<34) && value <= (1L<<34)-1) {
            if (value >= -(1L<<20) && value <= (1<<20)-1) {
                return 3;
            }
            else if (value >= -(1<<27) && value <= (1<<27)-1) {
                return 4;
            }
            else {
                return 5;
            }
        }
        else if (value >= -(1L<<41) && value <= (1L<<41)-1) {
            return 6;
        }
        else if (value >= -(1L<<48) && value <= (1L<<48)-1) {
            return 7;
        }
        else {
            return 9;
        }
    }

    /**
     * Writes at offset without bounds checks and returns the byte count; e.g. 100 becomes
     * (100<<2)|1 = 401, stored as 0x91, 0x01.
     */
    public static int encode(byte[] buffer, long value, int offset) {
        int bytes;

        if (value >= -64 && value <= 63) {
            buffer[offset] = (byte)(value<<1);
            bytes = 1;
        }
        else if (value >= -8192 && value <= 8191) {
            writeBytes(buffer, offset, 2, (value<<2) | 1);
            bytes = 2;
        }
        else if (value >= -(1L<<34) && value <= (1L<<34)-1) {
            if (value >= -(1L<<20) && value <= (1<<20)-1) {
                writeBytes(buffer, offset, 3, (value<<3) | 3);
                bytes = 3;
            }
            else if (value >= -(1<<27) && value <= (1<<27)-1) {
                writeBytes(buffer, offset, 4, (value<<4) | 7);
                bytes = 4;
            }
            else {
                writeBytes(buffer, offset, 5, (value<<5) | 0xF);
                bytes = 5;
            }
        }
        else if (value >= -(1L<<41) && value <= (1L<<41)-1) {
            writeBytes(buffer, offset, 6, (value<<6) | 0x1F);
            bytes = 6;
        }
        else if (value >= -(1L<<48) && value <= (1L<<48)-1) {
            writeBytes(buffer, offset, 7, (value<<7) | 0x3F);
            bytes = 7;
        }
        else {
            buffer[offset] = (byte)0xFF;
            writeBytes(buffer, offset + 1, 8, value);
            bytes = 9;
        }

        return bytes;
    }

    /**
     * Joins bytes little-endian; only the last byte is sign-extended, so the result keeps the sign
     * of the stored value.
     */
    private static long readBytes(byte[] buffer, int offset, int bytes) {
        long value = 0;

        for (int i = 0; i < bytes - 1; i++) {
            value += ((long) buffer[offset + i] & 0xFF) << (i<<3);
        }

        value += (long) buffer[offset + bytes - 1] << ((bytes - 1)<<3);

        return value;
    }

    /**
     * offset[0] gives the start and is advanced past the code. The first byte is sign-extended to
     * int, which leaves its bit tests unchanged and keeps the sign in the one-byte case. Example:
     * 0x91, 0x01 has bit 0 set and bit 1 clear, so two bytes give 401, and 401>>2 = 100.
     */
    public static long decode(byte[] buffer, int[] offset) {
        long value;
        int head = buffer[offset[0]];

        if ((head & (1<<0)) == 0) {
            value = head >> 1;
            offset[0]++;
        }
        else if ((head & (1<<1)) == 0) {
            value = readBytes(buffer, offset[0], 2) >> 2;
            offset[0] += 2;
        }
        else if ((head & (1<<5)-1) == (1<<5)-1) {
            if ((head & (1<<5)) == 0) {
                value = readBytes(buffer, offset[0], 6) >> 6;
                offset[0] += 6;
            }
            else if ((head & (1<<6)) == 0) {
                value = readBytes(buffer, offset[0], 7) >> 7;
                offset[0] += 7;
            }
            else {
                value = readBytes(buffer, offset[0] + 1, 8);
                offset[0] += 9;
            }
        }
        else {
            if ((head & (1<<2)) == 0) {
                value = readBytes(buffer, offset[0], 3) >> 3;
                offset[0] += 3;
            }
            else if ((head & (1<<3)) == 0) {
                value = readBytes(buffer, offset[0], 4) >> 4;
                offset[0] += 4;
            }
            else {
                value = readBytes(buffer, offset[0], 5) >> 5;
                offset[0] += 5;
            }
        }

        return value;
    }

    /**
     * Writes the low bytes of value first and drops any higher bits.
     */
    private static void writeBytes(byte[] buffer, int offset, int bytes, long value) {
        for (int i = 0; i < bytes; i++) {
            buffer[offset + i] = (byte)(value & 0xFF);
            value >>= 8;
        }
    }
}
