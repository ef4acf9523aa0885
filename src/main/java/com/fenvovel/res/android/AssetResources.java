/*
 * Resource bundle that reads files through the Android asset manager of a given Context and treats
 * cached Bitmaps as stale once they have been recycled. The constructor stores the maps and the
 * locale, creates a fresh string cache, adopts or creates an image cache, and calls refresh only
 * after every field has been assigned.
 */
package com.fenvovel.res.android;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.res.HashtableCache;
import com.fenvovel.res.ResourceBundleImpl;

import java.io.IOException;
import java.io.InputStream;

public class AssetResources extends ResourceBundleImpl
{

    protected AssetResources(Context context, String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache, String locale, DataFactory dataFactory, Connection connectionFactory)
    {
        this(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory, true);
    }
    
    private AssetResources(Context context, String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache,
    		String locale, DataFactory dataFactory, Connection connectionFactory, boolean tricky)
    {
        this.context = context;
        this.name = name;
        this.propertyStore = propertyStore;
        this.binaryStore = binaryStore;
        this.locale = locale;
        stringCache = new HashtableCache();
        // A null image cache is replaced by a private HashtableCache, while a cache that is passed
        // in is stored as is, so several bundles given the same cache share its entries.
        if (imageCache == null)
            this.imageCache = new HashtableCache();
        else
            this.imageCache = imageCache;
        refresh();
    }
 
    @Override
    protected final boolean isStale(Object value)
    {
    	boolean answer = false;
        // Only Bitmaps can be stale; every other cached value is always kept.
        if (value instanceof Bitmap)
            answer = ((Bitmap) value).isRecycled();
        
        return answer;
    }

    @Override
    protected final InputStream openResource(String path)
    {
        InputStream answer = null;
        try
        {
            // asset paths are relative
            if(path != null && path.startsWith("/"))
            	path = path.substring(1);
            // For example "/img/a.png" is opened as "img/a.png"; an IOException from a missing
            // asset is swallowed and null is returned.
            answer = context.getAssets().open(path);
        }
        catch (IOException e)
        {
        }
        return answer;
    }

    private Context context;
}
