/*
 * Draws a triangular map marker whose fill colour depends on its level and answers hit tests for
 * it. Each draw stores the triangle's bounding box in the left, top, width and height fields, and
 * contains tests against the last box stored, so hit testing follows the most recent draw; before
 * the first draw all four fields are zero. When the marker is selected, its name is also drawn
 * above the tip.
 */
package com.fenvovel.sdk.impl.map.decoration;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;

public final class MarkerDecoration
   extends AbstractDecoration implements TextDecoration
{
   private int left;
   
   private int top;
   
   private int width;
   
   private int height;
   private int kind;
   private int level;

   private String text;

   private String tooltip;

   public MarkerDecoration(MapEngine engine, int type, int level, String name,
            String tooltip)
   {
      super(engine);
      this.kind = type;
      this.level = level;
      this.text = name;
      this.tooltip = tooltip;
      super.enabled = true;
   }

   @Override
   public final void draw(CanvasPainter g, Viewport viewport)
   {
      // Kind 7 draws nothing and leaves the stored hit box as it was.
      if (this.kind == 7) {
         return;
      }
      int c;
      // The 0xAA alpha makes the fill partly transparent; a level outside 1 to 3 returns before
      // anything is drawn or the hit box is updated.
      if (this.level == 1) {
         c = 0xAAFF0000;
      }
      else if (this.level == 2) {
         c = 0xAAFFA500;
      }
      else if (this.level == 3) {
         c = 0xAAFFF500;
      }
      else {
         return;
      }
      int left, right, middle, top, bottom;
      // The apex is 12 px above the anchor and the base is 6 px below it, 9 px to each side; for
      // anchor (100, 50) this gives apex (100, 38) and base (91, 56) to (109, 56), so the hit box
      // becomes left 91, top 38, width 18, height 18.
      middle = getOffsetX();
      top = getOffsetY() - 12;
      left = getOffsetX() - 9;
      bottom = getOffsetY() + 6;
      right = getOffsetX() + 9;
      // assuming that bottom >= top
      final int MARGIN = 0;
      this.left = left - MARGIN;
      this.top = top;
      this.width = right - left + 2 * MARGIN;
      this.height = bottom - top;
      // the marker
      g.setColor(c); // inside of the marker
      g.fillTriangle(middle, top, left, bottom, right, bottom);
      g.setColor(0xFF000000); // border of the marker
      g.strokeTriangle(middle, top, left, bottom, right, bottom);
      // A selected marker also gets its name in blue, 5 px above the apex, with alignment value
      // 33.
      if (isSelected()) {
         g.setColor(0xFF0000FF);
         // draw label
         g.drawText(this.text, getOffsetX(), getOffsetY() - 12 - 5, 33);
      }

   }
   
  @Override
  public final String getText()
  {
     // The tooltip string is returned as the text and the name as the subtext, the reverse of what
     // the field names might suggest.
     return this.tooltip;
  }

  @Override
  public final boolean contains(int x, int y)
  {
     // Both edges count as inside, so for the box above x = 91 and x = 109 both hit.
     if (x < this.left || x > this.left + this.width) {
        return false;
     }
     else if (y < this.top || y > this.top + this.height) {
        return false;
     }
     else {
        return true;
     }
  }

  @Override
  public final String getSubtext()
  {
     return this.text;
  }

  @Override
  public final int getFontSize()
  {
     // The marker level is reported as the font size.
     return this.level;
  }
  
  @Override
  public final int getLength()
  {
     return 4;
  }

  @Override
  public final int getAlignment()
  {
     // The marker kind is reported as the alignment.
     return this.kind;
  }

}
