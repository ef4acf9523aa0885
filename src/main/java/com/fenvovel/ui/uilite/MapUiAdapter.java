/*
 * Adapts the framework's Graphics drawing calls onto a map CanvasPainter, so code written against
 * Graphics can draw on the map canvas. Colour, translation, lines, circles, triangles, rectangles,
 * text, text style and clipping go to the painter, some with a change of units. The other Graphics
 * methods have empty bodies or return fixed values. The adapter holds only the painter, so colour,
 * stroke width and text style live in the painter and carry over between calls.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.sdk.framework.map.CanvasPainter;

public final class MapUiAdapter implements Graphics {
   private CanvasPainter painter;

   public MapUiAdapter(CanvasPainter painter) {
      this.painter = painter;
   }

   public final Object getSurface() {
      return this.painter.getCanvas();
   }

   public final void drawCharAt(char ch, int x, int y, int width, int anchor) {
   }

   public final void setColor(int color) {
      this.painter.setColor(color);
   }

   public final void translate(int x, int y) {
      this.painter.translate(x, y);
   }

   /**
    * Graphics passes a diameter while the painter takes a radius, so size 10 draws a circle of
    * radius 5.
    */
   public final void fillCircle(int x, int y, int size) {
      this.painter.fillCircle(x, y, size / 2);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      this.painter.drawLine(x1, y1, x2, y2);
   }

   /**
    * The stroke width applies to this line only and is then set to 1, not back to any earlier
    * width, so later drawLine calls draw at width 1.
    */
   public final void drawThickLine(int x1, int y1, int x2, int y2, int strokeWidth) {
      this.painter.setStrokeWidth(strokeWidth);
      this.painter.drawLine(x1, y1, x2, y2);
      this.painter.setStrokeWidth(1);
   }

   public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      this.painter.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   /**
    * The painter gets the renderer and its image together, so a null renderer throws a
    * NullPointerException here.
    */
   public final void setFont(TextRenderer renderer) {
      this.painter.setTextStyle(renderer, renderer.getImage());
   }

   public final void drawImage(Display2 image, int x, int y, int anchor) {
   }

   public final void drawRegion(Display2 image, int srcX, int srcY, int width, int height, int x, int y) {
   }

   public final void setTarget(Object target) {
   }

   public final void drawString(String text, int x, int y, int anchor) {
      this.painter.drawText(text, x, y, anchor);
   }

   public final void drawPolyline(int[] pixels, int x, int y) {
   }

   public final void drawRgb(int[] rgb, int offset, int scanLength, int x, int y, int width, boolean processAlpha) {
   }

   public final void strokePath(int[] source, int[] target) {
   }

   public final int getColor() {
      return 0;
   }

   public final void plotPoint(int x, int y) {
   }

   /**
    * As in fillCircle, size is halved by integer division, so 7 gives radius 3.
    */
   public final void strokeCircle(int x, int y, int size) {
      this.painter.strokeCircle(x, y, size / 2);
   }

   public final void strokeRect(int x, int y, int width, int height) {
      this.painter.strokeRect(x, y, width, height);
   }

   public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
   }

   public final void fillPath(int[] source, int[] target) {
   }

   public final TextRenderer getTextRenderer() {
      return this.painter.getTextStyle();
   }

   public final void fillBackground(int color, int width, int height) {
   }

   public final void fillRect(int x, int y, int width, int height) {
      this.painter.fillRect(x, y, width, height);
   }

   public final void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
   }

   public final int getOriginX() {
      return 0;
   }

   public final void clipRect(int x, int y, int width, int height) {
      this.painter.clipRect(x, y, width, height);
   }

   public final int getOriginY() {
      return 0;
   }

   /**
    * Packs the components as ARGB with alpha in the top byte: (128, 255, 0, 0) gives 0x80FF0000.
    * Nothing masks them, so each must lie in 0..255, or it spills into the neighbouring byte.
    */
   public final void setTranslucentColor(int alpha, int red, int green, int blue) {
      int color = alpha << 24 | red << 16 | green << 8 | blue;
      this.painter.setColor(color);
   }

   /**
    * Ends clipping by calling the painter's restore rather than by setting a new clip rectangle.
    */
   public final void resetClip() {
      this.painter.restore();
   }

   public final boolean intersects(int x, int y, int width, int height) {
      return false;
   }
}
