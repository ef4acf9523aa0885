/*
 * Supplies one process-wide factory whose open wraps the given property and binary stores in
 * AssetResources that read from the Android assets of the Context set through setContext.
 * setContext must be called before resources are read, because each bundle keeps the context held
 * at open time, and shutdown drops it again.
 */
package com.fenvovel.res.android;

import android.content.Context;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.res.ResourceFactory;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.res.ResourceFactoryImpl;

public class AndroidResourceFactory extends ResourceFactoryImpl
{
	public static ResourceFactory getInstance () 
	{
		ResourceFactory result = instance ;
		// The instance is checked once without the lock and again inside it, so two racing threads
		// still create only one factory.
		if (result == null) {
			synchronized (lock) {
				result = instance ;
				if (result == null) {
					result = new AndroidResourceFactory () ;
					instance = result ;
				}
			}
		}
		
		return result ;
	}
    
	@Override
    public ResourceStore open(String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache,
    		String locale, DataFactory dataFactory, Connection connectionFactory)
    {
        return new AssetResources(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory);
    }
    
	@Override
	public final void shutdown () {
		super.shutdown();
		context = null ;
	}

	public final void setContext (Context context) {
		this.context = context;
	}
	
    protected Context context;
}
