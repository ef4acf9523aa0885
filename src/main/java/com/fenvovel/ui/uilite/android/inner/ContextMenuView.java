/*
 * Extends the clickable input view so that a context menu first gets the base class's entries and
 * then those the component adds through onCreateMenu; the component must be an ItemListMenu, or
 * the cast throws ClassCastException.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.view.ContextMenu;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.android.ItemListMenu;

final public class ContextMenuView extends ClickableInputView implements
      ComponentView {

   protected final void onCreateContextMenu(ContextMenu menu) {
      super.onCreateContextMenu(menu);
      ((ItemListMenu) component).onCreateMenu(menu);
   }

   public ContextMenuView(Context context, Component component,
         Toolkit factory) {
      super(context, component, factory);
   }

}
