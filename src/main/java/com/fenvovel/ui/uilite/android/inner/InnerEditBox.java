package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.android.AutoCompleteField;
import com.fenvovel.ui.uilite.android.SearchBox;

/**
 * Text field for an AutoCompleteField that manages its suggestion popup and soft keyboard, and
 * draws a hint icon while the text is empty.
 */
final public class InnerEditBox extends InnerTextField {

   @Override
   public final void onEditorAction(int actionCode) {
      if (actionCode == EditorInfo.IME_ACTION_DONE) {
         // Done only closes the popup; the superclass still handles the action.
         editor.dismissPopup();
      } else if (actionCode == EditorInfo.IME_ACTION_SEARCH) {
         editor.dismissPopup();

         // perform action
         Component state = getComponent();
         // Search fires event 29 with the component attached and returns, so the superclass never
         // sees this action.
         InputEvent event = factory.createEvent(29,
               state.getFlags(), 0, null);
         event.setExtra(state);
         state.handleEvent(event);

         return;
      }

      super.onEditorAction(actionCode);
   }

   public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
      if (editor != null) {
         if (editor instanceof SearchBox) {
            // Only a Back key-down is intercepted, and only for a SearchBox with a painter. Key-up
            // and other keys reach the superclass.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                  && (event.getAction() == KeyEvent.ACTION_DOWN)
                  && (getComponent().getPainter() != null)) {
               InputMethodManager imm = (InputMethodManager) context
                     .getSystemService(Context.INPUT_METHOD_SERVICE);
               // Keyboard errors are printed and ignored, so the painter still gets the Back key.
               try {
                  if (imm.isActive(this)) {
                     // hide keyboard
                     imm.hideSoftInputFromWindow(element.getViewWrapper()
                           .getPrimaryView().getWindowToken(), 0);
                  }
               } catch (Throwable e) {
                  e.printStackTrace();
               }

               InputEvent target = factory.createEvent(2, keyCode, -7, null);
               // A key the painter does not consume falls through to the superclass.
               if (getComponent().getPainter().accept(target)) {
                  return true;
               }
            }
         }
      }

      return super.onKeyPreIme(keyCode, event);
   }

   public final boolean onTouchEvent(MotionEvent event) {
      // The superclass runs first, and its result is returned unchanged.
      boolean result = super.onTouchEvent(event);

      int type = event.getAction();
      switch (type) {
      case MotionEvent.ACTION_DOWN:
         if (editor.dirty) {
            editor.refreshSuggestions();
         }
         break;
      }

      return result;
   }

   public final boolean showContextMenu() {
      if (editor != null) {
         if (editor.isPopupShowing()) {
            // The suggestion popup is closed before the context menu opens.
            editor.dismissPopup();
         }
      }

      return super.showContextMenu();
   }

   public InnerEditBox(Context context, Component component,
         Toolkit factory) {
      super(context, component, factory);

      this.context = context;
      // The component must be an AutoCompleteField.
      this.editor = (AutoCompleteField) component;

      // hint  
      hintIcon = factory.createDisplay(10654, 0, factory.getResources());
   }

   protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // have an image on right side of textfield
      if (editor.dirty) {
         // need to show the hint icon when text is empty
         if (editor.getInputText().length() == 0) {
            Graphics g = factory.createGraphics(getWidth(), getHeight());
            g.setTarget(canvas);
            // Drawn after the superclass so the icon sits on top, flush with the right edge.
            g.drawImage(hintIcon, getWidth() - hintIcon.getWidth(), -1, 20);
         }
      }
   }

   private AutoCompleteField editor;

   private Context context;

   private Display2 hintIcon = null;

}
