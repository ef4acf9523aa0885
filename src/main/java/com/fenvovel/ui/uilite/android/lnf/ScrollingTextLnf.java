package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.ScrollableText;

/**
 * Lnf for text that scrolls back and forth when it is wider than its view.
 */
public class ScrollingTextLnf extends BaseLookAndFeel
{

   public ScrollingTextLnf(Toolkit resources)
   {
      this.resources = resources;
   }

   /**
    * Draws the icon, the scrolled label and the scroll arrows.
    */
   @Override
   public final void onShow(Graphics g, Component c)
   {
      TextRenderer oldRenderer = g.getTextRenderer();
      int color = g.getColor();
      drawIcon(g, c);

      ScrollableText model = (ScrollableText) c.getModel();
      TextComponent text = (TextComponent) c;

      // Width is capped at the screen width, so the view and the right arrow never go past the
      // screen.
      int width = text.getScrollOffset();
      int screenWidth = ScreenHelper.getInstance().getScreenWidth();
      if (width > screenWidth)
         width = screenWidth;

      // The text view is the capped width minus getPaddingLeft() and getHeight2(). It begins at
      // getPaddingLeft().
      viewWidth = width - text.getPaddingLeft() - text.getHeight2();
      startX = text.getPaddingLeft();

      g.clipRect(startX, 0, viewWidth, text.getZoom());
      // This origin shift is undone after the label is drawn, so the arrows below use component
      // coordinates. Keep the two calls paired.
      g.translate(startX, 0);
      g.setFont(text.getBorder());
      g.setColor(text.getPreferredWidth(false));

      textWidth = g.getTextRenderer().stringWidth(text.getLabel());

      // Short labels are centred. Long labels start at 0 and are moved left by scrollOffset.
      int x = (viewWidth - textWidth) / 2;
      if (x < 0)
         x = 0;
      int y = (text.getZoom() - g.getTextRenderer().getDescent()) / 2;

      g.drawString(text.getLabel(), x - scrollOffset, y, 20);
      g.translate(-startX, 0);
      g.resetClip();

      if (model.isScrolling())
      {
         Display2 scrollLeftArrow = resources.createDisplay(312, 1, resources.getResources());
         g.drawImage(scrollLeftArrow, 3,
               (text.getZoom() - scrollLeftArrow.getHeight()) / 2, 20);
      }

      if (model.isAtEnd())
      {
         Display2 scrollRightArrow = resources.createDisplay(312, 3, resources.getResources());
         g.drawImage(scrollRightArrow, width - (scrollRightArrow.getWidth() + 3),
               (text.getZoom() - scrollRightArrow.getHeight()) / 2, 20);
      }

      g.setFont(oldRenderer);
      g.setColor(color);
   }

   /**
    * Picks the icon by the same rule as drawIcon, so the row is as tall (setX, the height that the
    * view is measured with) as the icon that is drawn.
    */
   @Override
   public void onHide(Component c)
   {

      c.setBounds(2, 2, 0, 0);
      Display2 icon = null;
      int index = c.getPreferredHeight(false);
      if (index != -1)
         icon = resources.createDisplay(index, 0, resources.getResources());
      else
         icon = c.getImage(false);

      if (icon != null && icon.getCanvas() != null)
         c.setX(icon.getHeight());
   }

   /**
    * Updates the scrolling text position on events of type 52.
    * 
    * @param e the input event.
    */
   @Override
   public final boolean onEvent(InputEvent e, Component c)
   {
      // Animates only when the label is wider than the view. Both widths come from the last
      // onShow, so nothing moves before the first draw.
      if (e.getType() == 52
            && textWidth > viewWidth && viewWidth > 0)
      {
         // After each change of direction tickCounter resets to 0, and pauseTicks events pass
         // before scrolling resumes. It starts at -1, so the first pause lasts one event longer
         // and triggers one redraw.
         if (tickCounter >= pauseTicks)
         {
            if (!reversing)
            {
               // Example: textWidth 120, viewWidth 100, margin 1, step 2. The offset grows while
               // 121 > 100 + offset, so it stops at 22.
               if (textWidth + margin > viewWidth + scrollOffset)
                  scrollOffset += scrollStep;
               else
               {
                  reversing = true;
                  tickCounter = 0;
               }
            }
            else
            {
               // On the way back from an even offset, the value steps down past 0 and stops at -2.
               if (scrollOffset + margin > 0)
                  scrollOffset -= scrollStep;
               else
               {
                  reversing = false;
                  tickCounter = 0;
               }
            }
            c.invalidateAll();
         }
         else
         {
            if (tickCounter == -1)
            {
               c.invalidateAll();
            }
            tickCounter++;
         }

      }
      // Never consumes the event, so other handlers still see it.
      return false;
   }

   /**
    * A getPreferredHeight(false) other than -1 is used as an image index. Otherwise the
    * component's own image is used. Nothing is drawn if there is no image or it has no canvas.
    */
   protected void drawIcon(Graphics g, Component c)
   {
      Display2 icon = null;
      int index = c.getPreferredHeight(false);
      if (index != -1)
         icon = resources.createDisplay(index, 0, resources.getResources());
      else
         icon = c.getImage(false);

      if (icon != null && icon.getCanvas() != null)
         g.drawImage(icon, 0, 0, 20);
   }

   // The number of pixels to scroll in each step.
   private int scrollStep = 2;
   // The number of pixels at the beginning and the end of the string.
   private int margin = 1;
   // The number of events to wait before scrolling.
   private int pauseTicks = 10;
   // The current number of ticks.
   private int tickCounter = -1;
   // The drawing offset for the string.
   private int scrollOffset;
   // The number of pixels in the string.
   private int textWidth;
   // The drawable width of the text.
   private int viewWidth;
   // The first drawable pixel, relative to 0.
   private int startX;
   // If true, the animation is reversing direction.
   private boolean reversing;

   protected Toolkit resources;
}
