/*
 * Supplies text measurements from an Android Paint set up with a Typeface, and exposes that Paint
 * to CanvasGraphics. Because isBold returns true, CanvasGraphics draws this renderer's text with
 * the Paint directly rather than through drawChar.
 */
package com.fenvovel.ui.uilite;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;

public final class TypefaceMetrics implements TextRenderer {
   /**
    * Package-private so CanvasGraphics can read and recolour it; setTextSize also sizes the text
    * drawn with it.
    */
   Paint paint;
   
   public TypefaceMetrics(Typeface typeface) {
      paint = new Paint();
      // A null typeface leaves antialiasing off and keeps the platform default typeface.
      if ( typeface != null) {
    	  paint.setAntiAlias(true);
    	  paint.setTypeface(typeface);
      }
   }

   @Override
   public final int getHeight() {
      Typeface typeface = paint.getTypeface();
      // Returns the typeface style constant, not a pixel height.
      return typeface == null ? Typeface.DEFAULT.getStyle() : typeface.getStyle();
   }

   @Override
   public final int charWidth(final char ibit) {
	   return (int) paint.measureText(
		new char[]{ibit}, 0 , 1);
   }
   
   @Override
   public final int stringWidth(final String ibit) {
      return ibit == null || ibit.length()==0? 0 :  (int) paint.measureText(ibit);
   }

   
   @Override
   public final int charsWidth(final char[] ibit,final int bitWidth,final int bytesPerArc) { 
      // Measures bytesPerArc chars starting at index bitWidth.
      return (int) paint.measureText(ibit, bitWidth, bytesPerArc);
   }
   
   @Override
   public final void drawChar(char ch, int x, int y, int anchor, Graphics g) {
   }
   
   public final void setTextSize(int size){
	   paint.setTextSize(size);
   }
   
   @Override
   public final int getAscent() {
      // The ascent reported is the text size in pixels, while getBaseline gives the magnitude of
      // the measured ascent.
      return (int)paint.getTextSize();
   }
   
   @Override
   public final int getDescent() {
      // Returns the font's recommended line spacing from getFontMetricsInt.
      return paint.getFontMetricsInt(paint.getFontMetricsInt());
   }   
   
   @Override
   public final int getLeading() {
      return charWidth('W');
   }   
   
   
   @Override
   public final int getBaseline() {
      int absAscent = (int) paint.ascent();
      return absAscent < 0 ? -absAscent : absAscent;
   }  
   
   @Override
   public final boolean isBold() {
      return true;
   }
	
	@Override
	public final Object getFont() {
		return paint.getTypeface();
	}
	
	@Override
	public final Object getImage() {
		return paint;
	}
}
