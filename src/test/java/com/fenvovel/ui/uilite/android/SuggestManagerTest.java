package com.fenvovel.ui.uilite.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.serverproxy.impl.AppOnStandIn;
import com.fenvovel.ui.uilite.DataLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search box's type-ahead (AutoSuggestList) asked of the servers and the places answered. */
@RunWith(RobolectricTestRunner.class)
public class SuggestManagerTest
{
    @Test
    public void typedWordsGetPlacesNamedAfterThem() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	final DataBuffer[] answer = new DataBuffer[1];
	final boolean[] done = new boolean[2];
	// As SearchBox.applyTextChange asks when the text changes.
	SuggestManager.getInstance().requestSuggestions("Harbor", "", new DataLoadListener()
	{
	    public void onDataLoaded(DataBuffer buffer, boolean success)
	    {
		synchronized (done)
		{
		    answer[0] = buffer;
		    done[0] = true;
		    done[1] = success;
		    done.notifyAll();
		}
	    }
	});
	synchronized (done)
	{
	    long end = System.currentTimeMillis() + 20000;
	    while (!done[0] && System.currentTimeMillis() < end)
	    {
		done.wait(100);
	    }
	}
	assertTrue(done[1]);
	assertNotNull(answer[0]);
	// SearchBox.onDataLoaded lists string 0 of each slice.
	assertTrue(answer[0].getChildCount() > 0);
	for (int i = 0; i < answer[0].getChildCount(); i++)
	{
	    assertTrue(answer[0].getChild(i).readString(0).startsWith("Harbor"));
	}
    }

    /** A suggestion row (TextMenuItem) given marked-up text and then plain text keeps none of the old lines to paint. */
    @Test
    public void rowDropsItsMarkedUpLinesForPlainText() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	TextMenuItem row = new TextMenuItem(0, "Harbor <bold>Plaza</bold>", RuntimeEnvironment.getApplication(),
		BaseApplication.getInstance().getUiFactory(), null, null);
	assertNotNull(row.lines);
	row.setText("Harbor Station");
	assertNull(row.lines);
    }
}
