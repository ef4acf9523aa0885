/*
 * Paints a component's background by fetching image 11401 at index 0 from the toolkit given to the
 * constructor and drawing it at the component's origin. The image is fetched again on every paint,
 * and neither the active flag nor the component changes what is drawn.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;

/**
 * Add an icon for the background.
 */
public final class BackgroundIconLnf extends BaseLookAndFeel
{

   public BackgroundIconLnf(Toolkit resources)
   {
      this.resources = resources;
   }

   /**
    * Draws the background image.
    * 
    * @see BaseLookAndFeel#applyStyle
    */
   @Override
   public final void applyStyle(Graphics g, boolean active, Component c)
   {
      int index = 0;
      Display2 icon = resources.createDisplay(11401, index, resources.getResources());

      g.drawImage(icon, 0, 0, 0);
   }

   private Toolkit resources;
}
