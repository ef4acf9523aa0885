package com.fenvovel.module.audio.dsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A spoken command recorded from the microphone, encoded with Speex and sent to the speech
 * server; its answer handed to the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DsrManagerTest
{
    @Test
    public void spokenCommandIsSentToTheSpeechServerAndItsResultReturned() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	AppOnStandIn.setUp(context);
	// Online, as a user on mobile data.
	Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
	// The microphone: a little noise, then a 1.2 s voiced tone, then quiet.
	ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
	{
	    private int n;

	    @Override
	    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
	    {
		for (int i = 0; i < size; i++, n++)
		{
		    boolean voiced = n >= 3200 && n < 12800;
		    buffer[offset + i] = (short) (voiced ? 8000 * Math.sin(2 * Math.PI * 300 * n / 8000) : (n * 7919 % 61) - 30);
		}
		return size;
	    }
	});
	final Vector<Object[]> results = new Vector<>();
	DsrManager dsr = DsrManager.getInstance();
	// As the SayCommand page's DSR.start does (process, timeout, response timeout).
	dsr.setListener(new DsrResultListener()
	{
	    @Override
	    public void onResult(String processId, byte status, Object result)
	    {
		results.add(new Object[] {processId, status, result});
	    }
	});
	dsr.start("1", 5000, 3000, false);

	long deadline = System.currentTimeMillis() + 30000;
	while (!ended(results) && System.currentTimeMillis() < deadline)
	{
	    Thread.sleep(50);
	}
	Object[] last = results.lastElement();
	assertEquals("statuses " + statuses(results), (byte) 3, last[1]);
	assertEquals("1", last[0]);
	DataBuffer reply = ((DataBuffer) last[2]).getChild(0);
	assertEquals("DSR", reply.readString(0));
	assertEquals(0, reply.readLong(1));
	// Frames heard by the server, the words it recognised and the place it found for them.
	assertTrue(reply.readLong(2) > 20);
	assertTrue(reply.readString(1).length() > 0);
	assertEquals(1, reply.getChildCount());
    }

    @Test
    public void sessionSendsTheLocationAsTheCurrentLocation() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	AppOnStandIn.setUp(context);
	Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
	DsrManager dsr = DsrManager.getInstance();
	dsr.prefetch("1", 5000, 3000);
	DataBuffer stop = dsr.getResult();
	dsr.reset();
	// The stop sent with the speech has kind 6, the current location.
	assertEquals(6, stop.readLong(3));
    }

    private static boolean ended(Vector<Object[]> results)
    {
	for (Object[] r : results)
	{
	    // 0 speech heard, 1 speech ended; then 3 the answer, or below 0 a failure.
	    if ((Byte) r[1] == 3 || (Byte) r[1] < 0)
	    {
		return true;
	    }
	}
	return false;
    }

    private static String statuses(Vector<Object[]> results)
    {
	StringBuilder sb = new StringBuilder();
	for (Object[] r : results)
	{
	    sb.append(r[1]).append(' ');
	}
	return sb.toString();
    }
}
