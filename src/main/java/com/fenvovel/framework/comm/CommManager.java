package com.fenvovel.framework.comm;

import com.fenvovel.comm.RequestJob;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.servicelocator.ServiceLocator;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

import java.util.Vector;

/**
 * Represents an implementation in communication module which consists of a queue
 * that manages the commands waiting to be executed.
 * 
 */
public class CommManager implements Schedulable {
	public ThreadManager primaryQueue;
	public ThreadManager secondaryQueue;
    public DataFactory dataFactory;
    public CommListener listener;
    public CommContext provider;
    public CommFactory factory;
    public Vector pending;
    public Object lock;
    public boolean running;
    public long timestamp;
    public ServiceLocator serviceLocator;
    public TraceLogger trace;
    public TaskScheduler executor;
    /** Registry that the running requests join as flush targets (the network monitor on Android). */
    public FlushRegistry flushRegistry;
    
    /**
     * This method will construct a new CommManager object.
     * 
     * @param primaryQueue		the primary queue
     * @param secondaryQueue	the secondary queue
     * @param dataFactory		the data factory
     * @param listener			the listener
     * @param provider			the provider
     * @param factory			the factory
     */
    public CommManager(ThreadManager primaryQueue, ThreadManager secondaryQueue, DataFactory dataFactory, CommListener listener, CommContext provider, CommFactory factory) {
    	this.lock = new Object();
    	// -1 marks that the scheduler has set no check time yet; getLastRun reports it until
    	// setLastRun is called.
    	this.timestamp = -1;
        this.primaryQueue = primaryQueue;
        this.secondaryQueue = secondaryQueue;
        this.dataFactory = dataFactory;
        this.listener = listener;
        this.provider = provider;
        this.factory = factory;
        this.pending = new Vector();
        if(this.provider != null) {
        	this.trace = this.provider.getTrace();
        	this.executor = this.provider.getExecutor();
        	if(this.executor != null) {
        		// Registers with the scheduler so onDue can time out pending jobs; without a
        		// provider or executor no timeouts fire from here.
        		this.executor.addTask(this);
        	}
        }
    }

    /**
     * This method will send request to server.
     * 
     * @param moduleId    the caller ID
     * @param bytes       the request data
     * @param handler     the result handler
     * @param info        the connect information
     * @param timeout     the timeout value
     * @param waitable    the boolean value about if it need wait
     * @param module      the caller module
     * @param type        the job type
     * 
     * @return            the executed task
     */
    public Task sendRequest(int moduleId, byte[] bytes, RequestHandler handler, ConnectionInfo info, long timeout, boolean waitable, ModuleNotifier module, byte type) {
        return this.sendRequest(moduleId, bytes, handler, info, timeout, waitable, module, 2, type);
    }
    
    /**
     * This method will transfer the request by the stream way.
     *  
     * @param moduleId    the caller ID
     * @param source      the source audio
     * @param handler     the result handler
     * @param info        the connect information
     * @param timeout     the timeout value
     * @param waitable    the boolean value about if it need wait
     * @param module      the caller module
     * @param type        the job type
     * 
     * @return            the executed task
     */
    public Task sendRequest(int moduleId, ByteSource source, RequestHandler handler, ConnectionInfo info, long timeout, boolean waitable, ModuleNotifier module, byte type) {
    	return this.sendRequest(moduleId, null, source, handler, info, timeout, waitable, module, 2, type, null, null, true);
    }
    
    /**
     * This method will send request to server.
     * 
     * @param moduleId    the caller ID
     * @param bytes       the request data
     * @param handler     the result handler
     * @param info        the connect information
     * @param timeout     the timeout value
     * @param waitable    the boolean value about if it need wait
     * @param module      the caller module
     * @param max         the max
     * @param type        the job type
     * 
     * @return            the executed task
     */
    public Task sendRequest(int moduleId, byte[] bytes, RequestHandler handler, ConnectionInfo info, long timeout, boolean waitable, ModuleNotifier module, int max, byte type) {
    	// Forwards with no audio source, no stream transfer, a newly opened connection and waiting
    	// on.
    	return this.sendRequest(moduleId, bytes, null, handler, info, timeout, waitable, module, max, type, null, null, true);
    }
    
    /**
     * This method will transfer the request by the stream way.
     * 
     * @param moduleId    the caller ID
     * @param bytes       the request data
     * @param handler     the result handler
     * @param info        the connect information
     * @param timeout     the timeout value
     * @param waitable    the boolean value about if it need wait
     * @param module      the caller module
     * @param transfer    the data transfer
     * @param conn        the connect info
     * @param waiting     the boolean value about if it need wait
     * @param type        the job type
     * 
     * @return            the executed task
     */
    public Task sendRequest(int moduleId, byte[] bytes, RequestHandler handler, ConnectionInfo info, long timeout, boolean waitable, ModuleNotifier module, StreamTransfer transfer, Connection conn, boolean waiting, byte type) {
    	return this.sendRequest(moduleId, bytes, null, handler, info, timeout, waitable, module, 2, type, transfer, conn, waiting);
    }
    
    /**
     * This method will send request to server.
     * 
     * @param moduleId    the caller ID
     * @param bytes       the request data
     * @param source      the source audio
     * @param handler     the result handler
     * @param info        the connect information
     * @param timeout     the timeout value
     * @param waitable    the boolean value about if it need wait
     * @param module      the caller module
     * @param max         the max
     * @param type        the job type
     * @param transfer    the data transfer
     * @param conn        the connect info
     * @param waiting     the boolean value about if it need wait
     * 
     * @return            the executed task
     */
    public Task sendRequest(int moduleId, byte[] bytes, ByteSource source, RequestHandler handler, ConnectionInfo info, long timeout, boolean waitable, ModuleNotifier module, int max, byte type, StreamTransfer transfer, Connection conn, boolean waiting) {
    	// The handler hears status 0, code 0 before any connection is opened or the job is queued.
    	if(handler != null) {
    		handler.handle((byte)0, (byte)0, module);
    	}
        if(conn == null) {	// it has no connection, need to create conenction
        	conn = this.factory.openConnection(info);
        }
        RequestJob request = new RequestJob(moduleId, this, bytes, handler, info, 
        		timeout, module, this.listener, this.trace, 
                System.currentTimeMillis(), max, type, source, null, transfer, conn, this.dataFactory, this.flushRegistry);
        // Streaming jobs go to the secondary queue when the primary holds more jobs, e.g. primary
        // 3 and secondary 1; a tie stays on the primary. A waitable job goes to the front of its queue.
        if(source != null) {
        	// With waiting false the job is built and returned but put on no queue.
        	if(waiting) {
	        	boolean toMain = true;
	        	if(this.secondaryQueue != null && this.primaryQueue.getJobCount() > this.secondaryQueue.getJobCount()) {
	        		toMain = false;
	        		if(waitable) {
	        			this.secondaryQueue.addJobFirst(request);
	        		} else {
	        			this.secondaryQueue.addJob(request);
	        		}
	        	}
	        	if(toMain == true) {
	            	if(waitable) {
	            		this.primaryQueue.addJobFirst(request);
	            	} else {
	            		this.primaryQueue.addJob(request);
	            	}
	        	}
	        }
        } else {
	        if(waiting) {
	        	boolean toMain = true;
	        	// the secondary queue only takes the job while the primary queue is idle and not paused
	        	if(this.secondaryQueue == null || this.primaryQueue.getJobCount() != 0 || this.primaryQueue.isIdle() == true) {
	        	} else {
	        		toMain = false;
	        	}
	        	if(toMain == true) {
	            	if(waitable) {
	            		this.primaryQueue.addJobFirst(request);
	            	} else {
	            		this.primaryQueue.addJob(request);
	            	}
	        	} else {
	        		if(waitable) {
	        			this.secondaryQueue.addJobFirst(request);
	        		} else {
	        			this.secondaryQueue.addJob(request);
	        		}
	        	}
	        }
        }
        // Returned whether or not it was queued.
        return request;
    }

    /**
     * This method will reset the primary & secondary queue.
     */
    public void reset() {
    	// Stops both queues and clears pending, so onDue no longer times out the dropped
    	// jobs.
    	this.primaryQueue.stopAll();
    	if(this.secondaryQueue != null) {
    		this.secondaryQueue.stopAll();
    	}
    	if(this.pending != null) {
    		this.pending.removeAllElements();
    	}
        this.running = false;
    }
    
    /**
     * This method will add the request to the pending list.
     * 
     * @param request    the network job
     */
    public void addRequest(RequestJob request) {
		// Recreated lazily because pending is a public field that may have been set to null.
		if(this.pending == null) {
			this.pending = new Vector();
		}
    	this.pending.addElement(request);
    }
	
	/**
	 * Sets the service locator.
	 * 
	 * @param locator    the service locator
	 */
	public void setServiceLocator(ServiceLocator locator) {
		this.serviceLocator = locator;
	}
	
	/**
	 * Gets the service locator.
	 * 
	 * @return           the service locator
	 */
	public ServiceLocator getServiceLocator() {
		return this.serviceLocator;
	}

	@Override
	public void setLastRun(long nextCheck) {
		// Stored in timestamp, the same field getLastRun returns.
		this.timestamp = nextCheck;
	}

	/**
	 * This method will remove the request from the pending list.
	 * 
	 * @param request    the request job
	 */
	public void removeRequest(RequestJob request) {
		// Removing a job that is not in the list changes nothing.
		if(this.pending != null) {
			this.pending.removeElement(request);
		}
	}

	/**
	 * This method will start the queue.
	 */
	public void start() {
		this.running = true;
	}
	
	/**
	 * Called by the scheduler; times out pending jobs whose deadline has passed.
	 */
	@Override
	public void onDue(long lastRun) {
		if(this.pending != null) {
			long remain;
			RequestJob request;
			for(int i = 0, j = this.pending.size(); i < j; i++) {
				request = (RequestJob)this.pending.elementAt(i);
				// Remaining time, e.g. deadline 5000 and now 5200 gives -200, so the job times
				// out.
				remain = request.deadline - System.currentTimeMillis();
				if(request.isStopped() == false && remain <= 0) {
					// If onTimeout throws, the error is swallowed and the job stays pending for
					// the next pass.
					try {
						request.onTimeout();
						this.pending.removeElement(request);
						j--;
						i--;
					} catch(Throwable e) {
					}
				}
				// Stopped jobs are released here; they leave pending through the timeout path,
				// removeRequest or reset.
				if(request.isStopped() == true) {
					request.release();
				}
			}
		}
	}

	@Override
	public long getLastRun() {
		return this.timestamp;
	}

	/**
	 * Polls every 1000 while jobs are pending; Long.MAX_VALUE otherwise, so an idle manager is
	 * effectively never due.
	 */
	@Override
	public long getInterval() {
		if(this.pending != null && this.pending.size() > 0) {
			return 1000;
		}
		return Long.MAX_VALUE;
	}
	// The name the flows use for reset: drops every queued and pending request.
	public void cancelAll() {
		reset();
	}

	public void cancelRequests() {
		reset();
	}
}
