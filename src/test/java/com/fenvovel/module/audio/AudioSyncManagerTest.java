package com.fenvovel.module.audio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J35: a spoken prompt whose clips the audio cache lacks; the clips are fetched from the resource server. */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncManagerTest
{
    @Test
    public void clipsMissingFromThePromptAreFetchedIntoTheAudioCache() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	DataFactory factory = BaseApplication.getInstance().getDataFactory();
	AudioCache cache = ServerProxyRegistry.getInstance().getAudio();
	int[] ids = {7301, 7302};
	// A prompt as Handset.playAudio hands it on: root 104 with clip nodes [33, id] and no bytes.
	DataBuffer prompt = factory.getBuffer();
	prompt.writeLong(104);
	for (int id : ids)
	{
	    assertNull(cache.getAudioData(id));
	    DataBuffer clip = factory.getBuffer();
	    clip.writeLong(33);
	    clip.writeLong(id);
	    prompt.append2(clip);
	}
	AudioSyncManager.getInstance().applyFull(prompt);

	long deadline = System.currentTimeMillis() + 15000;
	while (cache.getAudioData(ids[1]) == null && System.currentTimeMillis() < deadline)
	{
	    Thread.sleep(50);
	}
	for (int id : ids)
	{
	    assertNotNull("clip " + id, cache.getAudioData(id));
	}
    }
}
