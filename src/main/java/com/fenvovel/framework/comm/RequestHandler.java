package com.fenvovel.framework.comm;

import com.fenvovel.framework.module.ModuleNotifier;

/** 
 * The handler listener to the status of a server request.
 * 
 */
public interface RequestHandler {
    /**
     * This method will handle the request.
     * 
     * @param status    status code
     * @param code      error code
     * @param module    the corresponding module
     */
    public void handle(byte status, byte code, ModuleNotifier module);
	
	/**
     * This method will enqueue a request.
     *  
     * @param request    the request information
     */
    public void enqueue(RequestInfo request);
    
    /**
     * This method will enqueue a request.
     * 
     * @param request    the request information
     * @param enable     the enable boolean value
     */
    public void enqueue(RequestInfo request, boolean enable);
    
    /**
     * This method will dequeue the request.
     *  
     * @param request    the request information
     */
    public void dequeue(RequestInfo request);
    
    /**
     * This method will learn whether it is active.
     *  
     * @return           the active boolean value
     */
    public boolean isActive();
}
