/*
 * A tree list item that flips its marked state on selection, telling its item listener first. Key
 * events are rewrapped into a new event that carries this item, and handed to its owner's painter.
 * Its selection mode becomes 1 only when flag bit 8 is set.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ItemListener;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.MenuNode;
import com.fenvovel.ui.uilite.SelectableIndex;
import com.fenvovel.ui.uilite.android.inner.SoftKeyView;

/**
 * A list item that toggles its marked state when selected.
 */
public final class SelectableItemView extends MenuNode implements SelectableIndex {
  /**
   * Starts at 0; only setSelectedIndex changes it, and only to 1.
   */
  private int selectionMode = 0;

  /**
   * Assigned directly by FilterableListView when it creates the item.
   */
  public Labeled filterSource;

  public SelectableItemView(int resId,
                            Context context,
                            Toolkit toolkit,
                            String label,
                            boolean hasChildren,
                            ItemListener itemListener,
                            Component parent) {
    super(resId, context, toolkit, label, hasChildren, itemListener, parent);
    // This icon is created only so its height can be used as the row height.
    Display2 icon = toolkit.createDisplay(11366, 0, toolkit.getResources());
    setFont(toolkit.createRenderer(8));
    setHeight(icon.getHeight());
  }

  @Override
  protected final void createInnerView() {
    innerView = new SoftKeyView(context, this, resourceLoader);
  }

  @Override
  protected final void notifySelected() {
    // If the item was selected, toggle marked state.
    if(!isMarked()) {
      // The listener runs before the flag flips, so inside onItemAdded isMarked() still returns
      // false for this item.
      if(itemListener != null) itemListener.onItemAdded(this);
    } else {
      if(itemListener != null) itemListener.onItemRemoved(this);
    }
    setMarked(!isMarked());
  }

  @Override
  public final int getSelectionMode() {
    return selectionMode;
  }

  @Override
  protected final boolean handleKeyEvent(InputEvent event) {
    // Wrap the keyboard event adding the source to it.
    event = resourceLoader.createEvent(57, getFlags(), 0, event.getHandler());
    // The incoming event is replaced by a new type 57 event that keeps only its handler and this
    // item's flags; the item is attached as the extra so the receiver can tell the source.
    event.setExtra(this); // Set source of this event.
    // Get the handler used by this item.
    if(eventHandler == null) {
      // The painter is looked up on the first key event and then cached in eventHandler.
      eventHandler = getOwner().getPainter();
    }
    // Handle the event.
    return eventHandler.accept(event);
  }

  @Override
  protected final boolean isActionKey(int key) {
    return key == 2;
  }

  @Override
  public final void setSelectedIndex(int flags) {
    // Only bit 8 is tested: flags 12 gives mode 1, while flags 4 leaves the mode unchanged.
    if((flags & 8) != 0) {
      selectionMode = 1;
    }
  }

  @Override
  public final boolean isEnabled() {
    // Also reports enabled while the soft key view is pressed; it relies on innerView being the
    // SoftKeyView that createInnerView makes.
    return super.isEnabled() || ((SoftKeyView) innerView).pressed;
  }
}
