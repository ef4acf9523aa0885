package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

/**
 * Draws two icons, one at the top and one at the bottom of the component.
 */
public final class DoubleIconLnf extends BaseLookAndFeel implements LookAndFeel
{
   /**
    * Constructs this object with the given resource cache.
    * 
    * @param resources the resource cache.
    */
   public DoubleIconLnf(Toolkit resources)
   {
      this.resources = resources;
   }

   /**
    * Draw two images.
    * 
    * @see BaseLookAndFeel#applyStyle
    */
   @Override
   public final void applyStyle(Graphics g, boolean active, Component c)
   {
      // active is ignored, so both images appear in every state.
      Display2 image = resources.createDisplay(651, 0,
            resources.getResources());
      g.drawImage(image, 0, 0, 16);

      // The second image goes at the vertical offset c.getZoom(), the value other lnfs use as
      // height. Its anchor differs from the first image's.
      int alignX = c.getZoom();
      image = resources.createDisplay(652, 0,
            resources.getResources());
      g.drawImage(image, 0, alignX, 32);
   }

   private Toolkit resources;
}
