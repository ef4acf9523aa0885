/*
 * Factory whose open returns PngResourceCache bundles, so images fall back to separate PNG files
 * under the global directories.
 */
package com.fenvovel.res.android;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.res.ResourceFactory;
import com.fenvovel.framework.res.ResourceStore;

public final class PngResourceFactory extends AndroidResourceFactory
{
	public static ResourceFactory getInstance () 
	{
		// Uses the same double-checked creation as the parent, but creates a PngResourceFactory
		// when no instance exists yet.
		ResourceFactory result = instance ;
		if (result == null) {
			synchronized (lock) {
				result = instance ;
				if (result == null) {
					result = new PngResourceFactory () ;
					instance = result ;
				}
			}
		}
		
		return result ;
	}
    
	@Override
    public final ResourceStore open(String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache, 
    		String locale, DataFactory dataFactory, Connection connectionFactory)
    {
        // The inherited context is passed unchanged, so setContext must run before any images are
        // read.
        return new PngResourceCache(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory);
    }

}
