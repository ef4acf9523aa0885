/*
 * Holds a cell size (8 wide and 12 high by default), left and top margins, and tile coordinates;
 * each setter also sets dirty, which starts true.
 */
package com.fenvovel.map60;

final class Offsets {
   protected boolean  dirty  = true;      // Set whenever a value changes
   protected int      tileY;
   protected int      tileX;
   int        height = 12;
   int        width  = 8;
   int        marginLeft  = 0;
   int        marginTop  = 0;
   public final void setMarginLeft(int i) {
      marginLeft = i;
      dirty     = true;
   }
   /**
    * Width and height are replaced together, with a single dirty update.
    */
   public final void setSize(int w, int h) {
      width  = w;
      height = h;
      dirty  = true;
   }
   public final void setMarginTop(int i) {
      marginTop = i;
      dirty    = true;
   }
}
