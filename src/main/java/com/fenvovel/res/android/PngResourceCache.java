/*
 * Decodes PNG images into the bundle's image cache, keyed by id and flags, and drops recycled
 * bitmaps so they are loaded again. Bytes come from the localized binary store first, then from
 * id.png under the locale directory, then from id.png under the shared "all" directory.
 */
package com.fenvovel.res.android;

import android.content.Context;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.ui.uilite.ImageIds;
import com.fenvovel.ui.uilite.android.AndroidImageFactory;

public final class PngResourceCache extends LocaleResources
{
    protected PngResourceCache(Context context, String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache,
    		String locale, DataFactory dataFactory, Connection connectionFactory)
    {
        super(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory);
    }

    @Override
    public final Object getValue(int id, int flags)
    {
        Object answer = null;
        try
        {
            // The key puts the id above the low eight flag bits, e.g. id 3 with flags 5 gives 773;
            // flag bits above the low eight do not change the key.
            Integer key = new Integer((id << 8) | (flags & 255));
            if (imageCache.containsKey(key))
            {
                answer = imageCache.get(key);
                if (isStale(answer))
                {
                    imageCache.remove(key);
                    answer = null;
                }
            }
            if (answer == null)
            {
                byte[] imageBytes = loadImageBytes(id);
                if (imageBytes != null && imageFactory != null)
                {
                    // Image 10879 and the two app icons go through scaleBitmap; every other id is
                    // decoded by name.
                    if (id == 10879 || id == ImageIds.APP_ICON || id == ImageIds.APP_ICON_RIM) 
                        answer = ((AndroidImageFactory) imageFactory).scaleBitmap(imageBytes, id);
                    else
                    	answer = imageFactory.decodeNamedObject(imageBytes, flags, "" + id);
                    if (answer != null)
                        imageCache.put(key, answer);
                }
            }
        }
        catch (Throwable ex)
        { 
        }
        // Failures are swallowed, and the result is whatever answer held when the exception was
        // thrown: null if no image had been decoded yet.
        return answer;
    }

    @Override
    protected final byte[] loadImageBytes(int id)
    {
        byte[] answer = super.loadImageBytes(id);
        if (answer == null)
        {
            answer = readResource("/global/" + locale + "/" + name + "/" + id + ".png");
            if (answer == null)
                answer = readResource("/global/all/" + name + "/" + id + ".png");
        }
        return answer;
    }

}
