package com.fenvovel.navservice.common;

/**
 * Static configuration parameters. 
 */

public class Config {
    /** Debug logging enabled if the Debug class is present at load time. */
    public static final boolean debug = checkDebug() ? true : false;

    private static final boolean checkDebug() {
        boolean d = true;
        try {Class.forName( "com.fenvovel.navservice.common.Debug" );}
        catch(Throwable e) {
            d = false;	
        }
        return d;
    }
    
    public static final String resourceHost = debug ?
    "qa-resource.example:8080" :
    "resource.example:80";

}
