/*
 * Shows one image in an image holder created in createFromData, choosing the image from a name, a
 * url or base64 data passed to setProperty. Names starting with "$" are stored as variables; other
 * names are looked up in the context and bound under the image key when not found. createFromData
 * also reads opacity, enablement and an alignment mask from the data buffer, and setProperty does
 * nothing until it has run.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.data.base64.Base64InputStream;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Toolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * View that shows a single image, given by name, by url or as base64 encoded data.
 */
public final class ImagePage extends BaseBrowserView
{
    private static String IMAGE_KEY                 = "image";
    private static String URL_KEY                   = "url";
    private static String IMAGE_STRING_FORM_DATA_KEY  = "imageStringFormData";


    @Override
    public final void setProperty(String key, Object value)
    {
        if(this.key != null)
        {
            // A ready Display2 is set directly, and any exception from the holder is swallowed.
            if(key.equalsIgnoreCase(IMAGE_KEY) && value instanceof Display2)
            {
                try
                {
                    ((ImageHolder) this.key).setImage((Display2) value);
                }
                catch(Exception e){}
            }else if((key.equalsIgnoreCase(IMAGE_KEY) && value instanceof String && !((String)value).startsWith("$"))
                        || (key.equalsIgnoreCase(URL_KEY) && value instanceof String && !((String)value).startsWith("$")))
            {
                // Both the image and url keys look the name up and, when it is missing, bind it
                // under the image key. This branch returns early, so resolveVariable below is
                // skipped.
                Display2 image = (Display2)context.getValue((String)value);
                if(image != null)
                {
                    try
                    {                          
                        ((ImageHolder) this.key).setImage(image);
                    }
                    catch(Exception e){}
            	
                }
                else
                {
                    bindProperty(IMAGE_KEY, (String)value);
                }
                return;
            }
            else if (key.equalsIgnoreCase(IMAGE_STRING_FORM_DATA_KEY) && value instanceof String)
            {
                //the imagedata is sent as base64 encoded string
                // we convert that to byte array, decoded bytes are obtained through Base64InputStream
                //then final converted to Display2
                String imgfromData = (String) value;
                ByteArrayInputStream bais;
				try {
					// The base64 text is read as UTF-8 bytes and decoded one byte at a time; an
					// IOException stops decoding and keeps the bytes read so far.
					bais = new ByteArrayInputStream(imgfromData.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					//cant do much in this case
					return;
				}
                Base64InputStream bis = new Base64InputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int readByte;
                try
                {
                    while((readByte = bis.read()) >= 0)
                    {
                        baos.write(readByte);
                    }

                    bis.close();
                }
                catch (IOException e){}

                byte[] imgFormData;
                try
                {
                    imgFormData = baos.toByteArray();
                }
                finally
                {
                    try
                    {
                        baos.close();
                    }
                    catch(IOException e){        
                    }
                }
                
                // The context turns the decoded bytes into an image with an empty second argument.
                // A null result leaves the current image in place; otherwise the image's height
                // and width are passed to the component before the image is set.
                Display2 image = (Display2)context.parseValue(imgFormData, "");
                if(image != null)
                {
                    ((Component) this.key).setX(image.getHeight());
                    ((Component) this.key).setHeight(image.getWidth());
                    ((ImageHolder) this.key).setImage(image);
                }
            }
            else
            {
                // Other keys go to the generic property handler.
                BrowserUiUtils.setProperty((Component) this.key, key, value);
            }
            // Reached after every branch except the name lookup and a failed UTF-8 conversion,
            // which both return early.
            if(!resolveVariable(IMAGE_KEY, key, value))
            {
                if(resolveVariable(URL_KEY, key, value))
                {
                }
            }
        }
    }

    @Override
    public final boolean loadData(DataBuffer data)
    {
        return false;
    }

    @Override
    public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider)
    {
        if(data == null || context == null || context.getCurrent() == null)
        {
            return false;
        }

        this.context = context;
        // Bit 4 of long field 5 gives opacity and bit 1 gives enablement; the field is read twice
        // with the same index.
        long l = data.readLong(5);
        boolean opaque = (l & 4) != 0;
        l = data.readLong(5);
        boolean enabled = (l & 1) != 0;

        // String field 1 names the image. The holder is created with a null image when the name is
        // a variable or is not found yet.
        String str = data.readString(1);
        Display2 image = null;
        if (str.startsWith("$"))
        {
            str = str.substring(1);
            variables.put(IMAGE_KEY, str);
        }
        else
        {
            image = (Display2)context.getValue(str);
            if(image == null)
            {
                bindProperty(IMAGE_KEY, str);
            }
        }

        key = ((Toolkit) context.getCurrent()).createImageHolder(0, image);

        // Long field 8 builds the alignment mask: bit 1 gives 4, else bit 4 gives 8, else 1; then
        // bit 32 gives 0x20, else bit 8 gives 0x10, else 2. For example, 0x24 yields 8 | 0x20 =
        // 0x28, and 0 yields 3.
        l = data.readLong(8);
        int i = 0;
        if ((l & 1) != 0)
        {
            i |= 4;
        }
        else if ((l & 4) != 0)
        {
            i |= 8;
        }
        else
        {
            i |= 1;
        }

        if ((l & 32) != 0)
        {
            i |= 0x20;
        }
        else if ((l & 8) != 0)
        {
            i |= 0x10;
        }
        else
        {
            i |= 2;
        }

        ((Component) key).setIndex(i);
        ((Component) key).setOpaque(opaque);
        ((Component) key).setViewEnabled(enabled);
        // The result is whether the bounds from the data could be applied.
        return BrowserUiUtils.applyBounds(data, this);
    }

    /**
     * getProperty.
     *
     * @return Object
     */
    @Override
    public final Object getProperty(String key)
    {
        // Adds nothing to the base lookup.
        return super.getProperty(key);
    }
}
