package com.fenvovel.mapprefetch.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.mapprefetch.PrefetchPlanner;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.map.TileMath;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AndroidMapPrefetchServiceTest
{
    @Test
    public void mountingTheSdCardTurnsTheTileCacheOnAndAViewportsTilesAreFetchedAndCached() throws Exception
    {
	HttpServer servers = StandIn.start(0);
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + servers.getAddress().getPort());
	try
	{
	    Application app = RuntimeEnvironment.getApplication();
	    // The service runs in a process of its own, where no activity is (its map posts to the main thread).
	    UiThreadDispatcher.getInstance().setActivity(null);
	    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	    // AndroidAppController.onRestart binds the service with this intent.
	    AndroidMapPrefetchService service = Robolectric.buildService(AndroidMapPrefetchService.class,
		    new Intent(app, AndroidMapPrefetchService.class)).create().get();
	    assertFalse(service.tileManager.isEnabled());
	    // The plan at the map's coarsest level (its whole world is one block) queues that block once, and no
	    // neighbour off the world's edge (a negative id); planned while the cache is off, so no batch is taken meanwhile
	    PrefetchPlanner planner = service.prefetcher;
	    planner.prefetchNeighbors(TileMath.mercatorToLatitude(3778000), TileMath.degreesToPixel(-12242000), planner.mapView.getCenterX());
	    java.util.Set<Long> queued = new java.util.HashSet<>();
	    for (int i = 0; i < planner.tileList.size(); i++)
	    {
		assertTrue("off the world: " + planner.tileList.get(i), planner.tileList.get(i) >= 0);
		assertTrue("queued twice: " + planner.tileList.get(i), queued.add(planner.tileList.get(i)));
	    }
	    planner.tileList.clear();

	    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
	    shadowOf(Looper.getMainLooper()).idle();
	    assertTrue(service.tileManager.isEnabled());

	    // A position handed to the bound service (AndroidMapPrefetcher.setViewport, in 1e-5 degrees) plans the blocks around it, whose tiles are fetched from the stand-in and written to
	    // the tile cache on the SD card
	    File cache = new File("/sdcard/mapapp/mapdata");
	    if (cache.exists())
	    {
		service.tileManager.clearCache();
	    }
	    IMapPrefetch prefetch = (IMapPrefetch) service.onBind(null).queryLocalInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");
	    // as PrefetchManager.onLocationResult does: the cache is ready, then the fix's position
	    assertTrue(prefetch.isRunning());
	    prefetch.updateViewport(-12242000, 3778000);
	    File tile = null;
	    for (long end = System.currentTimeMillis() + 30000; tile == null && System.currentTimeMillis() < end; MenuDriver.idle(100))
	    {
		tile = find(cache);
	    }
	    assertNotNull("no tile was cached", tile);
	    // a stored block is not asked again: its file is named by its block key (zoom, row and column in blocks of 4)
	    long block = Long.parseLong(tile.getName().replace("_bin", ""));
	    planner.dropBlock((int) (block >> 48), (int) (block & 0xffffff) * 4, (int) (block >> 24 & 0xffffff) * 4);
	    assertFalse("a stored block asked again", planner.tileList.contains(block >> 48 << 48 | (block >> 24 & 0xffffff) * 4 << 24 | (block & 0xffffff) * 4));
	}
	finally
	{
	    System.clearProperty("com.fenvovel.app.android.servers");
	    servers.stop(0);
	}
    }

    /** A tile file (name_bin) under the directory, or null. */
    private static File find(File dir)
    {
	File[] files = dir.listFiles();
	for (int i = 0; files != null && i < files.length; i++)
	{
	    File f = files[i].isDirectory() ? find(files[i]) : files[i].getName().endsWith("_bin") ? files[i] : null;
	    if (f != null)
	    {
		return f;
	    }
	}
	return null;
    }
}
