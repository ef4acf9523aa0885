/*
 * Packs a byte stream into 33-byte frames of 32 data bytes followed by one control byte. writeData
 * streams data across frame boundaries, finish pads and closes the last frame, writeBlocks emits
 * whole standalone frames, and writeTrailer writes the end frame. DsrRecordingStream calls them in
 * that order on the same output. frameFill carries over between writeData calls, so finish must
 * run before writeBlocks.
 */
package com.fenvovel.module.audio.dsr;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs data into frames of 32 data bytes followed by one control byte.
 */
public final class FrameEncoder {

    private static int frameSize = 32;
    private static int frameEnd = 31;
    /**
     * Data bytes in the currently open frame, from 0 to 32.
     */
    private byte frameFill = 0;
    private OutputStream out;

    public FrameEncoder(OutputStream out) {
        this.out = out;
    }

    public static int readBigEndianInt(byte[] data, int offset) {
        // Returns -1 for null or fewer than 4 bytes. Otherwise it builds the value with data[0] as
        // the most significant byte, e.g. {0,0,1,2} gives 258.
        if (data == null || 4 > data.length) {
            return -1;
        }
        int result = 0;
        int shift = 3;
        byte b;
        while (shift >= 0) {
            b = data[shift];
            int byteVal = (int) b;
            // Turns a signed byte into its unsigned value: -1 becomes 127, then 255.
            if (byteVal < 0) {
                byteVal += 128;
                byteVal |= 128;
            }
            int shiftAmount = (3 - shift) << 3;
            result |= byteVal << shiftAmount;
            shift--;
        }
        return result;
    }

    private void writeBlock(byte[] data, int offset, int length) throws IOException {
        byte[] chunk = new byte[33];
        int available = offset + length;
        if (available > data.length) {
            length = data.length - offset;
        }
        System.arraycopy(data, offset, chunk, 0, length);
        // The control byte is 31 with bit 64 set, which is 95; unfilled data bytes stay zero.
        chunk[32] = (byte) frameEnd;
        chunk[32] |= (byte) 64;
        out.write(chunk);
    }

    public final void writeTrailer() throws IOException {
        byte[] trailer = new byte[33];
        // An all-zero frame with control byte 96 ends the stream.
        trailer[32] = (byte) 96;
        out.write(trailer);
    }

    public final void writeData(byte[] data, int offset, int length) throws IOException {
        if (data == null) {
            return;
        }

        if (offset + length > data.length) {
            length = data.length - offset;
        }

        boolean done = length <= 0;
        while (!done) {
            // The control byte for a full frame is written only when more data follows; otherwise
            // finish writes it. Example: with frameFill 30 and 5 new bytes, 2 bytes fill the
            // frame, then 31 is written, then 3 bytes start the next frame.
            if (frameFill == frameSize) {
                out.write(frameEnd);
                frameFill = 0;
            }

            int toWrite = frameFill + length;
            if (toWrite > frameSize) {
                toWrite = frameSize - frameFill;
            } else {
                toWrite = length;
            }

            out.write(data, offset, toWrite);
            frameFill += toWrite;
            length -= toWrite;
            offset += toWrite;

            if (length <= 0) {
                done = true;
            }
        }
    }

    public final void finish() throws IOException {
        try {
            if (frameFill != 0) {
                // Pad the open frame with zeros, then mark how many bytes it holds
                int padding = frameSize - frameFill;
                while (padding > 0) {
                    out.write(0);
                    padding--;
                }
                // Example: 20 bytes filled give 12 zero bytes and control byte 19.
                int finalByte = frameFill - 1;
                out.write(finalByte);
            }
        } finally {
            frameFill = 0;
        }
        out.flush();
    }

    public final void writeBlocks(byte[] data, int offset, int length) throws IOException {
        if (data == null) return;
        if (length < 0) return;

        int blockOffset = offset;
        int target = 0;
        if (length + offset > data.length) {
            length = data.length - offset;
        }

        int totalLength = length;
        // Always one more block than the count of whole 32-byte groups: 76 bytes give blocks of
        // 32, 32 and 12, while 64 bytes give two full blocks and one with no data.
        int numBlocks = totalLength / 32 + 1;

        int blockIdx = 0;
        if (blockIdx < numBlocks) {
            while (true) {
                boolean lastBlock = blockIdx == numBlocks - 1;
                if (!lastBlock) {
                    writeBlock(data, blockOffset, 32);
                    blockOffset += 32;
                    totalLength -= 32;
                } else {
                    writeBlock(data, blockOffset, totalLength);
                }
                blockIdx++;
                if (blockIdx >= numBlocks) {
                    break;
                }
            }
        }
    }
}
