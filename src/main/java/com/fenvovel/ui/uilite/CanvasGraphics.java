/*
 * Implements the framework's Graphics drawing calls on an Android Canvas, which must be supplied
 * through setTarget before any draw. Every shape call asks obtainPaint for the one shared Paint,
 * reset and filled from the current colour state, so styles set for one call do not carry into the
 * next. Colour is held either as a plain ARGB value from setColor or as separate channels from
 * setTranslucentColor, with Integer.MIN_VALUE marking unset. Text goes through the TextRenderer
 * from setFont. When the renderer reports isBold, text is drawn with a TypefaceMetrics Paint;
 * otherwise each glyph is handed back to the renderer's drawChar.
 */
package com.fenvovel.ui.uilite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;

public final class CanvasGraphics implements Graphics {
   /**
    * Running sum of the offsets passed to translate, reported by getOriginX and getOriginY.
    */
   private int originX;
   private int originY;
   private Canvas canvas;
   
   private Path path;
   
   private TextRenderer textMetrics;
   
   /**
    * Integer.MIN_VALUE means no colour or channel has been set; obtainPaint then leaves the
    * Paint's default colour.
    */
   private int color      = Integer.MIN_VALUE; 
   private int alpha      = Integer.MIN_VALUE;
   private int green      = Integer.MIN_VALUE;
   private int red        = Integer.MIN_VALUE;
   private int blue       = Integer.MIN_VALUE;
   private int strokeWidth = Integer.MIN_VALUE;
   
   private Paint paint;
   private Toolkit host;
   
   public CanvasGraphics(BitOps dataContext, Toolkit host) {
	   this(dataContext, host, 0, 0);
   }
   
   /**
    * The Paint and Path are allocated once here and reused by every draw, which resets them before
    * use.
    */
   public CanvasGraphics(BitOps dataContext, Toolkit host, int width, int height){
	   this.host = host;
	   paint = new Paint();
	   path = new Path();
   }

   @Override
   public final Object getSurface() {
	   return canvas;
   }
   
   /**
    * Example: after setColor(0x336699), obtainPaint(true, true) gives an antialiased FILL paint of
    * 0xFF336699. After setTranslucentColor(128, 255, 0, 0) it gives a red paint with alpha 128
    * instead.
    */
   private Paint obtainPaint(boolean antialias, boolean opaque){
	   if ( paint ==null){
		   paint = new Paint();
	   } else {
		   paint.reset();
	   }
	   paint.setAntiAlias(antialias);
	   if ( opaque)
		   paint.setStyle(Paint.Style.FILL);
	   else
		   paint.setStyle(Paint.Style.STROKE);
	   // ARGB from setTranslucentColor wins over the plain colour. setColor clears alpha so the plain
	   // colour applies again.
	   if ( alpha != Integer.MIN_VALUE) {
		   paint.setARGB(alpha, red, green, blue);
	   } else if ( color!= Integer.MIN_VALUE) {
		   paint.setColor(color);
	   }
	   if ( strokeWidth != Integer.MIN_VALUE) {
		   paint.setStrokeWidth(strokeWidth);
	   }
	   return paint;
   }
  
   
   // =============[ In-house method ]===================
   
   // Anchor bits: 1 horizontal centre, 2 vertical centre, 8 right, 0x20 bottom, 0x40 baseline.
   private void drawGlyph(char ch, int x, int y, int flag, int rotation, boolean opaque){
	   if ( textMetrics.isBold()) {
		      int xmin = x;
		      int ymin = y; 
		      if ((flag & 1) != 0) {
		          xmin = xmin - textMetrics.charWidth(ch)/2;
		       }
		       if ((flag & 2) != 0) {
		           ymin = ymin - textMetrics.getDescent()/2;
		        }
		    
		        if ((flag & 8) != 0) {
		        	xmin = xmin - textMetrics.charWidth(ch);
		        }
		        if ((flag & 0x20) != 0)
		        	ymin = ymin - textMetrics.getDescent();
		        if ((flag & 0x40) != 0)
		        	ymin = ymin - textMetrics.getBaseline();
		    		// This cast needs textMetrics to be a TypefaceMetrics whenever isBold is true.
		    		// Its Paint is recoloured here, so text follows this object's current colour.
		    		Paint p  = ((TypefaceMetrics)textMetrics).paint;
				    if ( alpha != Integer.MIN_VALUE) {
					   p.setARGB(alpha, red, green, blue);
				    } else if ( color!= Integer.MIN_VALUE) {
					   p.setColor(color);
				    }
				    
					canvas.save();
					float x1 = (float)xmin;
					// Paint ascent is negative, so subtracting it moves y down. With y 10 and
					// ascent -12 the baseline lands at 22, making y the top of the glyph; save and
					// restore keep the rotation local to this glyph.
					float y1 = ymin - p.ascent();
					if ( rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation, x1, y1);
					    canvas.concat(matrix);
					}					
					
					canvas.drawText(String.valueOf(ch), x1, y1, p);
					canvas.restore();
	   } else
	      textMetrics.drawChar(ch, x, y, rotation, this);
	   
   } 
   
   
   
   // ================[ Interface method ] =================================
   @Override
   public final void drawCharAt(char ch, int x, int y, int flag, int rotation) {
	   // The anchor flag is passed as 0, so no anchor offset is applied to the glyph.
	   drawGlyph(ch, x, y, 0, rotation, false);
   }  
   
   @Override
   public final void setColor(int color) {
	   alpha = Integer.MIN_VALUE;
	   // Alpha is forced opaque: 0x123456 is stored as 0xFF123456, which getColor then returns.
	   this.color = color | 0xFF000000;
   }
   
   @Override
   public final void translate(int xTranslate, int yTranslate){
	   originX += xTranslate;
	   originY += yTranslate;
	   canvas.translate(xTranslate, yTranslate);
   }
   
   @Override
   public final void fillCircle(int x, int y, int radius) {
	   canvas.drawCircle(x, y, radius, obtainPaint(true, true));	   
   }
   
   @Override
   public final void drawLine(int x1, int y1, int x2, int y2) {
	   canvas.drawLine(x1, y1, x2, y2, obtainPaint(false, false));
   }
   
   @Override
   public final void drawThickLine(int x1, int y1, int x2, int y2, int strokeWidth) {
	   path.reset();
	   path.moveTo(x1, y1);
	   path.lineTo(x2, y2);
	   Paint p = obtainPaint(true, true);
	   // STROKE is set after obtainPaint because the opaque flag selected FILL; the cap is round
	   // and the width is the given strokeWidth.
	   p.setStrokeCap(Paint.Cap.ROUND);
	   p.setStyle(Paint.Style.STROKE);
	   p.setStrokeWidth(strokeWidth);
	   canvas.drawPath(path, p);
   }
   
   @Override
   public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	   path.reset();
	   path.moveTo(x1, y1);
	   path.lineTo(x2, y2);
	   path.lineTo(x3, y3);
	   // Only three points are added; a filled path closes itself back to the first point.
	   canvas.drawPath(path, obtainPaint(true, true));
   }
   
   @Override
   public final void setFont(TextRenderer font) {
      this.textMetrics = font;
   }
   
   @Override
   public final void drawImage(Display2 image, int x, int y, int anchorPoint){
	   if ( image == null || image.getCanvas() == null )
		   return;
	    Bitmap bitmap = (Bitmap)image.getCanvas();
	       // Example: a 20x10 image drawn at (50, 50) with anchor 1|2 has its top-left corner at
	       // (40, 45).
	       if ((anchorPoint & 1) != 0) {
	         x = x - image.getWidth()/2;
	     }
	     if ((anchorPoint & 2) != 0) {
	         y = y - image.getHeight()/2;
	     }

	     if ((anchorPoint & 8) != 0) {
	         x  = x - image.getWidth();
	     }
	     if ((anchorPoint & 0x20) != 0) {
	         y  = y - image.getHeight();
	     }
		// A recycled bitmap is skipped, and any exception thrown while drawing is caught, so the
		// image is simply not drawn.
		try { 
			if ( bitmap.isRecycled())
				return;
			canvas.drawBitmap(bitmap, x,y, obtainPaint(false,false));
		}catch(Exception ex){
			
		}
	}   
	
   
   @Override
   public final void drawRegion(Display2 image, int centerX, int centerY, int srcWidth, int srcHeight, int width , int height){
 	  if (image == null || image.getCanvas() == null)
		   return;
	   Bitmap bitmap = (Bitmap)image.getCanvas();

	   // Takes a srcWidth by srcHeight window centred in the image and scales it into a width by
	   // height box centred on (centerX, centerY). Example: a 100x80 image with source 50x40 and
	   // box 60x30 at (100, 100) gives source (25, 20, 75, 60) and destination (70, 85, 130, 115).
	   int subX1 = (image.getWidth() - srcWidth) /2;
	   int subY1 = (image.getHeight() - srcHeight) /2;
	   int subX2 = (image.getWidth() + srcWidth) /2;
	   int subY2 = (image.getHeight() + srcHeight) /2;
	   Rect subRect = new Rect(subX1, subY1, subX2, subY2);
	   
	   RectF destRect = new RectF(centerX - width/2, centerY - height/2, width/2 + centerX, height/2 + centerY);

	   Paint p = obtainPaint(false,false);
	   p.setFilterBitmap(true);
	   
	   canvas.drawBitmap(bitmap,subRect,destRect, p);
  }
   
   @Override
   public final void setTarget(Object object){
	   this.canvas = (Canvas)object;
   }
  
   @Override
   public final void drawString(String str, int x, int y, int anchorPoint){
	   if (str == null || textMetrics == null) {
		      return;
	   }
	  // Both branches shift x and y by the same anchor bits. They differ only in drawing glyph by
	  // glyph through the renderer, or the whole string at once with the typeface Paint. Example:
	  // a 40-pixel-wide string at x 100 starts at x 80 with anchor 1, or at x 60 with anchor 8.
	  if ( !textMetrics.isBold()) {
			   if ((anchorPoint & 1) != 0) {
		         x = x - textMetrics.stringWidth(str)/2;
			   }

		     if ((anchorPoint & 2) != 0) {
		        y = y - textMetrics.getDescent()/2;
		     }
		  
	         if ((anchorPoint & 8) != 0) {
	        	x -=textMetrics.stringWidth(str);
	         }
	        
	         if ((anchorPoint & 0x20) != 0)
		        	y -= textMetrics.getDescent();
	         if ((anchorPoint & 0x40) != 0)
		        	 y-= textMetrics.getBaseline();

	         for (int i = 0; i < str.length(); i++) {
	             drawGlyph(str.charAt(i), x , y, anchorPoint, 0, false);
	             x = x + textMetrics.charWidth(str.charAt(i));
	         }
		   
	  } else {
		  if ((anchorPoint & 1) != 0) {
		         x = x - textMetrics.stringWidth(str)/2;
			   }

		     if ((anchorPoint & 2) != 0) {
		        y = y - textMetrics.getDescent()/2;
		     }
		     
	         if ((anchorPoint & 8) != 0) {
	        	x -=textMetrics.stringWidth(str);
	         }
	        
	         if ((anchorPoint & 0x20) != 0)
		        	y -= textMetrics.getDescent();
	         if ((anchorPoint & 0x40) != 0)
		        	 y-= textMetrics.getBaseline();

		  
		    Paint p  = ((TypefaceMetrics)textMetrics).paint;
		    if ( alpha != Integer.MIN_VALUE) {
				   p.setARGB(alpha, red, green, blue);
			    } else if ( color!= Integer.MIN_VALUE) {
				   p.setColor(color);
			    }
		    // Subtracting the negative ascent makes y the top of the text line, as in drawGlyph.
		    canvas.drawText(str, x, y - p.ascent(), p);
		  }
   }
   @Override
   public final void drawPolyline(int[] xPoints, int npts, int type){
	   paint.reset();
  	   path.reset();
  	   int lastX = 0, lastY = 0;
  	   // xPoints holds interleaved x, y pairs, so it needs at least 2 * npts entries. A point
  	   // within 3 pixels of the last kept point on both axes is dropped unless it is the final
  	   // one: for (0,0), (2,1), (5,1) the middle point is skipped. The type argument becomes the
  	   // stroke width.
  	   for (int i = 0, j = 0; i < npts; i ++, j = j + 2){
  		   if (i == 0) {
  			   lastX = xPoints[j];
  			   lastY = xPoints[j + 1];
  			   path.moveTo(lastX, lastY);
  		   } else if (i > 0) {
  			   if (Math.abs(lastX - xPoints[j]) > 3 || Math.abs(lastY - xPoints[j + 1]) > 3 || i == npts - 1) {
  				   lastX = xPoints[j];
  	  			   lastY = xPoints[j + 1];
  	  			   path.lineTo(lastX, lastY);
  			   }
  		   }		   
  	   }
  	   Paint p = obtainPaint(true,false);
  	   p.setStrokeJoin(Paint.Join.ROUND);
  	   p.setStrokeCap(Paint.Cap.ROUND);
  	   p.setStyle(Paint.Style.STROKE);
  	   p.setStrokeWidth(type);
  	   canvas.drawPath(path, p);
  	   path.reset();
  	   p.reset();
   }

   @Override
   public final void drawRgb(int[] rgbData, int offset, int x, int y,int width, int height, boolean processA){
	   // rgbData is read from offset with a row stride equal to width, and its alpha channel is
	   // used.
	   canvas.drawBitmap(rgbData, offset, width, x, y, width, height, true, obtainPaint(false,false));
   }
   
   @Override
   public final void strokePath(int[] xPoints, int[] yPoints) {
	   // xPoints and yPoints are parallel, and yPoints must be at least as long as xPoints. An
	   // empty xPoints throws at index 0, and a single point builds a path but draws nothing.
	   path.reset();
	   path.moveTo(xPoints[0], yPoints[0]);
	   if (xPoints.length > 1) {
		   for(int i = 1; i < xPoints.length; i ++ ) {
		      path.lineTo(xPoints[i], yPoints[i]);
		   }
		   canvas.drawPath(path, obtainPaint(true, false));   
	   }	  
   }
   

   @Override
   public final int getColor(){
	   // Returns Integer.MIN_VALUE until setColor is called; setTranslucentColor does not change
	   // it.
	   return color;
   }
   
	@Override
	public final void plotPoint(int x, int y) {
		canvas.drawPoint(x, y, obtainPaint(false,false));
	}
	
	@Override
	public final void strokeCircle(int x, int y, int radius) {
		canvas.drawCircle(x, y, radius, obtainPaint(true, false));
	}
	
	@Override
	public final void strokeRect(int x1, int y1, int x2, int y2) {
		// x2 and y2 are a width and height, and the right and bottom edges are inclusive: x1 10
		// with width 5 gives a right edge at 14.
		canvas.drawRect(x1, y1, x2 + x1 - 1, y2 + y1 - 1, obtainPaint(false, false));
	}
	
	@Override
	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RectF ovel = new RectF(x, y, x + width, y + height);
		// Corners use a fixed radius of 20 on both axes.
		canvas.drawRoundRect(ovel, 20, 20, obtainPaint(true,true));
	}
	
	@Override
	public final void fillPath(int[] xPoints, int[] yPoints) {
		path.reset();
		path.moveTo(xPoints[0], yPoints[0]);
		if (xPoints.length > 1) {
			for(int i = 1 ; i < xPoints.length; i ++) {
				path.lineTo(xPoints[i], yPoints[i]);
			}
			canvas.drawPath(path, obtainPaint(true,true));
		}		
	}
	
	@Override
	public final TextRenderer getTextRenderer() {
		return textMetrics;
	}
	
	@Override
	public final void fillBackground(int color, int width, int height) {
		setColor(color);
		fillRect(0, 0, width, height);
	}
	
	@Override
	public final void fillRect(int x1, int y1, int x2, int y2) {
		// x2 and y2 are a width and height: x1 10 with width 5 fills to 15.
		canvas.drawRect(x1, y1, x2 + x1, y2 + y1, obtainPaint(false,true));
	}
	
	@Override
	public final void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {		
		RectF ovel = new RectF(x, y, x + width, y + height);
		canvas.drawRoundRect(ovel, 20, 20, obtainPaint(true, false));
	}
	
	@Override
	public final int getOriginX() {
		return originX;
	}
	
	@Override
	public final void clipRect(int x1, int y1, int x2, int y2) {		
		// Each clipRect saves the canvas state and resetClip restores it, so calls must be paired.
		canvas.save();
		// x2 and y2 are a width and height: (10, 20, 30, 40) clips to left 10, top 20, right 40
		// and bottom 60.
		canvas.clipRect(x1, y1, x1 + x2, y1 + y2);
	}
	
	@Override
	public final int getOriginY() {
		return originY;
	}
	
	@Override
	public final void setTranslucentColor(int alpha, int red, int green, int blue){
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	
	@Override
	public final void resetClip() {
		canvas.restore();
	}
	
	@Override
	public final boolean intersects(int x, int y, int width, int height) {
		// Computes the overlap of the current clip bounds with the given box, and edges that only
		// touch do not count. Example: clip (0, 0, 100, 100) and a box at x 90 with width 20
		// overlap by 10 pixels horizontally.
		int _x = canvas.getClipBounds().left;
		int _y = canvas.getClipBounds().top;
		int _w = canvas.getClipBounds().width();
		int _h = canvas.getClipBounds().height();
		int sectX = Math.max( _x, x );
	    int sectY = Math.max( _y, y );
	    int sectW = Math.min( _x+_w, x+width ) - sectX;
	    int sectH = Math.min( _y+_h, y+height ) - sectY;
	    return (sectW > 0 && sectH > 0); 
	}
}
