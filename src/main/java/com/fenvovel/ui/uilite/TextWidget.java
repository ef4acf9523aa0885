/*
 * Label component that draws its text through a BaseComponentView. While focused, it scrolls text
 * wider than its visible area back and forth. Type-52 timer events drive the scroll through
 * handleEvent. getSelectedIndex measures and caches the text width, and getItemCount exposes the
 * current scroll offset. onFocusChanged arms the scrolling or resets it.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Hashtable;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.framework.uilite.impl.TextViewImpl;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.inner.BaseComponentView;

public class TextWidget
  extends AndroidComponent
  implements TextViewImpl
{
  protected String text;
  protected ComponentView innerView;
  /**
   * Pixels the offset moves per timer tick.
   */
  protected int scrollStep = 2;
  private int mode;
  private int scrollMargin = 1;
  /**
   * Ticks to wait before scrolling begins and after each turn.
   */
  protected int scrollThreshold = 10;
  /**
   * A value of -1 means no tick has been seen since focus was lost; the first tick repaints once
   * and starts the count at 0.
   */
  protected int scrollCounter = -1;
  protected int scrollOffset = 0;
  /**
   * Cached text width in pixels, where 0 means not yet measured; setText clears it.
   */
  protected int extent = 0;
  /**
   * True while the text overflows; once it stops overflowing, the offset is reset exactly once.
   */
  private boolean scrollPending = false;
  protected boolean scrolled;
  protected boolean reversing;
  /**
   * Set on focus gain. While false, timer events fall through unhandled.
   */
  protected boolean scrollArmed;
  
  public TextWidget(String label, int id, Context context, Toolkit toolkit)
  {
    super(id, context, toolkit);
    // When the superclass left commandHandler null, it is filled from the toolkit's style-4 font.
    if (commandHandler == null) {
      commandHandler = toolkit.createFont(4);
    }
    text = label;
    createInnerView();
    setLocation(16777215, 16777215);
  }
  
  public TextWidget(String label, int id, Hashtable properties, Context context, Toolkit toolkit)
  {
    super(id, properties, context, toolkit);
    if (commandHandler == null) {
      commandHandler = toolkit.createFont(4);
    }
    text = label;
    createInnerView();
    setLocation(16777215, 16777215);
  }
  
  @Override
  public final int getItemCount()
  {
    return scrollOffset;
  }
  
  @Override
  public final int getSelectedIndex()
  {
    // Measures lazily. Without a renderer the result is 0 and nothing is cached. With a label 180
    // px wide, extent becomes 180 and stays until setText.
    if (extent == 0)
    {
      TextRenderer renderer = getBorder();
      if ((renderer == null) && (getLabel() != null)) {
        return 0;
      }
      if ((renderer != null) && (getLabel() != null)) {
        extent += renderer.stringWidth(getLabel());
      }
    }
    return extent;
  }
  
  @Override
  public final boolean isSelectable()
  {
    return scrolled;
  }
  
  @Override
  public final ViewWrapper getViewWrapper()
  {
    return this.innerView;
  }
  
  @Override
  protected ViewGroup.LayoutParams createLayoutParams()
  {
    return null;
  }
  
  protected void createInnerView()
  {
    this.innerView = new BaseComponentView(context, this, resourceLoader);
  }
  
  @Override
  public void setImages(Display2 primary, Display2 secondary)
  {
    primaryIcon = primary;
    secondaryIcon = secondary;
    if ((secondary != null) && (primary != null)) {
      setLocation(16777215, 16777215);
    }
  }
  
  @Override
  public boolean handleEvent(InputEvent event)
  {
    boolean handled;
    // The theme gets the event first; the superclass sees it only if the theme declines.
    if (theme != null ? theme.onEvent(event, this) : false) {
      handled = true;
    } else {
      handled = super.handleEvent(event);
      if (handled) {
        handled = true;
      } else if ((event.getType() == 52) && (scrollArmed)) {
        // Timer event: text wider than the visible area is scrolled back and forth
        int visibleWidth = getScrollOffset() - getPaddingLeft() - getHeight2();
        int textWidth = getSelectedIndex();
        if ((visibleWidth > 0) && (textWidth > visibleWidth)) {
          if (!scrollPending) {
            scrollPending = true;
          }
          // Worked example with threshold 10, step 2, margin 1, visible 100, text 130: after 11
          // waiting ticks the offset climbs 0,2,…,32, then waits 10 ticks and falls back to -2
          // before climbing again.
          if (scrollCounter >= scrollThreshold) {
            if (!reversing) {
              // Moves forward while text + margin exceeds visible + offset.
              if (textWidth + scrollMargin > visibleWidth + scrollOffset) {
                scrollOffset += scrollStep;
              } else {
                reversing = true;
                scrollCounter = 0;
              }
            } else if (scrollOffset + scrollMargin > 0) {
              scrollOffset -= scrollStep;
            } else {
              reversing = false;
              scrollCounter = 0;
            }
            invalidateAll();
          } else {
            if (scrollCounter == -1) {
              invalidateAll();
            }
            scrollCounter += 1;
          }
          // Marks that scrolling took place; isSelectable reports it.
          scrolled = true;
        } else if (scrollPending) {
          scrollPending = false;
          scrollOffset = 0;
          invalidateAll();
        }
        // Every timer tick is consumed while armed, even when the text fits.
        handled = true;
      }
    }
    return handled;
  }
  
  @Override
  public void setText(String newText)
  {
    text = newText;
    // Clearing extent makes the next getSelectedIndex measure the new text.
    extent = 0;
  }
  
  @Override
  public void revalidate()
  {
    super.revalidate();
    // getViewWrapper returns null from here on.
    this.innerView = null;
  }
  
  @Override
  public String getLabel()
  {
    return this.text;
  }
  
  @Override
  public final void setTextSize(int size)
  {
    // The value is only stored for getLength; no font size is applied here.
    mode = size;
  }
  
  @Override
  public final int getLength()
  {
    return mode;
  }
  
  @Override
  public final void onFocusChanged(boolean focused)
  {
    super.onFocusChanged(focused);
    // On gain, only the offset and the arm flag change; the counter and direction were already
    // reset when focus was last lost.
    if (focused)
    {
      scrollOffset = 0;
      scrollArmed = true;
    }
    else
    {
      scrollOffset = 0;
      scrollCounter = -1;
      reversing = false;
      scrolled = false;
      scrollArmed = false;
    }
    invalidateAll();
  }
}
