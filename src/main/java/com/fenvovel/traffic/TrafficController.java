/*
 * Owns one traffic session. When a module attaches, it loads a thresholds array from config
 * section 56, or uses built-in defaults if that section is absent, then builds a worker and adds
 * it to the thread manager as a job. The worker reads the thresholds through getThresholds and the
 * navigator through the synchronized getNavState. getState reads the worker that attachModule
 * creates, so attachModule must be called first. stop asks the thread manager to stop all jobs and
 * then empties the worker's list.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSession;

public class TrafficController implements TrafficSession{
    private com.fenvovel.framework.thread.ThreadManager threadManager;
    private TrafficWorker worker;
    private RouteProgress navState;
    protected com.fenvovel.framework.traffic.TrafficContext provider;
    private int[] thresholds;
    private ConfigStore dataStore;
    protected ModuleCallback context;
    protected com.fenvovel.framework.module.ModuleNotifier moduleRef;
    protected com.fenvovel.framework.comm.ConnectionInfo commService;
	protected com.fenvovel.framework.traffic.TrafficFactory factory;
	
	
	@Override
	public final void stop() {
        threadManager.stopAll();
        if (worker != null) {
            worker.clearItems();
        }
    }

	@Override
	public final void attachModule(ModuleCallback callback) {
        context = callback;
        // Thresholds are loaded only on the first attach. A later attachModule keeps the existing
        // array but still builds and schedules a new worker.
        if (thresholds == null || thresholds.length == 0) {
            DataBuffer id = dataStore.getSectionById(56);
            if (id != null) {
                // String 0 of the section is stored in the config store under keys 2 and 4 before
                // its first child is read for thresholds.
                final String s = id.readString(0);
                dataStore.putString((byte) 2, (byte) 4, s);
                DataBuffer si = id.getChild(0);
                // One threshold is made per long in the first child, so a child holding 4 longs
                // gives a 4-entry array.
                int limit = si.longCount();
                thresholds = new int[limit];
                for (int i = 0; i < limit; i++) {
                    thresholds[i] = (int) si.readLong(i);
                }
            } else {
                thresholds = new int[5];
                thresholds[0] = 300;    // update interval in seconds
                thresholds[1] = 70;     // delay before the first update in seconds
                thresholds[2] = 2000;   // incident distance threshold
                thresholds[3] = 15000;  // traffic range
                thresholds[4] = 0;
            }
        }
        // This runs after the thresholds are set because the worker constructor copies the array
        // reference from this controller.
        worker = createWorker();
        threadManager.addJob(worker);
    }
	
	@Override
	public final synchronized void attachNavigator(RouteProgress navigator) {
        navState = navigator;
    }
	
	/**
	 * Synchronized with attachNavigator so the worker thread reads the navigator most recently
	 * attached.
	 */
	final synchronized RouteProgress getNavState() {
        return navState;
    }
	
	@Override
	public final TrafficIncident getState() {
        return worker.getCurrentItem();
    }
	
	final int[] getThresholds() {
        return thresholds;
    }
	
	/**
	 * Subclasses override this hook to build a different worker. It reads context, so it is called
	 * only after attachModule has stored the callback.
	 */
	protected TrafficWorker createWorker() {
        return new TrafficWorker(context, this, provider, commService, moduleRef, factory);
    }
	
	public TrafficController(
				int cap,
				com.fenvovel.framework.traffic.TrafficContext provider,
				com.fenvovel.framework.module.ModuleNotifier moduleRef,
				com.fenvovel.framework.thread.ThreadManager threadManager,
				com.fenvovel.framework.comm.ConnectionInfo commService,
				com.fenvovel.framework.traffic.TrafficFactory factory) {
		super();
		 this.provider = provider;
	        // The config store is taken from the provider once and kept for the later
	        // attachModule.
	        dataStore = provider.getModules();
	        this.moduleRef = moduleRef;
	        this.threadManager = threadManager;
	        this.commService = commService;
	        this.factory = factory;	
	}

}
