package com.fenvovel.module.audio.dsr.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SpeexOutputStreamTest
{
    @Test
    public void recordedPcmIsEncodedFrameByFrameAcrossUnevenWrites() throws Exception
    {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	SpeexOutputStream speex = new SpeexOutputStream(out);
	// One second of a 440 Hz tone, 8 kHz 16-bit little-endian: 50 frames of 320 bytes.
	byte[] pcm = new byte[16000];
	for (int i = 0; i < 8000; i++)
	{
	    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
	    pcm[2 * i] = (byte) s;
	    pcm[2 * i + 1] = (byte) (s >> 8);
	}
	// Writes that split frames: what is left over waits for the next write.
	int[] sizes = {100, 500, 1000, 7, 14393};
	int at = 0;
	int afterFirst = -1;
	for (int n : sizes)
	{
	    speex.write(pcm, at, n);
	    at += n;
	    if (afterFirst < 0)
	    {
		afterFirst = out.size();
	    }
	}
	assertEquals(0, afterFirst);
	byte[] encoded = out.toByteArray();
	// Narrowband at the default quality is a constant 38 bytes a frame.
	assertEquals(50 * 38, encoded.length);
	assertTrue(encoded.length < pcm.length / 8);
    }
}
