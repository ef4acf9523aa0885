package com.fenvovel.comm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AndroidPlatform;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.module.ModuleNotifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest
{
    @Test
    public void failoverToMobileDataSendsTheRequestInFlightAgain() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	AndroidDataManager.getInstance().context = app;
	BaseApplication.setInstance(AndroidPlatform.getInstance());
	AppContext.setInstance(ServiceProvider.getInstance());
	// AndroidAppController.onStart registers the monitor on the listed devices.
	NetworkMonitor.getInstance().setContext(app);
	NetworkMonitor.getInstance().register();

	final AtomicInteger posts = new AtomicInteger();
	final CountDownLatch linkLost = new CountDownLatch(1);
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	server.setExecutor(Executors.newCachedThreadPool());
	server.createContext("/common-cserver/app-server", new HttpHandler()
	{
	    @Override
	    public void handle(HttpExchange x) throws IOException
	    {
		// The first post gets no answer until the data link has gone.
		if (posts.incrementAndGet() == 1)
		{
		    try
		    {
			linkLost.await(15, TimeUnit.SECONDS);
		    }
		    catch (InterruptedException e)
		    {
		    }
		}
		byte[] reply = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
		x.sendResponseHeaders(200, reply.length);
		x.getResponseBody().write(reply);
		x.close();
	    }
	});
	server.start();
	final AtomicInteger answered = new AtomicInteger();
	RequestHandler caller = new RequestHandler()
	{
	    public void handle(byte status, byte code, ModuleNotifier module) {}
	    public void enqueue(RequestInfo request) { answered.incrementAndGet(); }
	    public void enqueue(RequestInfo request, boolean enable) {}
	    public void dequeue(RequestInfo request) {}
	    public boolean isActive() { return true; }
	};
	try
	{
	    CommManager comm = AppContext.getInstance().getComm().createManager(ThreadRegistry.getThread(0), null,
		    AppContext.getInstance().getDataStore(), null, null);
	    ConnectionInfo info = new ConnectionInfo("127.0.0.1", "" + server.getAddress().getPort(), "common-cserver",
		    "app-server", false, true, false);
	    comm.sendRequest(1, new byte[] { 9, 9 }, caller, info, 30000, false, null, 2, (byte) 0);
	    long end = System.currentTimeMillis() + 10000;
	    while ((posts.get() == 0 || comm.pending.isEmpty()) && System.currentTimeMillis() < end)
	    {
		Thread.sleep(20);
	    }
	    NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
		    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
	    app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", mobile)
		    .putExtra("isFailover", true));
	    shadowOf(Looper.getMainLooper()).idle();
	    // The monitor stops the request in flight (it leaves the pending list) and queues it again.
	    end = System.currentTimeMillis() + 10000;
	    while (!comm.pending.isEmpty() && System.currentTimeMillis() < end)
	    {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	    }
	    linkLost.countDown();
	    end = System.currentTimeMillis() + 10000;
	    while (answered.get() == 0 && System.currentTimeMillis() < end)
	    {
		Thread.sleep(20);
	    }
	    assertEquals(2, posts.get());
	    assertEquals(1, answered.get());
	}
	finally
	{
	    linkLost.countDown();
	    server.stop(0);
	    NetworkMonitor.getInstance().unregister();
	}
    }
}
