/*
 * Adds locale handling to AssetResources. Image 10879 is stored and looked up under a
 * locale-specific id, and image bytes fall back to resource paths held under negative ids.
 * setLocale clears every cache and reloads the bundles for the new locale.
 */
package com.fenvovel.res.android;

import android.content.Context;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.uilite.android.BitmapCache;

public class LocaleResources extends AssetResources
{
    protected LocaleResources(Context context, String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache, String locale, DataFactory dataFactory, Connection connectionFactory)
    {
        super(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory);
    }

    // image 10879 has a separate entry per locale
    private int localizeId(int id)
    {
        // For example, under en_US 10879 becomes 9110879 and under an unlisted locale 9910879;
        // every other id passes through unchanged.
        id = id == 10879 ? 
        		(locale.equals("en_US") ? id+9100000 : 
        			locale.equals("es_MX") ? id+9200000 : 
        				locale.equals("en_CA") ? id+9300000 : 
        					locale.equals("fr_CA") ? id+9400000 : id+9900000) 
							: 
        			id;
        return id;
    }

    @Override
    public final void putBytes(int id, byte[] bytes)
    {
    	// Localizing the id here as well keeps stored keys the same as the ones loadImageBytes
    	// looks up.
    	super.putBytes(localizeId(id), bytes);
    }

    @Override
    protected byte[] loadImageBytes(int id)
    {
        byte[] answer = binaryStore.get(new Integer(localizeId(id)));
        if (answer == null)
        {
            // Otherwise the -id entry holds a resource path, and the contents of that file are
            // read instead.
            answer = binaryStore.get(new Integer(-id));
            if (answer != null)
                answer = readResource(new String(answer));
        }
        return answer;
    }

    public void setLocale(String locale)
	{
		String overrideDir = "/global/all/" + name;
		String localeDir = "/global/" + locale + "/" + name;
		this.locale = locale;
		
		stringCache.clear();
		imageCache.clear();
		BitmapCache.getInstance().cache.clear();
		
		// The shared "all" directory is loaded before the locale directory.
		loadBundle(overrideDir, "bundle.property", propertyStore, false);
		loadBundle(localeDir, "bundle.property", propertyStore, false);
		loadBundle(localeDir, "bundle.binary", binaryStore, true);
	}
  
}
