/*
 * Loads images for the current screen size. Each id is looked up in the binary store under a
 * screen-size offset, then under the common-size offset, then as id.png in size-specific locale
 * and shared directories. getValue decodes those bytes, scales HD images and some special ids to
 * the screen, and caches the results keyed by id and flags. The screen offset is worked out once
 * and held in a static field, so every bundle shares it. Each bundle keeps its own resolved
 * directory paths, and setLocale resets the locale one.
 */
package com.fenvovel.res.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import com.fenvovel.app.android.LayoutSizeProvider;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.ImageIds;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.android.AndroidImageFactory;
import com.fenvovel.ui.uilite.android.DeviceScreen;

public final class ScaledResourceCache extends LocaleResources
{
    protected ScaledResourceCache(Context context, String name, ByteMap propertyStore, ByteMap binaryStore, ObjectStore imageCache,
    		String locale, DataFactory dataFactory, Connection connectionFactory)
    {
        super(context, name, propertyStore, binaryStore, imageCache, locale, dataFactory, connectionFactory);
    }

    /**
     * Builds a path with no leading slash, e.g. name "ui" on screen type 11 gives
     * "global/<locale>/ui/medium"; unlisted types use "/common".
     */
    private String buildSizeDirectory(String locale)
    {
    	int screenSize = DeviceScreen.getInstance().getScreenSizeType();
        String answer = "global/" + locale + "/" + name;
        switch (screenSize)
        {
            case 10:
                answer += "/small";
                break;

            case 11:
                answer += "/medium";
                break;

            case 12:
                answer += "/large";
                break;

			case 13:
			    answer += "/huge";
			    break;

			case 14:
			    answer += "/xhuge";
			    break;

           default:
                answer += "/common";
                break;

        }
        return answer;
    }

    @Override
    public final Object getValue(int id, int flags)
    {
        Object answer = null;
        try
        {
            // Same key layout as the PNG cache: the id shifted left eight bits plus the low eight
            // flag bits, e.g. id 3 with flags 5 gives 773.
            Integer key = new Integer((id << 8) | (flags & 255));
            
            // Set only for two region and device pairs; it feeds the cache bypass for image 10879
            // below.
            boolean hacKForT_Mobile_MyTnButtons = false ;
            
            if ("cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {
            	DeviceScreen.getInstance();
            	if (Build.DEVICE.equals("chacha")) {
            		hacKForT_Mobile_MyTnButtons = true ;
            	}
            }
            
            if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region) ||
            		"sprint".equalsIgnoreCase(AppSettings.getInstance().region)) {
            	DeviceScreen.getInstance();
            	if (Build.DEVICE.equals("hwm650")) {
            		hacKForT_Mobile_MyTnButtons = true ;
            	}
            }
            
            // on these devices image 10879 is reloaded instead of taken from the cache on small and medium screens
            boolean bypassCache = id == 10879 && 
       			 DeviceScreen.getInstance().getScreenSizeType() <= 11 && 
       			 hacKForT_Mobile_MyTnButtons;
            
            // Cached values are returned unless isStale finds them recycled.
            if (imageCache.containsKey(key) && !bypassCache && !isStale(imageCache.get(key)))
            	answer = imageCache.get(key);

            else
            {
                // Reached on a cache miss, on a bypass, or when the cached bitmap was recycled;
                // the fresh result then overwrites the old cache entry.
                byte[] imageBytes = loadImageBytes(id);
                // Without bytes or an image factory nothing is decoded or cached, and null is
                // returned. Ordinary ids are decoded with decodeObject. Image 10879, the app
                // icons, and ids whose last two digits are 12 under one token and region go to
                // scaleBitmap, or to the stretch branch in one particular region.
                if (imageBytes != null && imageFactory != null)
                {
                    // HD images are scaled by screen values over DimensionValues.screenSizes, e.g.
                    // 720 against 480 gives 1.5.
                    if (ImageIds.HD_RES.containsKey(id)) {
            
                    	// HD images are decoded at full size and then resized by a matrix; ids
                    	// above LayoutSizeProvider.idleTimeoutMs pair the first screen value with
                    	// screenSizes[0], while the others swap the two axes.
                    	ScreenHelper.getInstance () ;
                    	answer = ScreenHelper.decodeBitmap(imageBytes, "" + id);
                    	Matrix scrMatrix = new Matrix();
						if (id > LayoutSizeProvider.idleTimeoutMs ) {
							scrMatrix.postScale(
								(float)DeviceScreen.getInstance().getPaddingBottom()/DimensionValues.screenSizes[0],
								(float)DeviceScreen.getInstance().getPaddingTop()/DimensionValues.screenSizes[1]);
						}
						else {
							scrMatrix.postScale(
								(float)DeviceScreen.getInstance().getPaddingTop()/DimensionValues.screenSizes[1],
								(float)DeviceScreen.getInstance().getPaddingBottom()/DimensionValues.screenSizes[0]);                 							
						} 	
						// createBitmap with filtering applies the matrix to the whole source
						// bitmap.
						answer = Bitmap.createBitmap(
							((Bitmap)answer), 0, 0, ((Bitmap)answer).getWidth(), ((Bitmap)answer).getHeight(), 
								scrMatrix, true);
                    }
                    else if (id != 10879 && id != ImageIds.APP_ICON && id != ImageIds.APP_ICON_RIM
                            && !((id % 100) == 12 && "AIO".equals(AppSettings.getInstance().token)
                            && "cingular".equalsIgnoreCase(AppSettings.getInstance().region)))
                        answer = imageFactory.decodeObject(imageBytes, flags);
                    else if (!"T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region))
                        answer = ((AndroidImageFactory) imageFactory).scaleBitmap(imageBytes, id);
                    else 
                    {
                    	// T-Mobile buttons are stretched to the screen width
                    	ScreenHelper.getInstance () ;
                    	answer = ScreenHelper.decodeBitmap(imageBytes, "" + id);
                    	Matrix scrMatrix = new Matrix();
                    	int width = ((Bitmap)answer).getWidth();
                    	int height = ((Bitmap)answer).getHeight();
               				
                    	int maxWidth = DeviceScreen.getInstance().getPaddingBottom() ;
                    	int maxHeight = DeviceScreen.getInstance().getPaddingTop() ;
               				
                    	float deviation;
                    	// Screen types 12 and 13 and every unlisted type share 0.85.
                    	switch (DeviceScreen.getInstance().getScreenSizeType()) {
                    		case 10:
                    			deviation = .81f ;
                    			break ;
                    		case 11:
                    			deviation = .83f ;
                    			break ;
                    		case 12:
                    		case 13:	
                    			deviation = .85f ;
                    			break ;
                    		case 14:	
                    			deviation = .88f ;
                    			break ;
                    		default :
                    			deviation = .85f ;
                    			break ;
                    	}
               				
                    	// For example, a 200x50 bitmap with screen values 480 and 100 on screen
                    	// type 11 is scaled by 2.4 across and by 100*0.83/50 = 1.66 down.
                    	scrMatrix.postScale(
                    		(float)maxWidth/(float)width, 
                    		(float)maxHeight*deviation/(float)height);
               				
                    	answer = Bitmap.createBitmap(
                    		((Bitmap)answer), 0, 0, ((Bitmap)answer).getWidth(), ((Bitmap)answer).getHeight(), 
                    			scrMatrix, true);
                    }

                    // Caching sits in its own try, so a failure to store the bitmap still returns
                    // it.
                    if (answer != null)
                    {
                        try
                        {
                            imageCache.put(key, answer);
                        }
                        catch (Throwable doNothing)
                        {
                        }
                    }
                }
                else
                    answer = null;
            }
        }
        catch (Throwable ex)
        { 
            // Any failure in lookup, decoding or scaling returns null instead of throwing.
            answer = null;
        }
        return answer;
    }

    @Override
    protected final byte[] loadImageBytes(int id)
    {
        byte[] answer = super.loadImageBytes(id);
        if (answer == null)
        {
            // -1 marks the offset as not yet chosen; the first miss picks it from the screen size
            // type, and every later call, in any bundle, reuses it.
            if (screenCacheLimit == -1)
            {
            	switch (DeviceScreen.getInstance().getScreenSizeType()) {
    				case 10:
    					screenCacheLimit = smallCacheLimit;
    				break;
    				case 11:
    					screenCacheLimit = medCacheLimit;
    				break;
    				case 12:
    					screenCacheLimit = largeCacheLimit;
    				break;
			        case 13:
					    screenCacheLimit = hugeCacheLimit;
					break;
					case 14:
					    screenCacheLimit = xhugeCacheLimit;
					break;
    				default:
    					screenCacheLimit = commonCacheLimit;
    				break;
				}
            }
            // the binary store maps negative, screen-offset ids to resource paths
            int byteId = -(screenCacheLimit + id);
            byte[] path = binaryStore.get(new Integer(byteId));
            if (path == null)
                path = binaryStore.get(new Integer(-id - 1000000));
            // A found entry holds a resource path, not image bytes, so the file it names is read.
            if (path != null)
                answer = readResource(new String(path));
            if (answer == null)
            {
                // Directories are built on first use and then reused; an empty string means the
                // directory has not been built yet.
                if (localeDir.length() == 0)
                    localeDir = buildSizeDirectory(locale);

                answer = readResource(localeDir + "/" + id + ".png");
                if (answer == null)
                {
                    // The shared directory does not depend on the locale, so setLocale leaves it
                    // as it is.
                    if (fallbackDir.length() == 0)
                        fallbackDir = buildSizeDirectory("all");
                    answer = readResource(fallbackDir + "/" + id + ".png");
                }
            }
        }
        return answer;
    }
	//TO AVOID EVALUATIONS FOR EVERY LOADED IMAGE WE KEEP
	//THE VALUE IN THIS STATIC FIELD
	static private int screenCacheLimit = -1 ;
    /**
     * Size-specific locale directory, empty until it is first needed and cleared again by
     * setLocale.
     */
    private String localeDir = "";
    private String fallbackDir = "";
    
    /**
     * Key offsets per screen size type; the common offset also forms the fallback key.
     */
    final static int commonCacheLimit = 1000000;
    final static int smallCacheLimit = 4000000;
    final static int medCacheLimit = 3000000;
    final static int largeCacheLimit = 2000000;
    final static int hugeCacheLimit = 5000000;
    final static int xhugeCacheLimit = 6000000;

    @Override
    public final void setLocale(String locale)
    {
        // Clearing the directory before the reload makes the next miss rebuild it for the new
        // locale.
        localeDir = "";
        super.setLocale(locale);
    }
   
}
