/*
 * Holds the suggestion rows of an AutoCompleteField, which fills items and rows, reads
 * scrollOffset and style to scroll a long focused suggestion, and calls clearSelection before
 * loading new suggestions. Keys the list leaves unhandled go back to the field after the focus
 * index is synced. getDepth counts only selectable rows, which the field uses for popup height and
 * the down-key bound.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

import java.util.Vector;

public final class SuggestionList extends SelectableListView implements ComponentGroup {
  /**
   * Horizontal text offset in pixels; the field's handleEvent moves it by 2 per step and
   * resetSelection puts it back to 0.
   */
  public int scrollOffset = 0;

  /**
   * style for texts in list
   */
  public TextRenderer style;

  Vector items;

  private AutoCompleteField owner;

  public SuggestionList(int maxItems, Context context, Toolkit toolkit, AutoCompleteField parent) {
    super(maxItems, context, toolkit, false, true);
	this.owner = parent;
	
    setFont(toolkit.createRenderer(4));
		
    style = toolkit.createRenderer(5);
    setLookAndFeel((LookAndFeel)null);
  }

  public final void clearSelection() {
    // -1 means no row is focused, so a following down key moves focus to index 0.
    focusedIndex = -1;
  }

  @Override
  public final void revalidate() {
	super.revalidate();
    style = null;
    if (owner != null) {
      owner.revalidate();
      owner = null;
    }
    if (items != null) {
      items.removeAllElements();
      items = null;
    }
  }

  /**
   * Forwards keys not handled by the list to the owning field.
   */
  @Override
  public final boolean onUnhandledKey(InputEvent event) {
	
	// Resyncs the focus index with the focused child so the field's up and down handling starts
	// from the row actually focused.
	moveChild(children.indexOf(getFocused()));
    return owner.handleEvent(event);
  }
  
  /**
   * Returns the number of selectable items.
   */
  @Override
  public final int getDepth() {
      // Starts from all rows and subtracts each non-selectable one; 5 rows with 1 non-selectable
      // give 4.
      int items = super.getDepth();
	  for(int i=0;i<super.getDepth();i++)
	  {
		if(((TextComponent) getChild(i)).isSelectable()==false)
		{
			items--;
		}
	  }
	  return items; 
  }
  
 
}
