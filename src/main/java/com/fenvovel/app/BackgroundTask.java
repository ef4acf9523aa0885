/*
 * Runs subclass hooks, then stays alive, polling every 500 ms, until a live time expires or the
 * controller detaches or loses its handler. It finishes by either moving the app into the
 * background or tearing the whole app down step by step before calling cleanup. Each teardown step
 * has its own try block, so one failure does not skip the later steps. The controller's busy flag
 * is held for the whole teardown and cleared in finally.
 */
package com.fenvovel.app;

import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.gps.GpsAnalyzerCore;
import com.fenvovel.map60.LatLonTable;
import com.fenvovel.map60.OccupancyMask;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.RouteProxy;

import java.util.Vector;

/**
 * Sends the application to the background and releases its resources.
 * 
 */
public abstract class BackgroundTask implements Runnable {
	/**
	 * Makes enterBackground release services only once per task, even though the poll loop can
	 * call it every round.
	 */
	private boolean cleanedUp;
	private long backgroundStartMillis;

	protected boolean isBackground;
	protected boolean isStartup;
	protected boolean restart;
	/**
	 * When false, the wait loop exits at once, whatever the live time.
	 */
	private boolean keepRunning;
	private Vector pending;
	
	public BackgroundTask(boolean isBackground, boolean backgroundRunning, boolean isStartup, boolean restart, Vector pending) {
		this.isBackground = isBackground;
		this.keepRunning = backgroundRunning;
		this.isStartup = isStartup;
		this.restart = restart;
		this.pending = pending;
	}
	
	/**
	 * Saves and suspends services, stops the browser flow, pauses the worker threads and changes
	 * the command-queue order.
	 */
	private void enterBackground() {
		if (!cleanedUp) {
			releaseServices();
			BrowserFlow.getInstance().stop();
			ThreadRegistry.pauseNonCserver();
			BaseApplication.getInstance().getCommandQueue().useQueueOrder(0, false);
			cleanedUp = true;
			
			System.currentTimeMillis();
		}
	}
	
	/**
	 * Each release sits in its own try block, so a failed save still lets the renderer, session,
	 * audio and event queue be released; the data stores are flushed only when the controller
	 * reports ready.
	 */
	private static void releaseServices() {
		try {
			BaseApplication.getInstance().save();
			if (AppController.getInstance().ready) {
				DataStoreRegistry.flushAll();
			}
		} catch (Throwable e) {
		}
		try {
			BaseApplication.getInstance().getRenderer().suspend();
		} catch (Throwable e) {
		}
		try {
			ServerProxyRegistry.getInstance().getSession().suspend();
			if(ServerProxyRegistry.getInstance().getAudio()!=null)
				ServerProxyRegistry.getInstance().getAudio().release();
		} catch (Throwable e) {
		}
		try {
			BaseApplication.getInstance().getEventQueue().flush();
		} catch (Throwable e) {
		}
	}
	
	protected abstract void prepare();
	
	protected abstract void execute();

	protected abstract void cleanup();
	
	/**
	 * Runs prepare (unless in background mode) and execute, then waits up to
	 * the live time (30 seconds, 5 minutes in background mode, or the server's
	 * APP_BACKGROUND_LIVE_TIME in seconds). In background mode it then releases
	 * services or pauses the controller; otherwise it releases all resources
	 * and runs cleanup.
	 */
	@Override
	public void run() {
		if (!isBackground) prepare();
		execute();
		
		
		backgroundStartMillis = System.currentTimeMillis();
        long max = 0;
        long waitMillis = 0;
        if (!isBackground) {
            // Evaluates to 30000 ms, that is 30 seconds.
            max = 30000000/1000;
        } else {
        	// 300000 ms, that is 5 minutes.
        	max = 60 * 5 * 1000;
        }
        
        // update the wait time according to the config on server
        RouteProxy route = ServerProxyRegistry.getInstance().getRoute();
        if (route != null) {
        	try {
	        	String str = route.getString("APP_BACKGROUND_LIVE_TIME");
	        	if (str != null && str.length() > 0) {
	        		// The server value is in seconds, so "120" gives max = 120000 ms. A negative
	        		// value keeps the default max but leaves waitMillis negative, which selects
	        		// enterBackground after the loop. A non-numeric value throws, is caught, and
	        		// leaves waitMillis at 0.
	        		waitMillis = Long.parseLong(str.trim());
	        		if (waitMillis >= 0) {
	        			max = waitMillis * 1000;
	        		}
	        	}
        	} catch (Exception e) {
        	}
        }

		while (true) {
        	if (!keepRunning || System.currentTimeMillis() - backgroundStartMillis >= max) {
        		break;
        	}
        	
			// A missing or interrupted handler ends the wait in the foreground. In background mode
			// the services are released instead, once, and the wait goes on.
			if (AppController.getInstance().handler == null || AppController.getInstance().handler.isInterrupted()) {
				if (!isBackground) break;
				enterBackground();
			}
			// Attachment is checked before and after each sleep, so a detach ends the loop without
			// waiting another 500 ms.
			if (!AppController.getInstance().attached) break;
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
			if (!AppController.getInstance().attached) break;
        }
        
		// A detached controller gets neither the background step nor the teardown.
		if (AppController.getInstance().attached) {
			if (isBackground) {
				if (waitMillis < 0) {
					enterBackground();
				} else {
					AppController.getInstance().pauseInternal(true, restart, null);
				}
			} else {
				try {
					// Stays set for the whole teardown; the finally block clears it even if a step
					// escapes.
					AppController.getInstance().busy = true;
					
					// Release service resources
					releaseServices();
	
					try {
			    		BaseApplication.getInstance();
					} catch (Throwable e) {
					}
					try {
						// finalize the browser 
						BrowserCore.getInstance().shutdown();
					    BrowserFlow.getInstance().reset();
				    	BrowserModule.getInstance().deactivate();
					} catch (Throwable e) {
					}
					try {
						// stop all threads
						ThreadRegistry.pauseAll();
						ThreadRegistry.stopAll();
						// Gives the stopped threads 2 seconds, or 0.5 seconds when not kept
						// running, before the command queue's workers are started again.
						if (keepRunning) {
							Thread.sleep(2000);
						} else {
							Thread.sleep(500);
						}
					} catch (Throwable e) {
					}
					try {
						//start all workers
						BaseApplication.getInstance().getCommandQueue().startAll();
					} catch (Throwable e) {
					}
					try {
						// drop all events
		    			BaseApplication.getInstance().getEventQueue().clear();
		    			BaseApplication.getInstance().getEventQueue().reset();
					} catch (Throwable e) {
					}
					try {
						// release the renderer
						BaseApplication.getInstance().getRenderer().release();
						OccupancyMask.getInstance().mask = null;
						OccupancyMask.instance = null;
					} catch (Throwable e) {
					}
					try {
						// release the basic resources
						BaseApplication.getInstance().getComponentFactory().releaseResources();
					} catch (Throwable e) {
					}
					try {
						if (BaseApplication.getInstance().getTraceLog() instanceof CachedTrace) {
							((CachedTrace) BaseApplication.getInstance().getTraceLog()).release();
						}
						GpsAnalyzerCore.getInstance().listener = null;
						GpsAnalyzerCore.instance = null;
					} catch (Throwable e) {
					}
					try {
						// release the in-memory cached data
						DataStoreRegistry.releaseAll();
					} catch (Throwable e) {
					}
					try {
						// release resources
						ResourceManager.getInstance().clearResources();
					} catch (Throwable e) {
					}
					try {
						// release cached items
						ItemCache.getInstance().release();
					} catch (Throwable e) {
					}
					try {
						// reset the server proxy
						ServerProxyRegistry.getInstance().reset();
					} catch (Throwable e) {
					}
					try {
						if (pending != null) {
							// reset the model
					    	BaseApplication.getInstance().resetModel();
						}
					} catch (Throwable e) {
					}
					try {
						LatLonTable.clearTables();
				    	BaseApplication.getInstance().resetModel();
					} catch (Throwable e) {
					}
					try {
						// stop services
			    		BaseApplication.getInstance().shutdownAll();
			    		AppContext.getInstance();
					} catch (Throwable e) {
					}
		            // clear module map
		    		BaseApplication.getInstance().clearAllServices();
		    		ModuleFactory.getInstance().clearInstance();
				} catch (Throwable e) {
				} finally {
					// Always reached, so cleanup runs after every teardown, whether it succeeded
					// or not.
					AppController.getInstance().busy = false;
					System.gc();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					cleanup();
				}
			}
		}
	}
}
