package com.fenvovel.audio.codec;

import java.util.Arrays;

public class NativeSpeexEncoder implements Encoder {

    // Loads the native Speex encoder
    static {
        // Runs when the class is initialized. If the library cannot be loaded, the class cannot be
        // used at all.
        System.loadLibrary("SpeexEncoderJNI");
    }

    /* encoder pointer, do not change its type */
    private long ptr;

    public static native long createEncoder(int modeId);

    public static native void destroyEncoder(long id);

    public static native byte[] getEncodedAudio(long id);

    public static native void setQuality(long encoderPtr, int quality);

    public static native void setSamplingrate(long encoderPtr,
            int samplingRate);

    public static native void setComplexity(long encoderPtr, int complexity);

    public static native void setVbr(long encoderPtr, boolean enable);

    public static native void setHighpass(long encoderPtr, int frequency);

    public static native long encodeFrame(long encoderPtr, byte[] data,
            int offset, int len);


    /* Speex mode IDs */

    static int SPEEX_NB_MODES = 3;

    static int SPEEX_MODEID_NB = 0;

    static int SPEEX_MODEID_WB = 1;

    static int SPEEX_MODEID_UWB = 2;

    /** 16 bit pcm block which is required by a speex encoder */
    static final int PCM_BUFFER_SIZE = 320;
    /**
     * Holds the bytes left over between writes. A frame is exactly 320 bytes, which is 160 16-bit
     * samples.
     */
    byte[] buffer = new byte[PCM_BUFFER_SIZE];

    /**
     * Number of pending bytes in buffer. It is always below 320 between calls.
     */
    int bufferOffset = 0;

    @Override
    public void writePcm8K16b(byte[] data, int start, int len)
    {
        // Example: with 100 pending bytes and len 500, 220 bytes complete a frame that is encoded,
        // and the other 280 become the new pending bytes.
        if (bufferOffset > 0)
        {
            // move the bytes from given data to this buffer

            int tmpLen = PCM_BUFFER_SIZE - bufferOffset;
            // If the new data cannot fill the buffer, it is all appended, nothing is encoded, and
            // len drops to 0.
            if (tmpLen > len)
            {
                tmpLen = len;
            }
            System.arraycopy(data, start, buffer, bufferOffset, tmpLen);
            bufferOffset += tmpLen;

            // encode if we just move enough data
            if (bufferOffset == PCM_BUFFER_SIZE)
            {
                encodeFrame(ptr, buffer, 0, PCM_BUFFER_SIZE);
                bufferOffset = 0; // clear the previous buffer
            }

            start = start + tmpLen;
            len = len - tmpLen;
        }

        // divide the block into several sub-blocks and encode each sub-block
        while (len >= PCM_BUFFER_SIZE)
        {
            encodeFrame(ptr, data, start, PCM_BUFFER_SIZE);
            start = start + PCM_BUFFER_SIZE;
            len = len - PCM_BUFFER_SIZE;
        }

        // move the bytes to this local buffer if extra bytes are left
        if (len > 0)
        {
            // The buffer is always empty at this point, so the leftover bytes go to index 0.
            System.arraycopy(data, start, buffer, 0, len);
            bufferOffset = len;
        }
    }

    @Override
    public void initEncoder()
    {
        // The encoder is always created in narrowband mode.
        ptr = createEncoder(SPEEX_MODEID_NB);
    }

    @Override
    public void destroyEncoder()
    {
        if (ptr != 0)
            destroyEncoder(ptr);

        // Resetting to 0 makes a second destroy a no-op.
        ptr = 0;
    }

    @Override
    public void finishInput()
    {
        if (bufferOffset > 0)
        {
            // A partial final frame is zero-padded to 320 bytes, which adds trailing silence.
            Arrays.fill(buffer, bufferOffset, buffer.length, (byte) 0);
            encodeFrame(ptr, buffer, 0, PCM_BUFFER_SIZE);
            bufferOffset = 0;
        }
    }

    @Override
    public byte[] getEncodedData()
    {
        // Needs a live encoder, so call this before destroyEncoder().
        return getEncodedAudio(ptr);
    }
}
