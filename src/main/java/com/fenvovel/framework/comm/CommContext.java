package com.fenvovel.framework.comm;

import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.trace.TraceLogger;

/**
 * Represents an abstract implementation for managing execution tasks and trace logger.
 * 
 */
public interface CommContext {
	/**
	 * This method will get the task scheduler.
	 *  
	 * @return			the task scheduler
	 */
	public TaskScheduler getExecutor();
	
	/**
	 * This method will get the trace logger
	 * 
	 * @return			the trace logger
	 */
	public TraceLogger getTrace();
}
