/*
 * Runs the later phase of startup on a task thread. After short pauses it dispatches timed audio
 * events, starts the network warmer with its threads, loads resources, region labels, the cached
 * location and the map tables, and loads a voice pack when the stored voice code differs. It then
 * creates stores, threads, the map view, the buffer, commands, renderer, account, traffic data and
 * screen 5, checking cancelled between groups and returning early once stopped. Only a run that
 * passes every check calls the controller's onCreate.
 */
package com.fenvovel.app;

import com.fenvovel.comm.NetworkWarmer;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.location.impl.LocationCache;
import com.fenvovel.map60.LatLonTable;
import com.fenvovel.map60.LiteDataLoader;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.audio.AudioResourceLoader;
import com.fenvovel.module.i18n.RegionTable;
import com.fenvovel.sdk.impl.map.MapCurves;
import com.fenvovel.sdk.impl.map.MapLookupTables;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Runs the delayed part of the startup. Each step checks
 * whether the task was stopped before going on.
 *
 */
public abstract class StartupTask implements Task {
	/**
	 * Set after the first 200 ms pause and never cleared, so isRunning stays true after run
	 * finishes or returns early.
	 */
	protected boolean started;
	private boolean cancelled;

	@Override
	public final void stop() {
		cancelled = true;
	}

	@Override
	public final boolean isRunning() {
		return started;
	}

	@Override
	public final boolean isStopped() {
		return cancelled;
	}

	@Override
	public void run(int stage) {

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		started = true;
		
		LiteDataLoader.dispatchTimedEvents(ServerProxyRegistry.getInstance().getAudio().getTimedEvents());

        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}

        // warm up the network connection
		ThreadManager[] managers = new ThreadManager[4];
		managers[0] = ThreadRegistry.getThread(13);
		managers[1] = ThreadRegistry.getThread(12);
		managers[2] = ThreadRegistry.getThread(9);
		managers[3] = ThreadRegistry.getThread(0);
        // The warmer gets thread 14 as its own thread, the four managers above and the task
        // scheduler, and must be initialized before schedule is called.
        NetworkWarmer.getInstance().initialize(ThreadRegistry.getThread(14),
                        managers, BaseApplication.getInstance().getTaskScheduler());
        NetworkWarmer.getInstance().schedule();

		// Warm up resource
		ResourceManager.getInstance().getResource(1).load(ResourceManager.getInstance().locale);

		// load the region labels
		PreferenceEntry rop = BaseApplication.getInstance().getPreferenceSet().getEntry((short)10);
		PreferenceEntry rop2 = BaseApplication.getInstance().getPreferenceSet().getEntry((short)9);
		RegionTable.getInstance().loadLabels(rop, rop2, ResourceManager.getInstance().getResource(1));

		// Initialize Gps
		LocationCache.getInstance().load(DataStoreRegistry.getStore(45), BaseApplication.getInstance().getDataFactory(), BaseApplication.getInstance().getGpsProvider());

		// set up the map lookup tables
	     LatLonTable.setTables(MapLookupTables.fixedPointTable, MapCurves.curveValues);

        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
        
	   // update the voice pack when the stored voice type differs
		AudioResourceLoader arl=new AudioResourceLoader();
		String serverVoiceCode = ServerProxyRegistry.getInstance().getMap().getString(1014);
		// Only when the settings title differs from the voice code stored under map key 1014.
		if(!AppSettings.getInstance().title.equals(serverVoiceCode))
		{
			arl.prepare();
			// Only before the app is initialized and for the en_US, en_CA or fr_CA voices.
			// initialized is checked again before loading and after it, so audio resumes and key
			// 1014 is updated only while it is still false.
			if (!BaseApplication.getInstance().initialized
					&& ("en_US".equals(arl.voice)
							|| "en_CA".equals(arl.voice) || "fr_CA"
							.equals(arl.voice))) {
				String language = AudioResourceLoader.getLanguage();

				ServerProxyRegistry.getInstance().getAudio().pause();
				if (!BaseApplication.getInstance().initialized) {
					arl.loadVoicePack(arl.voice, language);
					if (!BaseApplication.getInstance().initialized){
						ServerProxyRegistry.getInstance().getAudio().resume();
						// Storing the title makes the check above skip the voice update on the
						// next start.
						ServerProxyRegistry.getInstance().getMap().putString(1014,AppSettings.getInstance().title);
					}
				}

			}
		}
       
		// First cancellation check; every step above runs even if stop was called earlier.
		if (cancelled) return;

		ComponentFactory cf = BaseApplication.getInstance().getComponentFactory();
		cf.processToken(14);

		// make sure all KVData are created
		ItemCache.getInstance().getItem(0);
		
		if (cancelled) return;

		ThreadRegistry.getThread(1);
		ThreadRegistry.getThread(11);
		ThreadRegistry.getThread(3);
		ThreadRegistry.getThread(5);
		ThreadRegistry.getThread(6);
		ThreadRegistry.getThread(7);
		
		if (cancelled) return;
		
		BaseApplication.getInstance().preloadMap();
		AppContext.getInstance().getMapControl();
		
		if (cancelled) return;
		
		BufferHolder.getBuffer();
		BaseApplication.getInstance().prepareState();
		// The second call returns the cached map view, or tries again if the first one found no
		// "Map" host.
		AppContext.getInstance().getMapControl();
		
		if (cancelled) return;
		
		BaseApplication.getInstance().prepareCommands();
		AppContext.getInstance().getDataStore();
		
		if (cancelled) return;
		
		BaseApplication.getInstance().getRenderer();
		BaseApplication.getInstance().initAccount();

		if (cancelled) return;
		
		ServerProxyRegistry.getInstance().getTraffic().prepare(0);
        UiFactory uiFactory = (UiFactory) cf;
        // Screen 5 is created and prepared here, ahead of its use.
        uiFactory.createScreen(5, 0, uiFactory.getContext()).prepare();
        
		if (cancelled) return;
		
		// Reached only when no check found the task stopped: the controller's create (the ongoing
		// notification's service) ends the start-up.
		AppController.getInstance().onCreate();
	}
}
