/*
 * Handles keypad navigation for a SliderImpl: key code -5 moves the selection to the previous
 * visible item and -6 to the next, wrapping at either end. Each direction has its own timestamp,
 * so repeats within repeatDelay are swallowed without affecting the other direction. applyStyle
 * fills the component with light grey, and onUpdate sets its height and X to Integer.MAX_VALUE.
 * The toolkit passed to the constructor is not kept.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Widget;
import com.fenvovel.framework.uilite.impl.SliderImpl;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

/**
 * Look And Feel for a paginated list. Implement support to scroll up and down through the items of the list.
 */
public final class PagedListLnf extends BaseLookAndFeel implements LookAndFeel
{
   public PagedListLnf(Toolkit resources)
   {

   }

   /**
    * Fills the component area with a light grey.
    * 
    * @param g <code>Graphics</code> with the current rendering settings.
    */
   @Override
   public final void applyStyle(Graphics g, boolean active, Component c)
   {
      // The previous color is restored after the fill.
      int color = g.getColor();
      g.setColor(0xfff0f0f0);
      g.fillRect(0, 0, c.getHeight(), c.getWidth());
      g.setColor(color);
   }

   /**
    * Moves the selection to the previous (key code -5) or next (key code -6) visible item, wrapping around.
    * Maintains the current selection index of the slider.
    * 
    * @param e <code>InputEvent</code> from the keypad.
    */
   @Override
   public final boolean onEvent(InputEvent e, Component c)
   {
      SliderImpl slider = (SliderImpl) c;
      int index = slider.getSelectedIndex();

      // With zero or one item, no key changes the selection and false is returned.
      if (slider.getItemCount() > 1)
      {
         int keycode = e.getCount();

         if (keycode == -5)
         {
            // Throttle: with the last up move at 1000 ms and this event at 1200 ms, 200 < 300, so
            // the event is consumed without moving.
            if (System.currentTimeMillis() - lastUpTime < repeatDelay)
               return true;

            if (index > 0)
            {
               index--;
               Widget item = slider.getMenuItem(index);
               // Steps upward past hidden items until a visible one is found or getMenuItem
               // returns null.
               while (item != null && !item.isVisible())
               {
                  index--;
                  item = slider.getMenuItem(index);
               }
               // If the walk went below 0, the selection wraps to the last index.
               if (index < 0)
                  index = slider.getItemCount() - 1;
               slider.setSelectedIndex(index);

               lastUpTime = System.currentTimeMillis();
            }
            else if (index == 0)
            {
               // From the top, the selection wraps to the last index and then walks up past hidden
               // items; if the walk ends below 0, index 0 is used.
               index = slider.getItemCount() - 1;
               Widget item = slider.getMenuItem(index);
               while (item != null && !item.isVisible())
               {
                  index--;
                  item = slider.getMenuItem(index);
               }
               if (index < 0)
               {
                  index = 0;
               }
               slider.setSelectedIndex(index);

               lastUpTime = System.currentTimeMillis();
            }
         }
         else if (keycode == -6)
         {
            // A separate down timestamp means up presses never throttle down presses.
            if (System.currentTimeMillis() - lastDownTime < repeatDelay)
               return true;

            if (index < slider.getItemCount() - 1)
            {
               index++;
               Widget item = slider.getMenuItem(index);
               while (item != null && !item.isVisible())
               {
                  index++;
                  item = slider.getMenuItem(index);
               }
               // If the walk ran past the end, the selection wraps to index 0.
               if (index >= slider.getItemCount())
               {
                  index = 0;
               }
               slider.setSelectedIndex(index);

               lastDownTime = System.currentTimeMillis();
            }
            else
            {
               // From the last index the selection wraps straight to 0 without updating
               // lastDownTime, so this move is not throttled.
               slider.setSelectedIndex(0);
            }
         }
      }
      // Moves return false; only throttled events return true.
      return false;
   }

   @Override
   public final void onUpdate(Component component)
   {
      component.setHeight(Integer.MAX_VALUE);
      component.setX(Integer.MAX_VALUE);
   }

   /**
    * Shared by both directions. The timestamps start at 0, so the first press in each direction
    * always passes.
    */
   private long repeatDelay = 300; // ms.
   private long lastUpTime;
   private long lastDownTime;
}
