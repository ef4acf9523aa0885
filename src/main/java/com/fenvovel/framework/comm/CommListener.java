package com.fenvovel.framework.comm;

/**
 * Represents an abstract implementation of a communication listener that 
 * can learn when the communication is complete.
 * 
 */
public interface CommListener {
    /**
     * This method is to notify start communication.
     * 
     * @param status					the status value
     */
    public void onProgress(int status);
    
    /**
     * This method is to notify complete communication.
     */
    public void onComplete();

}
