/*
 * Creates trace loggers through one lazily created shared factory, which reset clears so the next
 * getInstance builds another.
 */
package com.fenvovel.trace;

import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.trace.TraceTarget;

/**
 * This creates trace loggers.  It is kept as a singleton.
**/
public final class TraceFactory implements com.fenvovel.framework.trace.TraceFactory {
    
    private static volatile com.fenvovel.framework.trace.TraceFactory instance;

	private static Object lock = new Object();
	
	private TraceFactory() {
		
	}
	
	public static com.fenvovel.framework.trace.TraceFactory getInstance() {
		com.fenvovel.framework.trace.TraceFactory result = instance;
		if (result==null) {
			synchronized (lock) {
				result = instance;
				if (result==null) {
					result = new TraceFactory();
					instance = result;
				}
			}
		}
		return result;
	}
	

	@Override
	public final void reset() {
		instance = null;
	}

	@Override
	public final TraceLogger createLogger(TraceTarget app, int id, String[] args) {
		// Each call returns a new tracer for the given target. The id and args are not used.
		return new Tracer(app);
	}

}
