package com.fenvovel.res.android;

import com.fenvovel.framework.comm.ConnectionFactory;
import com.fenvovel.framework.data.Cache;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.DataStore;
import com.fenvovel.framework.res.ResourceFactory;
import com.fenvovel.framework.res.ResourceStore;

public final class ScaledResourceFactory extends AndroidResourceFactory
{
	public static ResourceFactory getInstance () 
	{
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ScaledResourceFactory () ;
				}
			}
		}
		
		return instance ;
	}
	
	@Override
    public final ResourceStore open(String name, DataStore propertyStore, DataStore binaryStore, Cache imageCache, 
    		String locale, DataFactory dataFactory, ConnectionFactory connectionFactory)
    {
        return new ScaledResourceCache(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory);
    }
}
