package com.fenvovel.framework.comm;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Represents an abstract implementation of a communication factory that is responsible for managing 
 * communication manager and connection objects.
 * 
 */
public interface CommFactory {
	/**
	 * This method will create the new CommManager object.
	 * 
	 * @param primaryQueue			the primary queue
	 * @param secondaryQueue		the secondary queue
	 * @param element				the element
	 * @param listener				the listener
	 * @param context				the communication context
	 * 
	 * @return						the new CommManager object
	 */
	public CommManager createManager(ThreadManager primaryQueue, ThreadManager secondaryQueue, 
			DataFactory element, CommListener listener, CommContext context);
	    
    /**
     * This method will create the new connection infomation object.
     * 
     * @param host					the host info
     * @param port					the port info
     * 
     * @return						the new ConnectionInfo object
     */
	public ConnectionInfo createConnectionInfo(String host, String port);
    
    /**
     * This method will create the new connection infomation object.
     * 
     * @param host					the host info
     * @param port					the port info
     * @param usrInfo				the user info
     * @param path					the path info
     * @param log					the logging boolean info
     * @param debug					the debug boolean info
     * @param enable				the enable boolean info
     * 
     * @return						the new ConnectionInfo object
     */
    public ConnectionInfo createConnectionInfo(String host, String port, String usrInfo, String path, boolean log, boolean debug, boolean enable);
    
    /**
     * This method will open the new connection based on connection information.
     * 
     * @param info					the connection info
     * 
     * @return						the new Connection object
     */
    public Connection openConnection(ConnectionInfo info);
    
    /**
     * This method will shutdown the factory including all its contents.
     */
    public void shutdown();
}
