/*
 * A trace logger that keeps its owner and drops every message, whatever its severity.
 */
package com.fenvovel.trace;

import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.trace.TraceTarget;

/**
 * a trace logger which discards all messages.
**/
public final class Tracer implements TraceLogger {
    
    private TraceTarget owner;

	public Tracer(TraceTarget owner) {
		this.owner = owner;
	}
	
	@Override
	public final void log(String message, byte severity) {
		
	}

}
