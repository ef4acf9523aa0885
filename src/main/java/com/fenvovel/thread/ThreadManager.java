/*
 * Supplies the thread objects. One shared factory and one shared scheduler are each created on
 * first request, handlers are created fresh on each call, and reset clears both shared references
 * so they are rebuilt later.
 */
package com.fenvovel.thread;

import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadFactory;

/**
 * thread manager factory, which creates its objects at run time, instead of load time.
**/
public final class ThreadManager implements ThreadFactory {
    
    private static volatile ThreadFactory instance;

	private static volatile TaskScheduler pool;

	private static Object lock = new Object();

	private ThreadManager() {
		
	}
	
	public static ThreadFactory getInstance() {
		ThreadFactory result = instance;
		if (result==null) {
			synchronized (lock) {
				result = instance;
				if (result==null) {
					result = new ThreadManager();
					instance = result;
				}
			}
		}
		return result;
	}
	
	@Override
	public final TaskScheduler createScheduler(com.fenvovel.framework.thread.ThreadManager manager) {
		// The scheduler is built once, from the manager passed on that first call. Later calls
		// return it and ignore their argument until reset.
		TaskScheduler result = pool;
		if (result==null) {
			synchronized (lock) {
				result = pool;
				if (result==null) {
					result = new TaskScheduler(manager);
					pool = result;
				}
			}
		}
    	return result;
    }
	
    @Override
    public final com.fenvovel.framework.thread.ThreadManager createManager(int workerCount, boolean lifo, com.fenvovel.framework.trace.TraceLogger tracer, byte threadPriority) {
    	// Each call makes a new handler whose workers run only after start is called on it.
    	return new ThreadHandler(workerCount, lifo, tracer, threadPriority);
    }

	@Override
	public final void reset() {
    	instance = null;
    	pool = null;
	}

}
