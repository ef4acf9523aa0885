/*
 * Shows one node of an ItemListView as a focusable Android view. A touch down forwards the event
 * to the model and marks the view pressed, so onDraw paints the node highlighted until the touch
 * ends; the base onTouchEvent then fires the click and long-click listeners this view registers on
 * itself. A click is sent to InputController as a DPAD_CENTER key release while the node is set as
 * the focused item of the tree handler, and a long click builds a context menu from the model's
 * items. Measuring uses the parent's exact size, a style setting or the component value, with the
 * item image as the height fallback.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.InputController;
import com.fenvovel.ui.uilite.android.ItemListView;
import com.fenvovel.ui.uilite.android.SelectableListView;

final public class FocusableActionView extends View implements
   View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener,
   ComponentView {

   /**
    * Only a SelectableListView handler tracks the focused item; any other Tree, or a null handler,
    * ignores the call.
    */
   private void dispatchSelection(Component item) {
      if (handler instanceof SelectableListView) {
         ((SelectableListView) handler).setFocusedItem(item);
      }
   }

   public final Component getComponent() {
      return model;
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
      // When this view calls its own listener, view is this, so c is the model.
      Component c = (view instanceof ComponentView) ? ((ComponentView) view)
            .getComponent() : null;

      // focus changes to current item
      dispatchSelection(model);

      // A plain click is reported as the DPAD_CENTER release, as the other click views do (the
      // toolkit's onKeyUp sends the centre key's select). The item counts as focused only for the
      // length of this call.
      InputController.getInstance().onKeyUp(c, event.getKeyCode(),
            event);

      // focus lose on current item
      dispatchSelection(null);
   }

   public final void onCreateContextMenu(ContextMenu menu) {
      // Each kept item becomes a menu entry in group 6, with the item's getWidth value as its id
      // and its array index as its order. Example: titles "Open", "" and "Copy" give two entries,
      // with orders 0 and 2. Focus is requested only if at least one entry was added; a null array
      // adds nothing and goes straight to the base call.
      UiComponent[] items = model.getItems(4);
      if (items != null) {
         boolean hasValidItem = false;

         if (model.getLabels().size() > 0) {
            // The header uses the first label, which must be a TextComponent.
            menu.setHeaderTitle(((TextComponent) model
                  .getLabels().elementAt(0)).getLabel());
         }

         for (int i = 0; i < items.length; i++) {
            int itemId = items[i].getWidth();
            String title = items[i].getTitle();
            if ((title != null) && (title.length() > 0)) {
               menu.add(6, itemId, i, title);
               hasValidItem = true;
            }
         }

         if (hasValidItem) {
            setFocusableInTouchMode(true);
            requestFocus();
         }
         

      }

      super.onCreateContextMenu(menu);
   }

   protected final void onDraw(Canvas canvas) {
      Graphics g = factory.createGraphics(getWidth(), getHeight());
      g.setTarget(canvas);

      // The node draws highlighted while the view has focus or while a touch is held down.
      model.paintNode(g, false, hasFocus() || pressed, model
            .getRimIndex());
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      // When registered as a focus listener, gaining focus closes the soft keyboard; any failure
      // there is only printed.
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

   public final boolean onLongClick(View view) {
      showContextMenu();
      return true;
   }

   protected final void onMeasure(int widthMeasureSpec,
         int heightMeasureSpec) {
      final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
      final int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
      final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
      final int heightSpec = MeasureSpec.getSize(heightMeasureSpec);

      int width = 0;
      int height = 0;

      // exact size from the parent, else the style setting, else the
      // component setting
      if (widthSpecMode == MeasureSpec.EXACTLY) {
         width = widthSpec;
      } else {
         IntKey lockA = (model.getStyle(Component.LOCK_A));
         if (lockA != null) {
            PropertyBag properties = lockA.handler.getProperties(lockA);
            if (properties != null) {
               // The bag must hold an Integer under LOCK_A, since the value is unboxed; without a
               // bag the width stays 0.
               width = (Integer) properties.get(Component.LOCK_A);
            }
         } else if (model.getHeight() != Integer.MAX_VALUE) {
            if (model.getHeight() != 2147483646) {
               if (model.getHeight() > 0) {
                  width = model.getHeight();
               }
            }
         }

         // Example: AT_MOST 50 with a width of 120 gives 50, while UNSPECIFIED passes 120
         // through. Width stays 0 when neither a style nor a positive index is set.
         if (widthSpecMode == MeasureSpec.AT_MOST) {
            if (width > widthSpec) {
               width = widthSpec;
            }
         }
      }

      if (heightSpecMode == MeasureSpec.EXACTLY) {
         height = heightSpec;
      } else {
         IntKey property = (model.getStyle(Component.LOCK_B));
         if (property != null) {
            PropertyBag properties = property.handler.getProperties(property);
            if (properties != null) {
               height = (Integer) properties.get(Component.LOCK_B);
            }
         } else if (model.getWidth() != Integer.MAX_VALUE) {
            if (model.getWidth() != 2147483646) {
               if (model.getWidth() > 0) {
                  height = model.getWidth();
               }
            }
         }

         if (heightSpecMode == MeasureSpec.AT_MOST) {
            if (height > heightSpec) {
               height = heightSpec;
            }
         }
      }

      // no height known yet: use the height of the item image
      if (height == 0) {
    	 // This runs after the clamp, and even for an exact height of 0, so the image can exceed
    	 // the parent's limit: AT_MOST 40 with no style and no positive value first gives 0, then
    	 // a 64-high image makes it 64.
    	 Display2 icon = model.getImage(hasFocus());
    	 if (icon != null) {
    	    height = icon.getHeight();
         }
         
      }

      setMeasuredDimension(width, height);
   }

   public final boolean onTouchEvent(MotionEvent event) {
      int type = event.getAction();
      if (type == MotionEvent.ACTION_DOWN) {
         // Only touch down reaches the model; pressed is cleared on up, cancel or outside, and
         // every event queues a redraw.
         model.handleTouch(event);
         pressed = true;
      } else if ((type == MotionEvent.ACTION_CANCEL)
            || (type == MotionEvent.ACTION_UP)
            || (type == MotionEvent.ACTION_OUTSIDE)) {
         pressed = false;
      }
      postInvalidate();

      return super.onTouchEvent(event);
   }

   public FocusableActionView(Context context, Component component,
                              Toolkit factory,
                              Tree handler) {
      super(context);

      // The component must be an ItemListView, or this cast throws ClassCastException.
      model = (ItemListView) component;
      this.factory = factory;
      this.setFocusable(true);

      setOnClickListener(this);
      setOnLongClickListener(this);

      // register event handler
      this.handler = handler;
   }

   /**
    * True between a touch down and its release; onDraw reads it.
    */
   private boolean pressed;

   private ItemListView model;

   /**
    * Public, so the tree that receives the focused item can be replaced after construction.
    */
   public Tree handler;

   private Toolkit factory;
}
