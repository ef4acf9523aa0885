/*
 * Draws a single component through its look-and-feel on a plain View, and sizes the view from that
 * component's settings rather than from the parent's measure specs. Width and height each take the
 * first available of: the LOCK_A or LOCK_B style property, the component's own value, then a
 * fallback from the scroll offset or zoom or the first item image. The component must be an
 * AndroidComponent, since onMeasure casts it.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.android.SuggestPanel;

final public class CanvasComponentView extends View implements ComponentView {

   public CanvasComponentView(Context context, Component component,
         Toolkit factory) {
      super(context);
      this.component = component;
      this.factory = factory;
   }

   public final Component getComponent() {
      return component;
   }

   public final View getPrimaryView() {
      return this;
   }

   public final View getSecondaryView() {
      return this;
   }

   public final void refresh() {
      // postInvalidate only queues the redraw, so refresh can be called from any thread.
      postInvalidate();
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      // A new Graphics is made for every draw, sized to the view and bound to this canvas; with no
      // look-and-feel the view paints nothing here.
      Graphics g = factory.createGraphics(getWidth(), getHeight());
      g.setTarget(canvas);
      if (component.getLookAndFeel() != null) {
         component.getLookAndFeel().onShow(g, component);
      }
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec,
         int heightMeasureSpec) {
      MeasureSpec.getMode(widthMeasureSpec);
      MeasureSpec.getSize(heightMeasureSpec);

      // width: style setting first, then the component setting, then the
      // first image
      int width;
      IntKey lockA = ((AndroidComponent) component).getStyle(Component.LOCK_A);
      if (lockA != null) {
         PropertyBag properties = lockA.handler.getProperties(lockA);
         // The property bag must hold an Integer under LOCK_A, since the value is unboxed; a
         // missing bag gives width 0.
         width = (properties != null) ? ((Integer) properties
               .get(Component.LOCK_A)).intValue() : 0;
      } else if (component.getHeight() != Integer.MAX_VALUE) {
         // 2147483646 falls back to the scroll offset, or to the first image's width when that is
         // zero or less. The component must then be a SuggestPanel with at least one image.
         if (component.getHeight() != 2147483646) {
            width = component.getHeight();
         } else if (component.getScrollOffset() <= 0) {
            width = ((SuggestPanel) component).getItems()[0].getWidth();
         } else {
            width = component.getScrollOffset();
         }
      } else {
         // Integer.MAX_VALUE means no size, so the width measures as 0; the height below is
         // handled the same way.
         width = 0;
      }

      // height: same order as the width
      int height;
      IntKey lockB = ((AndroidComponent) component).getStyle(Component.LOCK_B);
      if (lockB != null) {
         PropertyBag properties = lockB.handler.getProperties(lockB);
         if (properties != null) {
            height = (Integer) properties.get(Component.LOCK_B);
         } else {
            height = 0;
         }
      } else if (component.getWidth() != Integer.MAX_VALUE) {
         if (component.getWidth() != 2147483646) {
            height = component.getWidth();
         } else if (component.getZoom() <= 0) {
            // As for width, this fallback needs a SuggestPanel with at least one image.
            height = ((SuggestPanel) component).getItems()[0].getHeight();
         } else {
            // Example: no LOCK_B style, getWidth 2147483646 and getZoom 40 give height 40; with
            // zoom 0 the first item's image height is used instead.
            height = component.getZoom();
         }
      } else {
         height = 0;
      }

      // set the dimensions
      setMeasuredDimension(width, height);
   }

   private Component component;

   private Toolkit factory;
}
