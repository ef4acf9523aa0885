package com.fenvovel.framework.comm;

/**
 * This class will store connection information.
 * 
 */
public class ConnectionInfo {
    public String host;
    public String port;
    public String path;
    public String resource;
    public boolean secure;
    public boolean http;
    public boolean https;
    public boolean flagged = false;
    public boolean appendFlag = true;
    public int type;
    
    /**
     * Constructs ConnectionInfo instance.
     * 
     * @param host					host name
     * @param strPort				port name
     * @param path					content path
     * @param resource				resource name
     * @param secure				secure method
     * @param http					http mode
     */
    public ConnectionInfo(String host, String strPort, String path, String resource, boolean secure, boolean http) {
        this(host, strPort, path, resource, secure, http, false, -1);
    }
    
    /**
     * Constructs ConnectionInfo instance.
     * 
     * @param host					host name
     * @param strPort				port name
     * @param path					content path
     * @param resource				resource name
     * @param secure				secure method
     * @param http					http mode
     * @param https					https mode
     */
    public ConnectionInfo(String host, String strPort, String path, String resource, boolean secure, boolean http, boolean https) {
        this(host, strPort, path, resource, secure, http, https, -1);
    }
    
    /**
     * Constructs ConnectionInfo instance.
     * 
     * @param host					host name
     * @param strPort				port name
     * @param path					content path
     * @param resource				resource name
     * @param secure				secure method
     * @param http					http mode
     * @param https					https mode
     * @param type					connection type
     */
    public ConnectionInfo(String host, String strPort, String path, String resource, boolean secure, boolean http, boolean https, int type) {
        this.host = host;
        this.port = strPort;
        this.path = path;
        this.resource = resource;
        this.secure = secure;
        this.http = http;
        this.https = https;
        this.type = type;
    }
    
    /**
     * This method gets host name.
     * 
     * @return						the host name
     */
    public String getHost() {
        return this.host;
    }
    
    /**
     * This method sets connection type.
     * 
     * @param type					connection type
     */
    public void setType(int type) {
    	this.type = type;
    }
    
    /**
     * Sets append flag.
     * 
     * @param appendFlag			append flag
     */
    public void setAppendFlag(boolean appendFlag) {
    	this.appendFlag = appendFlag;
    }

    /**
     * This method gets port name.
     * 
     * @return						the port name
     */
    public String getPort() {
        return this.port;
    }
    
	/**
	 * Gets the user info.
	 * 
	 * @return						the user info
	 */
    public String getUserInfo() {
        return null;
    }
    
    /**
     * This method gets the path.
     * 
     * @return						the path
     */
    public String getPath() {
        return this.path;
    }
    
    /**
     * This method gets the resource.
     * 
     * @return						the resource
     */
    public String getResource() {
        return this.resource;
    }
    
    /**
     * This method will indicate whether it is secure.
     * 
     * @return						the secure boolean value
     */
    public boolean isSecure() {
        return this.secure;
    }
    
    /**
     * This method will indicate whether it is proxied.
     * 
     * @return						the proxied boolean value
     */
    public boolean isProxied() {
        return false;
    }
    
    /**
     * This method will indicate whether it is http.
     * 
     * @return						the http boolean value
     */
    public boolean isHttp() {
        return this.http;
    }
    
    /**
     * This method will transform to the URL type.
     * 
     * @return						the URL type
     */
    public String toUrl() {
    	String ret = null;
    	if(isHttp()) {
    		if(isHttps()) {
    			// The https form always includes both path and resource segments; only plain http
    			// skips an empty path.
    			ret = "https://" + this.getHost() + ":" + this.getPort() + "/" + this.getPath() + "/" + this.getResource();
    		} else {
		    	ret = "http://" + this.getHost() + ":" + this.getPort();
		    	if(this.getPath() != null && this.getPath().length() > 0) {
		    		ret += "/" + this.getPath();
		    	}
		    	ret += "/" + this.getResource();
    		}
	    	if(this.type == 3) {
	    		ret = "udp://" + this.getHost() + ":" + this.getPort();
	    	}
	    	if(this.appendFlag == true) {
	    		ret += ";?flag=1";
	    	}
    	} else {
    		ret = "socket://" + this.getHost() + ":" + this.getPort();
    	}
    	return ret;
    }
	
	/**
	 * This method will return the connection type.
	 * 
	 * @return						the connection type
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * This method will indicate whether it is https.
	 * 
	 * @return						the https boolean value
	 */
	public boolean isHttps() {
	    // Only consulted when isHttp is true; https alone does not select the https form.
	    return this.https;
	}
}
