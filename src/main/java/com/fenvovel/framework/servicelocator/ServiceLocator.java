package com.fenvovel.framework.servicelocator;

import com.fenvovel.framework.comm.CommFactory;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;

/**
 * Service base that stores URL information and contains functions to convert from URLs to ConnectionInfos.
 */
public class ServiceLocator
{
    public CommFactory connector;
    /**
     * Variable name to value, substituted for a {name} placeholder by createHostByURL.
     */
    public Hashtable variables = new Hashtable();
    /**
     * Action name to URL; each action keeps only the last URL mapped to it.
     */
    public Hashtable actionUrls = new Hashtable();
    
    
    static public void log(String msg) {
    	msg=System.currentTimeMillis()+" :: "+msg+"\r\n";
    }
    
    /**
     * Constructor
     * @param connector the communication factory object
     */
    public ServiceLocator( CommFactory connector )
    {
        this.connector = connector;
    }


    
    /////////////////////////////////////////////////////////////////////////////
    // public methods (API)
    
    /**
     * Loads the service locator information from the specified data buffer.
     * @param slip the buffer containing the service locator information
     */
    public void loadServiceLocatorInfo( DataBuffer slip )
    {
    	// A null buffer leaves both tables untouched.
    	if(null != slip){
    		log("[ServiceLocator]loadServiceLocatorInfo");
    		int sourceIndex = 0;
            try
            {
                // Each source slice holds sections. A section's strings 0 and 1 are a variable
                // name and its base URL. Each slice of a section is a map: its string 0 is
                // appended to that base URL, and its other strings are the action names that get
                // the result.
                for( ; sourceIndex < slip.getChildCount(); sourceIndex++ )
                {
                    DataBuffer subSlip = slip.getChild( sourceIndex );

                    for( int sectionIndex = 0; sectionIndex < subSlip.getChildCount(); sectionIndex++)
                    {
                        DataBuffer section = subSlip.getChild( sectionIndex );

                        String baseName = section.readString( 0 );
                        String baseUrl = section.readString( 1 );
                        putVariable( baseName, baseUrl );
                        
                        for( int mapIndex = 0; mapIndex < section.getChildCount(); mapIndex++ )
                        {
                            DataBuffer map = section.getChild( mapIndex );
                            String baseMapUrl = baseUrl + map.readString(0);
    
                            // Starts at 1 because string 0 is the URL suffix, not an action.
                            for( int actionIndex = 1; actionIndex < map.getStringCount(); actionIndex++ )
                            {
                                String action = map.readString( actionIndex );
                                addActionMapping( action, baseMapUrl );
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Any failure stops the rest of the load, but variables and mappings added before
                // it stay in place.
                log("[Excepion]ServiceLocator :: createHostByURL :: " + e );
            }
    	}
    }
    
    /**
     * Sets a service locator variable.
     * @param name name of the service locator variable to set
     * @param url value of the service locator variable
     */
    public void putVariable( String name, String url )
    {
        // A null name is ignored, and a null url removes the variable.
        if (name != null )
        {
            if( url == null )
                variables.remove( name );
            else
                variables.put( name, url );
        }
    }
    
    /**
     * Adds an action mapping to the service locater
     * @param action the name of the action
     * @param url the URL corresponding to the action
     */
    public void addActionMapping( String action, String url )
    {
    	// Only these three actions are logged.
    	if("Chunked_Dynamic_Route".equalsIgnoreCase(action) 
    			|| "Get_SPT".equalsIgnoreCase(action)
    			|| "Check_Deviation".equalsIgnoreCase(action) ){
    		log("[ServiceLocator]addActionMapping :: "+action+" = " + url  );	
    	}
    	
        // A null action is ignored, and a null url removes the mapping.
        if (action != null )
        {
            if( url == null )
                actionUrls.remove( action );
            else
                actionUrls.put( action, url );
        }
    }

    /**
     * Gets an action from the service locator
     * @param action the name of the action
     * @return action the URL corresponding to the action
     */
    public String getActionUrl( String action )
    {
        String url = ( String )actionUrls.get( action );
        
        if( action != null &&( "Chunked_Dynamic_Route".equalsIgnoreCase(action) || "Get_SPT".equalsIgnoreCase(action)
        		|| "Check_Deviation".equalsIgnoreCase(action) ) ){
    		log("[ServiceLocator]getActionUrl :: "+action + "=" + action +", url = "+url);
    		
        }
        
    	return url;	
    }

    /**
     * Creates a ConnectionInfo for the URL mapped to an action
     * @param action the name of the action
     * @return the ConnectionInfo corresponding to the action, or null if no URL is mapped
     */
    
    public ConnectionInfo createHostByAction( String action )
    {
        String url = ( String )actionUrls.get( action );
        
        if(action!=null && (
        		"Chunked_Dynamic_Route".equalsIgnoreCase(action) 
        		|| "Get_SPT".equalsIgnoreCase(action)
        		|| "Check_Deviation".equalsIgnoreCase(action)
        		)){
        	log("[ServiceLocator]createHostByAction :: "+action+" ==> "+url);
        }
        // Null when the action has no URL mapped.
        return url == null ? null : createHostByURL( url );
    }

    
    /**
     * This method will process the URL string for this service and translate to ConnectionInfo
     * A variable name in braces, {name}, is replaced by the value stored with putVariable.
     * @param url the url string used for this service
     * @return the ConnectionInfo, or null if the URL can't be parsed
     */
    
    public ConnectionInfo createHostByURL(String url)
    {
        ConnectionInfo connectionInfo = null;
        
        if (url == null) 
            return null;
        
        try
        {
        	//Replace variable "{}" in URL address
            int sIndex = url.indexOf ("{");
            int eIndex = url.indexOf ("}");

            // Only the first {name} pair in the URL is replaced.
            if (sIndex != -1  &&  eIndex != -1)
            {
                String vName = url.substring(sIndex+1, eIndex).trim();
                String value = (String) variables.get (vName);
                url =  url.substring(0, sIndex) + value + url.substring(eIndex+1) ;
            }
            
            //Check protocol
            int cPos = url.indexOf("://");
            // A URL without a scheme separator gives no connection.
            if (cPos < 0)
                return null;
            String protocol = url.substring(0, cPos).trim();
            
            //Separate Host
            cPos += 3;
            int nPos = url.indexOf("/", cPos);
            String host = (nPos != -1) ? url.substring(cPos, nPos) : url.substring(cPos);
            
            //For server port configuration
            String portNo = "80";//default port No
            // With no colon in the host part, the port stays 80 whatever the protocol. Otherwise
            // the text after the first colon is the port.
            int portIndex = host.indexOf(":");
            
            if(portIndex != -1) 
            {
            	//Normal server with one port
                    portNo = host.substring(portIndex+1).trim();
                    host = host.substring(0,portIndex).trim();
                    
                    portIndex = portNo.indexOf(":");
                    
                    //A second colon-separated part after the port is read but not used
					if(portIndex != -1){
                     String answerMsg=portNo.substring(portIndex+1).trim();
                    portNo = portNo.substring(0,portIndex).trim();
					}
                    
	             }    																					

            String webApp;
            String path;
            
            // With no slash after the host, path and webApp are both empty.
            if(nPos == -1){
                webApp = "";
                path = "";
            }else{
                //split path and webApp    
                nPos++;
                webApp = url.substring(nPos);
                int slashIndex = webApp.indexOf("/");
                if(slashIndex != -1)
                {
                    path = webApp.substring(0, slashIndex);
                    slashIndex++;
                    webApp = webApp.substring(slashIndex);
                }else
                    path = "";
            }
            
            // UDP passes only host and port. Other protocols also pass whether they are HTTP or
            // HTTPS, and whether they are HTTPS.
            if(protocol.equalsIgnoreCase("UDP")){
                connectionInfo = connector.createConnectionInfo( host, portNo );
            } else {
                connectionInfo = connector.createConnectionInfo(host, portNo, path, webApp,
                                                                false, protocol.equalsIgnoreCase("HTTP") || protocol.equalsIgnoreCase("HTTPS"),
                                                                protocol.equalsIgnoreCase("HTTPS"));
            }
        }
        catch ( Exception e )
        {
            // Any parse or factory failure gives null rather than an exception.
            connectionInfo = null;
        }
            
        return connectionInfo;
    }
}
