/*
 * Draws a horizontal progress bar for a Slider's percentage value: a track across the full width,
 * then a fill whose width is proportional to the value, then a centred "N%" label. Both the track
 * and the fill are tiled from start, middle and end images loaded once in the constructor. Each
 * layer is clipped to its width, so tiles that run past the edge are trimmed. onUpdate assigns
 * renderer 4 as the border and sets fixed values.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

public final class ProgressLnf2 extends BaseLookAndFeel implements LookAndFeel
{
   public ProgressLnf2(Toolkit resources)
   {
      this.resources = resources;

      // Loaded once here and reused on every paint.
      fillStart = this.resources.createDisplay(10850, 0, resources.getResources());
      fillMiddle = this.resources.createDisplay(10851, 0, resources.getResources());
      fillEnd = this.resources.createDisplay(10852, 0, resources.getResources());

      trackStart = this.resources.createDisplay(10853, 0, resources.getResources());
      trackMiddle = this.resources.createDisplay(10854, 0, resources.getResources());
      trackEnd = this.resources.createDisplay(10855, 0, resources.getResources());
   }

   /**
    * Tiles start, then middles, then an optional end. For example, width 100 with start 10, middle
    * 8 and end 10 puts middles at 10, 18 … 82 and stops at 90 < 90 being false.
    */
   private void drawSegments(Display2 start, Display2 middle, Display2 end, Graphics g, int x, int y, int width, boolean drawEnd)
   {
      int startX = x;
      int endX = x + width;

      g.drawImage(start, startX, y, 20);
      startX += start.getWidth();

      // The last middle can overrun the end; the caller's clip trims it.
      while (startX < endX - end.getWidth())
      {
         g.drawImage(middle, startX, y, 20);
         startX += middle.getWidth();
      }

      if (drawEnd)
         g.drawImage(end, endX, y, 24);
   }

   /**
    * Look and feel code for drawing the Progress.
    */
   @Override
   public final void onShow(com.fenvovel.framework.ui.Graphics g, Component c)
   {
      int color = g.getColor();
      TextRenderer oldTR = g.getTextRenderer();

      Slider slider = (Slider) c;

      g.setFont(c.getBorder());

      // The track clip matches the bar's width and height.
      g.clipRect(0, 0, c.getScrollOffset(), c.getZoom());
      drawSegments(trackStart, trackMiddle, trackEnd, g, 0, 0, c.getScrollOffset(), true);
      g.resetClip();

      int value = slider.getValue();
      String text = value + "%";
      // Centres the label; it is clamped to 0 when the text is wider than the bar.
      int textX = (c.getScrollOffset() - g.getTextRenderer().stringWidth(text)) / 2;
      int textY = (c.getZoom() - g.getTextRenderer().getDescent()) / 2;
      if (textX < 0)
         textX = 0;
      if (textY < 0)
         textY = 0;
      // Multiplying before dividing keeps precision, e.g. 37 * 200 / 100 = 74.
      int valueX = slider.getValue() * c.getScrollOffset() / 100;

      g.clipRect(0, 0, valueX, c.getZoom());
      // The end cap is drawn only at 100 %, so a partial fill ends in clipped middle tiles.
      drawSegments(fillStart, fillMiddle, fillEnd, g, 0, 0, valueX, value == 100);
      g.setColor(c.getPreferredWidth(true));
      g.resetClip();

      // The label is drawn last, after the clip is reset, so it sits over both the track and the
      // fill.
      g.drawString(text, textX, textY, 20);

      g.setColor(color);
      g.setFont(oldTR);
   }

   @Override
   public final void onUpdate(Component c)
   {
      c.setBorderStyle(resources.createRenderer(4));
      c.setLocationAt(0xff000000, 0xff000000);
   }

   private Toolkit resources;

   private Display2 fillStart;
   private Display2 fillMiddle;
   private Display2 fillEnd;
   private Display2 trackStart;
   private Display2 trackMiddle;
   private Display2 trackEnd;

}
