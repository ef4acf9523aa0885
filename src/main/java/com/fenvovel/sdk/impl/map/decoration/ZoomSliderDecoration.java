/*
 * A horizontal zoom slider made of a bar, a thumb at the current zoom level, and a square button
 * at each end, all drawn relative to the decoration's offset. reset builds one thumb x position
 * for each level from map.getWidth() (lowest) to map.getCenterX() (highest). draw, isThumb and
 * setOrigin index that table with zoomLevel minus getWidth(). Pointer handling is split across
 * three calls: setOrigin on press steps the level or starts a thumb drag, setSize on move previews
 * a zoom scale, and setMargin on release ends the drag. While a drag runs, the map's rendering and
 * visibility are switched off, and they are switched back on at release.
 */
package com.fenvovel.sdk.impl.map.decoration;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;
import com.fenvovel.sdk.impl.map.TileMapView;

public class ZoomSliderDecoration
   extends AbstractDecoration implements PositionedDecoration
{
   
   /**
    * Minimum horizontal distance in pixels from the press point before a thumb drag changes
    * anything.
    */
   private static int dragThreshold = 5;

   /**
    * Bar length in pixels, set in reset to the view width minus two thicknesses and two button
    * sizes.
    */
   protected int size;

   private int minusColor = 0xFFFFFFFF;

   private int thumbColor = 0xFFFFFFFF;

   private int borderColor = 0xFF000000;

   private int buttonSize = 20;

   /**
    * Thumb x centre for each level, relative to the slider's centre; it stays null until reset
    * runs.
    */
   private int[] positions;

   private int thickness = 20;

   protected boolean ready = false;

   private int pressX;

   private int savedLevel;

   private boolean dragging = false;

   /**
    * Integer.MIN_VALUE means no thumb position was recorded at press; setMargin resets it to this
    * value on release.
    */
   private int thumbPos = Integer.MIN_VALUE;

   public ZoomSliderDecoration(MapEngine engine)
   {
      super(engine);
      super.visible = false;
      super.enabled = true;

   }

   /**
    * Computes 2 to the power p by repeated doubling or halving, so 3 gives 8.0 and -2 gives 0.25.
    */
   private static float powerOfTwo(int p)
   {
      float f = 1;
      if (p >= 0) {
         while (p != 0) {
            --p;
            f *= 2;
         }
      }
      else {
         while (p != 0) {
            ++p;
            f /= 2;
         }
      }
      return f;
   }

   @Override
   public void reset()
   {
      int min = this.map.getWidth();
      int max = this.map.getCenterX();
      // The table is rebuilt only on the first call or when the number of levels changes, so a
      // later change in view width alone does not recompute size.
      if (!this.ready || (max + 1 - min) != this.positions.length) {
         this.size = this.map.getMapListener().getViewWidth() - (this.thickness << 1)
                  - (this.buttonSize << 1);
         this.positions = new int[max + 1 - min];
         for (int i = min; i <= max; ++i) {
            // Example with thickness 20, size 200, min 0 and max 10: level i gives 10 + 180*i/10 -
            // 100 = 18i - 90, stored at index 10 - i, so index 0 holds +90 (right end) and index
            // 10 holds -90 (left end).
            int l = (this.thickness / 2 + (((this.size - this.thickness) * (i - min)) / (max - min)))
                     - (this.size / 2);
            this.positions[max - i] = l;
         }
         this.ready = true;
      }

   }

   @Override
   public void draw(CanvasPainter g, Viewport viewport)
   {
      final int x = getOffsetX();
      final int y = getOffsetY();
      // Everything below is drawn relative to the offset; the matching translate at the end undoes
      // this shift.
      g.translate(x, y);
      int i;
      g.setAntiAlias(true);
      g.setStrokeWidth(2);
      /*
       * draw slider bar
       */
      i = this.thickness / 2;
      // The bar is half the thickness tall and starts a quarter thickness down, so it sits centred
      // against the thickness-high thumb and buttons.
      g.setColor(this.minusColor);
      g.fillRect(0 - (this.size / 2), i / 2, this.size, i);
      g.setColor(this.borderColor);
      g.strokeRect(0 - (this.size / 2), i / 2, this.size, i);
      /*
       * draw thumb
       */
      i = this.positions[this.map.getZoomLevel() - this.map.getWidth()];
      // The thumb is a thickness-sized square centred on the table entry for the current level.
      g.setColor(this.thumbColor);
      g.fillRect(i - (this.thickness / 2), 0, this.thickness, this.thickness);
      g.setColor(this.borderColor);
      g.strokeRect(i - (this.thickness / 2), 0, this.thickness,
               this.thickness);

      /*
       * draw minus sign
       */
      i = getMinusButtonX();
      g.setColor(this.minusColor);
      g.fillRect(i - (this.thickness / 2), 0, this.thickness,
               this.thickness);
      g.setColor(this.borderColor);
      g.strokeRect(i - (this.thickness / 2), 0, this.thickness,
               this.thickness);
      // A horizontal stroke inset 3 px from each side forms the minus sign.
      g.drawLine(i - (this.thickness / 2) + 3, 0 + (this.thickness / 2), i
               + (this.thickness / 2) - 3, 0 + (this.thickness / 2));

      /*
       * draw plus sign
       */
      i = getPlusButtonX();
      g.setColor(this.minusColor);
      g.fillRect(i - (this.thickness / 2), 0, this.thickness,
               this.thickness);
      g.setColor(this.borderColor);
      g.strokeRect(i - (this.thickness / 2), 0, this.thickness,
               this.thickness);
      g.drawLine(i - (this.thickness / 2) + 3, 0 + (this.thickness / 2), i
               + (this.thickness / 2) - 3, 0 + (this.thickness / 2));
      // This vertical stroke, added to the horizontal one, forms the plus sign.
      g.drawLine(i, 0 + 3, i, 0 + this.thickness - 3);
      g.translate(-x, -y);
   }

   /**
    * The centre of the left button lies half a thickness beyond the bar's left end; getPlusButtonX
    * mirrors this on the right.
    */
   protected int getMinusButtonX()
   {
      return -this.size / 2 - this.thickness / 2;
   }

   /**
    * Does nothing while the map is disabled; otherwise it sets the zoom and requests a redraw.
    */
   public final void applyLevel(int level)
   {
      if (this.map.isEnabled()) {
         this.map.setZoom(level);
         this.map.invalidate();
      }
   }

   /**
    * The border colour is always set to a half-transparent dark grey, whatever is passed in.
    */
   protected final void setColors(int minusColor, int plusColor,
            int thumbColor)
   {
      this.minusColor = minusColor;
      this.thumbColor = thumbColor;
      this.borderColor = 0x80101010;
   }

   @Override
   public boolean contains(int x, int y)
   {
      return isThumb(x, y) || isPlusButton(x, y) || isMinusButton(x, y);
   }

   protected int getPlusButtonX()
   {
      return this.size / 2 + this.thickness / 2;
   }

   @Override
   public void setOrigin(int x, int y)
   {
      // The press x is kept for the drag threshold, and the thumb's table position is recorded
      // only when the table covers the current level.
      this.pressX = x;
      if (this.positions != null
               && this.positions.length > this.map.getZoomLevel() - this.map.getWidth()) {
         this.thumbPos = this.positions[this.map.getZoomLevel() - this.map.getWidth()];
      }
      int level;
      level = this.map.getZoomLevel();
      // A button press moves the level by one, clamped to the getWidth()..getCenterX() range, and
      // calls applyLevel only if the level actually changed; the press then ends without starting
      // a drag.
      if (isMinusButton(x, y)) {
         if (--level < this.map.getWidth()) {
            level = this.map.getWidth();
         }
         if (level != this.map.getZoomLevel()) {
            applyLevel(level);
         }
         return;
      }
      if (isPlusButton(x, y)) {
         if (++level > this.map.getCenterX()) {
            level = this.map.getCenterX();
         }
         if (level != this.map.getZoomLevel()) {
            applyLevel(level);
         }
         return;
      }

      // A press on the thumb starts a drag and saves the current level, which setSize later uses
      // to compute the preview scale.
      if (isThumb(x, y)) {
         this.dragging = true;
         if (this.map.isEnabled()) {
            this.savedLevel = this.map.getZoomLevel();
            this.map.setRenderingEnabled(false);
            this.map.setVisible(false);
         }
      }

   }

   @Override
   public final int getWidth()
   {
      return 0;
   }

   @Override
   public void setSize(int x, int y)
   {
      // Moves change the zoom only during a thumb drag, after reset, with a press position
      // recorded, and once x is at least dragThreshold px from the press.
      if (this.dragging && this.positions != null
               && this.thumbPos != Integer.MIN_VALUE
               && Math.abs(x - this.pressX) >= dragThreshold) {
         if (this.map.isEnabled()) {
            x -= getOffsetX();
            final int min = this.map.getWidth();
            int max = this.map.getCenterX();
            // walk down from the highest level to the first slot right of x
            int l = max;
            // The walk stops at the first entry greater than x. With the example table (index k
            // holds 90 - 18k), x = 0 decrements l while 0 >= 90 - 18l, so it stops at l = 4.
            while (l >= min && x >= this.positions[l - min]) {
               --l;
            }
            // A pointer past every slot leaves l below min; this case and l == 0 both set the flag
            // for the lowest level.
            if (l < min) {
               l = -1;
            }
            if (l == -1) {
               this.map.setFlag(min, false);
            }
            else if (l == 0) {
               this.map.setFlag(min, false);
            }
            else {
               this.map.setFlag(l, false);
            }
            // The scale is 2^savedLevel / 2^currentLevel; a drag from level 5 while the map
            // reports level 3 gives 32 / 8 = 4.0. The cast requires the map to be a TileMapView.
            float f = powerOfTwo(this.savedLevel)
                     / powerOfTwo(this.map.getZoomLevel());
            ((TileMapView) this.map).setZoomScale(f);
            this.map.reset();
         }
         // reset is called again here, even when the map is disabled.
         this.map.reset();

      }
   }

   @Override
   public int getHeight()
   {
      return 1;
   }

   @Override
   public void setMargin(int x, int y)
   {
      // On release the recorded thumb position is cleared every time, but rendering and visibility
      // are restored only if a drag was running and the map is enabled.
      this.thumbPos = Integer.MIN_VALUE;
      if (this.dragging) {
         if (this.map.isEnabled()) {
            this.map.setRenderingEnabled(true);
            this.map.setVisible(true);
            this.map.reset();
         }
         this.dragging = false;
      }

   }

   /**
    * A point hits only if it is strictly inside the thickness-sized square centred at the x
    * position returned by the button-position call below; points on the square's edges miss.
    */
   public boolean isMinusButton(int x, int y)
   {
      x -= getOffsetX();
      y -= getOffsetY();
      int i = getPlusButtonX();
      return x > i - this.thickness / 2 && x < i + this.thickness / 2
               && y > 0 && y < this.thickness + 0;
   }

   public boolean isPlusButton(int x, int y)
   {
      x -= getOffsetX();
      y -= getOffsetY();
      int i = getMinusButtonX();
      return x > i - this.thickness / 2 && x < i + this.thickness / 2
               && y > 0 && y < this.thickness + 0;
   }

   /**
    * Returns false until reset has built the table, or when the current level's index lies beyond
    * the table.
    */
   public boolean isThumb(int x, int y)
   {
      if (this.positions != null
               && this.positions.length > this.map.getZoomLevel() - this.map.getWidth()) {
         x -= getOffsetX();
         y -= getOffsetY();
         int i = this.positions[this.map.getZoomLevel() - this.map.getWidth()];
         return x > i - this.thickness / 2 && x < i + this.thickness / 2
                  && y > 0 && y < this.thickness + 0;
      }
      else {
         return false;
      }
   }

   @Override
   public final int getLength()
   {
      return 6;
   }

   /**
    * Both enabled and selected are fixed at true, whatever the base-class fields hold.
    */
   @Override
   public final boolean isEnabled()
   {
      return true;
   }

   @Override
   public final boolean isSelected()
   {
      return true;
   }
}
