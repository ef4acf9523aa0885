/*
 * Draws a button image for a component and reports a click as a DPAD_CENTER key release to
 * KeyEventHandler. The constructor loads five images from the toolkit's resources and starts with
 * defaultIcon as the current one. onDraw places currentIcon, then overlayIcon if set, at the
 * centre or at an edge chosen by the component's alignment bits. Since the icon fields are public,
 * a new image shows once it is assigned and refresh queues a redraw.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.KeyEventHandler;

final public class KeyButtonView extends View implements View.OnClickListener,
      ComponentView {

   /**
    * Image drawn over the current image, if set.
    */
   public Display2 overlayIcon;

   public Display2 extraIcon;

   public Display2 secondExtraIcon;

   private Component component;

   private Toolkit factory;

   public Display2 firstIcon;

   public Display2 secondIcon;

   /**
    * Also used to place the image when the component is aligned to an edge.
    */
   public Display2 thirdIcon;

   public Display2 defaultIcon;

   public Display2 alternateIcon;

   /**
    * Image currently drawn.
    */
   public Display2 currentIcon;

   public KeyButtonView(Context context, Component component,
         Toolkit factory) {
      super(context);

      this.component = component;
      this.factory = factory;

      ResourceStore resources = factory.getResources();
      // Each image is built by the toolkit from its resource id and the toolkit's resource store.
      firstIcon = factory.createDisplay(10681, 0, resources);
      secondIcon = factory.createDisplay(10682, 0, resources);
      thirdIcon = factory.createDisplay(10683, 0, resources);
      defaultIcon = factory.createDisplay(10839, 0, resources);
      alternateIcon = factory.createDisplay(10840, 0, resources);
      currentIcon = defaultIcon;

      setOnClickListener(this);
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
      postInvalidate();
   }

   public final void onClick(View view) {
      KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_DPAD_CENTER);
      Component c = (view instanceof ComponentView) ? ((ComponentView) view)
            .getComponent() : null;

      // The key code is passed directly rather than read back from event; both are DPAD_CENTER.
      KeyEventHandler.getInstance().onKeyUp(c,
            KeyEvent.KEYCODE_DPAD_CENTER, event);
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      Graphics g = factory.createGraphics(getWidth(), getHeight());
      g.setTarget(canvas);

      // Placement uses getScrollOffset as the width and getHeight as the height, not the view's
      // own measured size.
      int width = component.getScrollOffset();
      int height = component.getHeight();
      int alignment = component.getAlignment();

      // centered by default, or moved to the edge given by the alignment bits
      int x = width / 2;
      int y = height / 2;
      // Bit 4 wins over bit 8, and bit 0x10 wins over bit 0x20. Example: width 200, bit 8 set and
      // a thirdIcon 40 wide give x = 200 - 20 = 180.
      if ((alignment & 4) != 0) {
         x = thirdIcon.getWidth() / 2;
      } else if ((alignment & 8) != 0) {
         x = width - thirdIcon.getWidth() / 2;
      }
      if ((alignment & 0x10) != 0) {
         y = thirdIcon.getHeight() / 2;
      } else if ((alignment & 0x20) != 0) {
         y = height - thirdIcon.getHeight() / 2;
      }

      g.drawImage(currentIcon, x, y, 3);

      Display2 overlay = overlayIcon;
      if (overlay != null) {
         g.drawImage(overlay, x, y, 3);
      }
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec,
         int heightMeasureSpec) {
      // Only values from 1 to 2147483645 become the measured size. Otherwise the width fills the
      // parent's offer and the height wraps the current image, as the layout params ask.
      int index = component.getHeight();
      // Example: getHeight 0 with a parent offer of 480 gives width 480; getWidth 2147483646 with
      // a 72-high image and AT_MOST 50 gives height 50 through resolveSize, while UNSPECIFIED
      // gives 72.
      int id = component.getWidth();

      // set the dimensions
      setMeasuredDimension((index > 0 && index < 2147483646) ? index : MeasureSpec.getSize(widthMeasureSpec),
            (id > 0 && id < 2147483646) ? id : resolveSize(currentIcon.getHeight(), heightMeasureSpec));
   }
}
