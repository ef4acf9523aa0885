package com.fenvovel.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaPlayer;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A spoken prompt as the PlayAudio redirect hands it on (no listener); the clips that the audio cache lacks
 * are fetched from the resource server and played; a clip given with a prompt is played from the cache the next
 * time it is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncManagerTest
{
    @Test
    public void promptOfServerClipsIsFetchedAndPlayedAndGivenClipsAreKept() throws Exception
    {
	// the speaker: each MediaPlayer that starts is heard
	final List<MediaPlayer> heard = new ArrayList<MediaPlayer>();
	ShadowMediaPlayer.setMediaInfoProvider(source -> {
	    ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(500, 0);
	    clip.scheduleEventAtOffset(1, (player, shadow) -> {
		if (!heard.contains(player))
		{
		    heard.add(player);
		}
	    });
	    return clip;
	});
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	DataFactory factory = BaseApplication.getInstance().getDataFactory();
	AudioCache cache = ServerProxyRegistry.getInstance().getAudio();
	int[] ids = {7301, 7302};
	for (int id : ids)
	{
	    assertNull(cache.getAudioData(id));
	}
	AudioSyncManager.getInstance().applyFull(prompt(factory, ids, null));
	awaitHeard(heard, 1);
	for (int id : ids)
	{
	    assertNotNull("clip " + id, cache.getAudioData(id));
	}

	// a clip given with a prompt (as Handset.prefetchAudio keeps it), then asked for by id alone
	AudioSyncManager.getInstance().applyFull(prompt(factory, new int[] {7303}, cache.getAudioData(7301)));
	awaitHeard(heard, 2);
	AudioSyncManager.getInstance().applyFull(prompt(factory, new int[] {7303}, null));
	awaitHeard(heard, 3);
	assertNull("fetched again", cache.getAudioData(7303));

	// a clip of a group (108) that the cache lacks is fetched and played as well
	DataBuffer group = factory.getBuffer();
	group.writeLong(108);
	group.appendChild(prompt(factory, new int[] {7304}, null).getChild(0));
	DataBuffer grouped = factory.getBuffer();
	grouped.writeLong(104);
	grouped.appendChild(group);
	AudioSyncManager.getInstance().applyFull(grouped);
	awaitHeard(heard, 4);
	assertNotNull("clip 7304", cache.getAudioData(7304));
    }

    /** A prompt as Handset.playAudio hands it on: root 104 with clip nodes [33, id], with the clip's bytes or none. */
    private static DataBuffer prompt(DataFactory factory, int[] ids, byte[] bytes)
    {
	DataBuffer prompt = factory.getBuffer();
	prompt.writeLong(104);
	for (int id : ids)
	{
	    DataBuffer clip = factory.getBuffer();
	    clip.writeLong(33);
	    clip.writeLong(id);
	    if (bytes != null)
	    {
		clip.writeBytes(bytes);
	    }
	    prompt.appendChild(clip);
	}
	return prompt;
    }

    private static void awaitHeard(List<MediaPlayer> heard, int count) throws InterruptedException
    {
	for (long end = System.currentTimeMillis() + 15000; heard.size() < count && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertEquals("prompts heard", count, heard.size());
    }
}
