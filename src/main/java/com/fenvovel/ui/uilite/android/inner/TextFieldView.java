/*
 * Shows a component as a focusable, clickable Android view built on BaseComponentView. Measuring
 * takes the size of the image the component selects, falling back to the base measurement, and
 * drawing goes through the look-and-feel when one is set. A click is sent to KeyEventHandler as a
 * DPAD_CENTER key release while the component is marked as the focused item of a SoftKeyBar model.
 * Touch state is kept in touchDown and triggers redraws.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.android.SoftKeyBar;
import com.fenvovel.ui.uilite.inner.BaseComponentView;

final public class TextFieldView extends BaseComponentView
   implements View.OnClickListener,
   View.OnFocusChangeListener,
   ComponentView {

   public final int measureWidth(int heightMeasureSpec) {
      Display2 icon = null;

      int style;
      // The image id is the first of getPreferredHeight(false) and getPreferredHeight(true) that
      // is not -1; with an id, the registry's image is used, otherwise getImage(false) and then
      // getImage(true). Example: false gives -1 and true gives 5, so registry image 5 sets the
      // width. measureHeight repeats this choice, so the two must change together.
      if (component2.getPreferredHeight(false) != -1) {
         style = component2.getPreferredHeight(false);
      } else {
         style = component2.getPreferredHeight(true);
      }

      if (style != -1) {
         icon = ComponentRegistry.getInstance().getComponent(style);
      } else if (component2.getImage(false) != null) {
         icon = (component2.getImage(false));
      } else {
         icon = (component2.getImage(true));
      }

      // When the chosen image is null, the base class measures instead.
      return (icon == null) ? super.measureWidth(heightMeasureSpec)
            : icon.getWidth();
   }

   public final int measureHeight(int widthMeasureSpec) {
      Display2 icon = null;

      int style;
      if (component2.getPreferredHeight(false) != -1) {
         style = component2.getPreferredHeight(false);
      } else {
         style = component2.getPreferredHeight(true);
      }

      if (style != -1) {
         icon = ComponentRegistry.getInstance().getComponent(style);
      } else if (component2.getImage(false) != null) {
         icon = (component2.getImage(false));
      } else {
         icon = (component2.getImage(true));
      }

      return (icon == null) ? super.measureHeight(widthMeasureSpec)
            : icon.getHeight();
   }

   protected final void onAttachedToWindow() {
      super.onAttachedToWindow();

      if (component2 instanceof AndroidComponent) {
         // The flag is read but not cleared here, so each reattachment requests focus again while
         // it stays set.
         if (((AndroidComponent) component2).pendingFocus) {
            requestFocusFromTouch();
         }
      }
   }

   /**
    * Click event is invoked when user press center point of D-PAD,
    * simulate as click on unified input event; a disabled (not focusable) button sends nothing,
    * as ClickableInputView.onClick.
    */
   public final void onClick(View view) {
      if (!isFocusable()) {
         return;
      }
      KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_DPAD_CENTER);
      Component c = (view instanceof ComponentView) ? ((ComponentView) view)
            .getComponent() : null;

      // Clearing to null after onKeyUp leaves the soft key bar with no focused item, whatever the
      // handler did with it meanwhile.
      setFocusedComponent(getComponent());
      KeyEventHandler.getInstance().onKeyUp(c, event.getKeyCode(),
            event);
      setFocusedComponent(null);
   }

   public final void onDraw(Canvas canvas) {
      if (component2.getLookAndFeel() != null) {
         // A new Graphics sized to the view wraps each canvas.
         Graphics g = factory.createGraphics(getWidth(), getHeight());
         g.setTarget(canvas);
         component2.getLookAndFeel().onShow(g, component2);
      } else {
         super.onDraw(canvas);
      }
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      // Gaining focus closes the soft keyboard, and any failure there is only printed; losing
      // focus does nothing.
      if (hasFocus) {
         // hide keyboard
         InputMethodManager imm = (InputMethodManager) getContext()
               .getSystemService(Context.INPUT_METHOD_SERVICE);
         try {
            imm.hideSoftInputFromWindow(getWindowToken(),
                  InputMethodManager.HIDE_NOT_ALWAYS);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   public final boolean onTouchEvent(MotionEvent event) {
      // While the component is hidden, touchDown is forced false and no redraw is queued; the base
      // class still gets every event.
      if (getComponent().isVisible()) {
         int type = event.getAction();
         if (type == MotionEvent.ACTION_DOWN) {
            touchDown = true;
         } else if ((type == MotionEvent.ACTION_CANCEL)
               || (type == MotionEvent.ACTION_UP)
               || (type == MotionEvent.ACTION_OUTSIDE)) {
            touchDown = false;
         }

         refresh();
      } else {
         touchDown = false;
      }

      return super.onTouchEvent(event);
   }

   public TextFieldView(Context context, Component component, Toolkit factory) {
      super(context, component, factory);

      component2 = component;
      this.factory = factory;

      setFocusable(true);
      setOnClickListener(this);
      setOnFocusChangeListener(this);
   }

   /**
    * True from a touch down until up, cancel or outside, but only while the component is visible.
    */
   public boolean touchDown;

   private Component component2;

   private Toolkit factory;

   private void setFocusedComponent(Component state) {
      // Only a SoftKeyBar model takes the value; any other model, or null, leaves nothing changed.
      Model model = this.component.getModel();
      if (model instanceof SoftKeyBar) {
         ((SoftKeyBar) model).focusedItem = state;
      }
   }
}
