/*
 * Draws the items of a menu-backed container side by side, each in a slot with an optional band
 * image, an icon and a caption. onHide loads the normal, selected and header images into fields
 * and sets the component's size values. onShow reads those fields, so the images appear only after
 * onHide has run; without them, slot widths and heights fall back to values computed from the
 * component. Hidden items are skipped and take no space. Color and font are restored after
 * drawing.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.impl.ContainerImpl;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.android.IconItem;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Used to display a horizontal list of items.
 */
public final class ListItemLnf extends BaseLookAndFeel implements LookAndFeel
{

   /**
    * Creates this object with the given resource cache.
    * 
    * @param resources the resource cache.
    */
   public ListItemLnf(Toolkit resources)
   {
      this.resources = resources;
   }

   /**
    * Draws the visible items of the list.
    */
   @Override
   public final void onShow(Graphics g, Component c)
   {
      int oldColor = g.getColor();
      TextRenderer oldTR = g.getTextRenderer();

      ContainerImpl list = (ContainerImpl)c;
      Menu2 menu = list.getMenu();

      // lastIndex (the menu's selected index) bounds the loop, and currentIndex (its item count)
      // picks the entry drawn with the selected image and color.
      int lastIndex = menu.getSelectedIndex();
      int currentIndex = menu.getItemCount();
      int itemWidth;
      
      // Slot width is the selected image's width, or else the scroll offset split evenly, e.g. 300
      // / 4 = 75.
      if(selectedIcon != null)
    	  itemWidth = selectedIcon.getWidth();
      else
    	  itemWidth = c.getScrollOffset()/lastIndex;
      
      int itemHeight = c.getZoom();
      int imageY = 0;
      // Slots start 5 px in and are separated by a 5 px gap.
      int x = 5;         

		// The header is drawn at the origin and does not shift x.
		if (headerIcon != null)
    	  g.drawImage(headerIcon, 0, 0, 20);
      
      for (int i = 0; i < lastIndex; i++)
      {
         IconItem item = (IconItem)menu.getMenuItem(i);
         if (item.isVisible())
         {            
	   		String str = item.getIconName();
	   		Display2 image = item.getIcon();
	   		
	   		// Make sure we use the correct text renderer
	   		TextRenderer tr = item.getBorder();
	   		// Items without their own renderer use the one currently set on the Graphics.
	   		if(tr == null)
	   			tr = g.getTextRenderer();
	   		
	   		g.setFont(tr);
	   		
	   		int bandHeight = normalIcon != null ? normalIcon.getHeight() : itemHeight;
	   		// Subtraction binds before >>, so this is (band - descent) / 2 inside a band at the
	   		// bottom of the item. For example, item 60, band 40, descent 10: 15 + 20 = 35.
	   		int textY = (bandHeight - tr.getDescent()>>1) + itemHeight - bandHeight;
	   		if (textY<0)
	   			textY = 0;
	   		
	   		int textWidth = tr.stringWidth(str);
	   		int w = 0;
	   		int h = 0;
	   		if(image != null)
	   		{
	   			w = image.getWidth();
	   			h = image.getHeight();
	   			// The icon is centred in the same bottom band as the text.
	   			imageY = ((bandHeight - h)>>1) + itemHeight - bandHeight;
	   		}
   			Display2 areaImage = (currentIndex == i?selectedIcon:normalIcon);
	   		if (areaImage!=null)
	   			g.drawImage(areaImage, x, itemHeight-areaImage.getHeight(), 20);
	   		
	   		// Centres the icon and caption as a group. For example, slot 80, text 30, icon 20: (80
	   		// - 30 - 20) / 2 = 15 past x, and the text then starts after the icon.
	   		int s = (itemWidth-textWidth-w)/2+x;
	   		if (image!=null)
	   		{
	   			g.drawImage(image, s, imageY, 20);
	   			s = w + s;
	   		}
	   		
	   		// center the text unless that would overlap the image
	   		int e = (itemWidth-textWidth)/2+x;
	   		// Example: slot 80, text 30, x 5 gives e = 30; with the icon, s = 40, so the text
	   		// stays at 40.
	   		if (e>=s || image==null)
	   			s = e;
			
	   		g.setColor(i == currentIndex? item.getPreferredWidth(true): item.getPreferredWidth(false));
			g.drawString(str, s, textY, 20);
			// The color is reset after each caption so the next item starts from the caller's
			// color.
			g.setColor(oldColor);
         	// Advances by the band image's width when there is one, otherwise by the computed slot
         	// width.
         	x = x + (areaImage != null ? areaImage.getWidth() : itemWidth) + 5;
         }
      }

      g.setColor(oldColor);
      g.setFont(oldTR);
   }
	
	@Override
	public final void onHide(Component c)
	{
		UiFactory uf = (UiFactory)resources;
		// The images are loaded again on each onHide and replace the fields that onShow uses.
		normalIcon = resources.createDisplay(11368, 0, resources.getResources());
		selectedIcon = resources.createDisplay(11369, 0, resources.getResources());
		headerIcon = resources.createDisplay(10847, 0, resources.getResources());
		c.setHeight(Integer.MAX_VALUE);
		// setX gets the header height only when both the normal and header images exist.
		if(normalIcon != null && headerIcon != null)
			c.setX(headerIcon.getHeight());
		else
			c.setX(Integer.MAX_VALUE-1);
	}	

   private Display2 normalIcon, selectedIcon, headerIcon;
   private Toolkit resources;
}
