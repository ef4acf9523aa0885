package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.servicelocator.ServiceLocator;
import com.fenvovel.module.ServerProxyFactory;
import com.fenvovel.serverproxy.BatchRequest;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.StartupProxy;
import com.fenvovel.serverproxy.TripProxy;
import com.fenvovel.serverproxy.wrapper.UserAccountCache;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start's batched Startup, SyncResource and SyncPreference requests and their answers stored: the logged-in
 * user's account, the settings of the device's locale; another user's start gets that user's account.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupBatchTest
{
    @Test
    public void startBatchStoresTheAccountTheSettingsAndTheServersPreferences() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	ServiceLocator sl = BaseApplication.getServiceLocator();
	ServerProxyFactory module = app.getModule();
	Answers answers = new Answers();

	// A name changed in an earlier session (StartupFlow.syncPreferences(false, null)) is kept by the server.
	ProfileStore changed = module.createLoginRequest(sl.createHostByAction("SyncPreference"), app.getCommManager(), app.getDataFactory(), answers);
	Hashtable names = new Hashtable();
	names.put("FIRSTNAME", "Ann");
	changed.syncPreference((byte) 1, names);
	answers.await(1);

	// A user logged in (the login page's PTN) on an en_CA device (FenvoVel.onStart keeps the locale in the profile).
	String ptn = app.getServerProxy().getValue((byte) 0, (byte) 0), locale = app.getServerProxy().getValue((byte) 0, (byte) 4);
	app.getServerProxy().putValue((byte) 0, (byte) 0, "4165550123");
	app.getServerProxy().putValue((byte) 0, (byte) 4, "en_CA");

	// The start's batch, as StartupFlow.startupStep(2) and syncPreferences(true, batch) fill it.
	BatchRequest batch = module.createBatchRequest(sl.createHostByAction("Startup"), app.getCommManager(), app.getDataFactory(), answers);
	StartupProxy startup = module.createSyncRequest(sl.createHostByAction("Startup"), app.getCommManager(), app.getDataFactory(), answers);
	ServerRequest login = new ServerRequest("Startup", startup);
	login.method = 1;
	login.params = new Vector();
	login.params.addElement(new Long(0));
	batch.add(login);
	TripProxy sync = module.createSessionRequest(sl.createHostByAction("SyncResource"), app.getCommManager(), app.getDataFactory(), answers);
	sync.prepare();
	batch.add(new ServerRequest("SyncResource", sync));
	ProfileStore preferences = module.createLoginRequest(sl.createHostByAction("SyncPreference"), app.getCommManager(), app.getDataFactory(), answers);
	ServerRequest initial = new ServerRequest("SyncPreference", preferences);
	initial.method = 1;
	initial.params = new Vector();
	initial.params.addElement(new Byte((byte) 0));
	initial.params.addElement(new Hashtable());
	batch.add(initial);
	batch.send();
	// Startup and SyncResource go to the resource server, SyncPreference to the common server: two posts.
	answers.await(3);

	UserAccountCache account = ServerProxyRegistry.getInstance().getFavorites();
	assertTrue(account.accountId != null && account.accountId.length() > 0);
	assertNotNull(DataStoreRegistry.getStore(23).get(new Integer(600001)));
	assertEquals("1", ServerProxyRegistry.getInstance().getRoute().getSetting("TRAFFIC"));
	assertNotNull(DataStoreRegistry.getStore(21).get(new Integer(400001)));
	assertEquals("Ann", preferences.getPreferences().get("FIRSTNAME"));
	assertEquals("en_CA", ServerProxyRegistry.getInstance().getRoute().locale);
	String first = account.accountId;

	// another user's start gets the other user's account
	app.getServerProxy().putValue((byte) 0, (byte) 0, "4165550177");
	BatchRequest again = module.createBatchRequest(sl.createHostByAction("Startup"), app.getCommManager(), app.getDataFactory(), answers);
	again.add(login);
	again.send();
	answers.await(4);
	assertNotEquals(first, account.accountId);
	app.getServerProxy().putValue((byte) 0, (byte) 0, ptn);
	app.getServerProxy().putValue((byte) 0, (byte) 4, locale);
    }

    @Test
    public void postAnsweredWithAnErrorStatusFailsWithTheStatusFailure() throws Exception
    {
	// a path that the server does not serve: it answers 404
	Answers answers = syncPreferenceAt("/common-cserver/", "/none/", 100);
	// HttpPostComm.readResponse gives 1 for a non-200 status, not the 6 of a post that threw
	assertEquals(1, answers.failure);
    }

    @Test
    public void postThatCannotConnectFailsWithTheErrorType() throws Exception
    {
	// the server is down: nothing listens on its port, so the post throws
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	ServerSocket down = new ServerSocket(0);
	down.close();
	Answers answers = syncPreferenceAt(System.getProperty(AppOnStandIn.SERVERS), "127.0.0.1:" + down.getLocalPort(), 100);
	assertEquals(6, answers.failure);
    }

    @Test
    public void postToAnActionWhosePortHasASecondPartIsAnswered() throws Exception
    {
	// the locator's host part "host:port:part" (ServiceLocator.createHostByURL reads the part and keeps the port)
	syncPreferenceAt("/common-cserver/", ":1/common-cserver/", 1);
    }

    /** Posts SyncPreference with the part of its URL made into path, and waits for count answers. */
    private static Answers syncPreferenceAt(String part, String path, int count) throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	ServiceLocator sl = BaseApplication.getServiceLocator();
	String url = sl.getActionUrl("SyncPreference");
	sl.addActionMapping("SyncPreference", url.replace(part, path));
	try
	{
	    Answers answers = new Answers();
	    app.getModule().createLoginRequest(sl.createHostByAction("SyncPreference"), app.getCommManager(), app.getDataFactory(), answers)
		.syncPreference((byte) 1, new Hashtable());
	    answers.await(count);
	    return answers;
	}
	finally
	{
	    sl.addActionMapping("SyncPreference", url);
	}
    }

    /** Counts the answers as StartupFlow gets them: onResponse per post; a failure counts 100. */
    static final class Answers implements ServerListener
    {
	private int count;
	/** The type of the last failed post. */
	int failure;

	synchronized void await(int n) throws InterruptedException
	{
	    long end = System.currentTimeMillis() + 20000;
	    while (count < n && System.currentTimeMillis() < end)
	    {
		wait(100);
	    }
	    assertEquals(n, count);
	}

	public boolean isActive()
	{
	    return true;
	}

	public void onStatus(com.fenvovel.framework.serverproxy.ServerRequest request, byte state, byte data)
	{
	}

	public synchronized void onResponse(com.fenvovel.framework.serverproxy.ServerRequest request, int action)
	{
	    count++;
	    notifyAll();
	}

	/** A failed post (AbstractProxy.dequeue). */
	public synchronized void onProgress(com.fenvovel.framework.serverproxy.ServerRequest request, int sent, int total)
	{
	    failure = total;
	    count += 100;
	    notifyAll();
	}

	/** An answer with an error status. */
	public synchronized void onError(com.fenvovel.framework.serverproxy.ServerRequest request, int errorCode)
	{
	    count += 100;
	    notifyAll();
	}
    }
}
