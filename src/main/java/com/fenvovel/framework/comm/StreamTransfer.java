package com.fenvovel.framework.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents an abstract implementation of a stream transfer that provides a mechanism for 
 * sending and receiving requests.
 * 
 */
public interface StreamTransfer {
    /**
     * This method will cancel the transfer and close its connection.
     */
    public void cancel();
    
    /**
     * This method will send the request.
     * 
     * @param info			the request info
     * @param stream		output stream
     * @return				a boolean value
     * @throws IOException
     * @throws InterruptedException
     */
    public boolean send(RequestInfo info, OutputStream stream) throws IOException, InterruptedException;
    
    /**
     * This method will receive the request.
     * 
     * @param info			the request info
     * @param stream		the input stream
     * @param i				the data size
     * @param complete		complete 
     * @return				the boolean value to receive request
     * @throws IOException
     */
    public boolean receive(RequestInfo info, InputStream stream, int i, boolean complete) throws IOException;
}
