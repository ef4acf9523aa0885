/*
 * Draws one item row: applyStyle paints a background that depends on whether the item is enabled,
 * then onShow draws an optional mark icon and the label. When the row is a SelectableItemView
 * whose filterSource has a non-empty label, the part of the item label that matches it is drawn in
 * bold. The match can be at the start of the label or just after a space or slash. Horizontal
 * positions come from computeColumnOffset and computeIconSpacing, which both use the width of
 * image 326 plus 8 pixels. The Graphics color and font are saved first and restored last, so
 * callers see them unchanged.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.android.SelectableItemView;

/**
 * LnF class to draw an item bar with the matching prefix of its label highlighted.
 */
public final class HighlightTextLnf extends BaseLookAndFeel
{
   /**
    * Creates this object with the given resource cache.
    * 
    * @param resources the resource cache.
    */
   public HighlightTextLnf(Toolkit resources)
   {
      this.resources = resources;
   }

   /**
    * Draw the item.
    */
   @Override
   public final void onShow(Graphics g, Component c)
   {
      // Saved here and put back at the end of onShow, because the label code changes both the font
      // and the color.
      int oldColor = g.getColor();
      TextRenderer oldTR = g.getTextRenderer();

      boolean active = c.isEnabled();
      Item item = (Item) c;
      // The background goes down first so the icon and text are drawn over it.
      applyStyle(g, active, c);

      TextRenderer normalTR = c.getBorder();
      TextRenderer boldTR = resources.createRenderer(8);

      int y = c.getZoom() / 2;
      // Text starts one icon spacing after the icon column. For example, with index value 1 and
      // image 326 16 px wide, the spacing is 24, the column offset is 8 + 24 = 32, and x is 56.
      int x = computeColumnOffset(c) + computeIconSpacing();
      // Centres the text vertically: (getZoom() - descent) / 2, e.g. (40 - 8) / 2 = 16.
      int textY = (c.getZoom() - normalTR.getDescent()) / 2;
      g.setColor(c.getPreferredWidth(active));

      if (!item.isDefault())
      {
         // Four images cover the four combinations of marked and active.
         Display2 image = item.isMarked() ? (active ? resources.createDisplay(11427,
               0, resources.getResources()) : resources.createDisplay(325,
               0, resources.getResources())) : (active ? resources.createDisplay(11428,
               0, resources.getResources()) : resources.createDisplay(326,
               0, resources.getResources()));
         g.drawImage(image, computeColumnOffset(c), y, 6);
      }

      // Only a SelectableItemView gets a label; other components get just the background and the
      // icon.
      if (c instanceof SelectableItemView)
      {
         String lastPart = null;
         SelectableItemView myItemView = (SelectableItemView) c;
         if (myItemView.filterSource != null)
         {
            lastPart = myItemView.filterSource.getLabel();
         }

         // A non-empty string from filterSource switches on highlighting. Null or empty falls back to
         // a plain ellipsized label.
         if (lastPart != null && lastPart.length() > 0)
         {
            String itemName = item.getLabel();
            int index = 0;
            // Upper-case copies make the match case-insensitive, while the pieces drawn are cut
            // from the original label so they keep its casing.
            String itemNameUp = itemName.toUpperCase();
            String upStr = lastPart.toUpperCase();

            // Prefix match, e.g. label "Home Page" with filter "ho": "Ho" is drawn bold, then "me
            // Page" in the normal renderer.
            if (itemNameUp.startsWith(upStr))
            {
               String firstPart = itemName.substring(0, lastPart.length());
               g.setFont(boldTR);
               g.drawString(firstPart, x, textY, 20);
               // x moves by the bold width so the normal remainder starts exactly where the bold
               // part ends.
               x += boldTR.stringWidth(firstPart);

               g.setFont(normalTR);
               String lastPart2 = itemName.substring(lastPart.length());
               g.drawString(lastPart2, x, textY, 20);
            }
            else if ((index = itemNameUp.indexOf(' ' + upStr)) >= 0
                  || (index = itemNameUp.indexOf('/' + upStr)) >= 0)
            {
               // index points at the space or slash, so the match begins at index + 1. For
               // example, "My Home" with filter "ho" gives index 2, then "My " normal, "Ho" bold
               // and "me" normal.
               String firstPart = itemName.substring(0, index + 1);
               String prefix = itemName.substring(index + 1, index + 1 + lastPart.length());
               String lastPart3 = itemName.substring(index + 1 + lastPart.length());
               g.setFont(normalTR);
               g.drawString(firstPart, x, textY, 20);
               x += normalTR.stringWidth(firstPart);
               g.setFont(boldTR);
               g.drawString(prefix, x, textY, 20);
               x += boldTR.stringWidth(prefix);
               g.setFont(normalTR);
               g.drawString(lastPart3, x, textY, 20);
            }
            else
            {
               // No match: the full label is drawn plainly, without ellipsizing.
               g.setFont(normalTR);
               g.drawString(item.getLabel(), x, textY, 20);
            }
         }
         else
         {
            g.setFont(normalTR);
            // With no filter text, the label is shortened to fit the width left after x, measured
            // with the renderer set just above.
            String text = TextPageLoader.ellipsize(item.getLabel(), c.getScrollOffset() - x,
                  g.getTextRenderer(), false);
            g.drawString(text, x, textY, 20);
         }
      }

      g.setColor(oldColor);
      g.setFont(oldTR);
   }

   /**
    * Draws the item background.
    * 
    * @see BaseLookAndFeel#applyStyle
    */
   @Override
   public final void applyStyle(Graphics g, boolean active, Component c)
   {
      // One image for the enabled state and another for the disabled state.
      Display2 icon = active ? resources.createDisplay(11367, 0,
            resources.getResources()) : resources.createDisplay(11366,
            0, resources.getResources());

      g.drawImage(icon, 0, 0, 20);
   }

   /**
    * Computes the horizontal offset of the item's icon: the item's index value times the icon spacing, plus 8 pixels.
    * 
    * @param item the Component.
    * @return the offset in pixels.
    */
   private int computeColumnOffset(Component item)
   {
      // Example: index value 2 with a spacing of 24 gives 8 + 48 = 56. The component must be an
      // Item for the cast to work.
      int offset = 8;
      offset += ((Item) item).getIndexValue() * computeIconSpacing();
      return offset;
   }

   /**
    * Computes the horizontal spacing for icons.
    * 
    * @return the number of pixels between offsets.
    */
   private int computeIconSpacing()
   {
      int spacing = 8;
      // The image is fetched on every call; if it is null, the spacing is just the 8-pixel base.
      Display2 icon = resources.createDisplay(326, 0, resources.getResources());
      if (icon != null)
         spacing += icon.getWidth();
      return spacing;
   }

   @Override
   public final void onUpdate(Component component)
   {
      // The same fixed values are passed on every update, whatever the component's state.
      component.setLocation(0xff0060ff, 0xffffff);
      component.setLocationAt(0xffffffff, 0xff000000);
   }

   private Toolkit resources;
}
