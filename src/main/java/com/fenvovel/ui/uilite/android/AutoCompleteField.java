package com.fenvovel.ui.uilite.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Refreshable;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.VectorSource;
import com.fenvovel.ui.uilite.android.inner.InnerEditBox;
import com.fenvovel.ui.uilite.android.lnf.BackgroundLnf;

import java.util.Vector;

/**
 * 
 * Implementation of android auto complete field. 
 * It displays the matching suggestions in a popup list below the input.
 */
public class AutoCompleteField extends TextField implements Refreshable, ListItemManager {

    /**
   * popup drop down for input suggestions
   * @see #updatePopupPosition(), #showPopup()
   */
  protected PopupWindow popupWindow;
	
  /* synchronized lock for pop-up window */
  protected Object popupLock = new Object();
  
  /**
   * Marquee state for a focused suggestion wider than the list. The offset moves by scrollStep per
   * type 52 event once scrollCounter has counted up to scrollDelayThreshold. A scrollCounter of -1
   * means the count has not started.
   */
  private int scrollStep = 2;
  
  private int scrollIncrement = 1;
  
  private int scrollDelayThreshold = 10;
  
  private int scrollCounter = -1;

  /**
   * When true, the next text change posts a delayed suggestion update. addItem with false skips
   * exactly one update, and the flag then returns to true.
   */
  private boolean suppressNextUpdate = true;
	
  /**
   * A list to display all possible suggestions
   */
  protected Vector suggestions;
	
  /**
   * True while the marquee is scrolling back toward offset 0.
   */
  private boolean pendingReset;
  // the text taken when a suggestion is confirmed
  private String currentText = "";
  
  /**
   * Records whether the text was empty when a suggestion was last confirmed. getSelectedSuggestionIndex
   * reports focused index 0 only when this is set.
   */
  private boolean emptyTextFlag = true;
  
  /**
   * updateSuggestions does nothing until onUpdate sets this. onRefresh clears it.
   */
  private boolean updateEnabled = false;
  
  private VectorSource source;
	
  /**
   * (0, 0) means the position has not been computed yet. updatePopupPosition computes it only in
   * that state, so a computed position is then kept.
   */
  protected int popupX = 0;
  protected int popupY = 0;

  public SuggestionList list;
	
  protected Container container;

  int visibleRows = 4;
	
  public AutoCompleteField(String label, String name, int type, int capsMode, int flags, String initialText,
      int rows, boolean multiple, int maxLen, Context context, Toolkit toolkit) {
    super(label, name, type, capsMode, initialText, rows, maxLen, context, toolkit);
		
    // The list is built with the field's row count and shares this field as its owner.
    list = new SuggestionList(rows, context, toolkit, this);

    list.maxItemCount = 50;
    
    container = toolkit.createContainer(0);
    container.setLookAndFeel(new BackgroundLnf(toolkit, false));
    container.add((Component)list);
        
    container.getLayoutManager().layoutChildren(container);
    setItem(this);   
  }
	  
  private void resetSelection() {
    if(list != null) {
      list.scrollOffset = 0;
    }
    scrollCounter = -1;
    pendingReset = false;
  }
	  
  private void refreshList() {
    ViewWrapper viewWrapper = list.getViewWrapper();
    if (viewWrapper != null) {
      ((View) viewWrapper).postInvalidate();
    }
  }
	  
  protected void showPopup() {
    try {
      /* anchor the popup to the currently focused input view */
      if(popupWindow != null) {
        // The popup is anchored only when the focused view is an InnerEditBox. Otherwise it stays
        // hidden, and any exception is swallowed. A read-only field, whose editor is disabled and
        // so never focused, anchors it to its own editor.
        View currentView = isEditable() ? ((Activity) context).getCurrentFocus() : getViewWrapper().getPrimaryView();
        if(currentView instanceof InnerEditBox) {
          popupWindow.showAsDropDown(currentView);
        }
      }
   } catch (Exception e) {
   }
 }
	  
	  protected void updatePopupPosition() {
	    /*
	     * check if popup position already has been explicitly set
	     */
	    if (popupX == 0 && popupY == 0) {
	      /*
	       * determine position
	       */
	      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	      Display display = wm.getDefaultDisplay();
	      int screenHeight = display.getHeight();
	      /*
	       * find location of anchor view
	       */
	      int[] location = new int[2];

	      // If the lookup throws, location stays {0, 0}, giving a position of (-2, height - 5 *
	      // density).
	      try {
	        getViewWrapper().getPrimaryView().getLocationOnScreen(location);
	      }catch (Exception e) {
	      }
	      popupX = location[0];
	      popupY = location[1];
	      
	      /*
	       * add padding
	       */
	      popupX -= 2;
	      // For example, an anchor at (100, 200) with height 40 and density 1.5 gives popupX 98
	      // and popupY 200 + 40 - 7 = 233.
	      popupY += getHeight() - ((int)(5.0F * ScreenHelper.getInstance().getDensity()));
	    }
	  }
	  
	  @Override
	  public String getTitle() {
	    return getText();
	  }

	  @Override
	  public final void reset() {
	    // Does nothing while the popup shows or the model is busy. Only blank text reloads the
	    // list, using filter("").
	    if(isPopupShowing() || getModel().isBusy())
	      return;
	    
	    if(getText().trim().length() == 0)
	    {
	      resetSelection();
	        // start brand new
	        list.clearSelection();
	        
	        if (source != null) {
	          suggestions = source.filter("", id);
	        } else {
	          suggestions = new Vector();
	        }
	        list.items = suggestions;
	        if (suggestions != null && !suggestions.isEmpty()) {
	          updateSuggestions();
	        }
	    }
	  }
	  
	  // hook to adjust the item list size after the items are added
	  protected void adjustListSize() {
	  }
	  
	  /**
	   * return the index of the selected suggestion, or -1
	   */
	  @Override
	  public final int getSelectedSuggestionIndex() {
	    // Returns -1 for an empty list. It also returns -1 for focused index 0 when the last
	    // confirmed text was non-empty.
	    if (list.items == null || list.items.size() == 0) {
	      return -1;
	    }
	    if (list.getFocusedIndex() == 0) {
	      if (emptyTextFlag == false) {
	        return -1;
	      }
	    }
	    return list.getFocusedIndex();
	  }
	  
	  protected int[] getRowIds() {
	    // Both ids are passed to setPosition for every row. The first also selects the image that
	    // sets row height and popup width.
	    return new int[] {11407, 11406};
	  }
	  
	  @Override
	  public final void onRefresh() {
	    updateEnabled = false;
	    dismissPopup();
	  }
	 
	  public final void refreshSuggestions() {
      if (isPopupShowing()) {
        return;
      }
      if (getText().trim().length() == 0) {
        resetSelection();
        // start brand new
        list.clearSelection();
        suggestions = new Vector();
        if (source != null) {
          suggestions = source.getAll();
        }
        list.items = suggestions;
        updateSuggestions();
        
      }
    }
	  
	  public final boolean isPopupShowing() {
	    if (popupWindow == null) {
	      return false;
	    } else {
	      return popupWindow.isShowing();
	    }
	  }
	  
	  protected final void updateSuggestions() {
	    View drawing = getViewWrapper().getPrimaryView();

	    // Nothing is rebuilt unless the field's view is shown and its window has focus.
	    if (!drawing.isShown() || !drawing.hasWindowFocus()) {
        return;
      }

	    if (updateEnabled) {
	      if (suggestions == null || suggestions.isEmpty()) {
	        reset();
	        return;
	      }

	      Display2 curDisplay;

	      int listWidth = -1, listHeight = -1;
	      String s;
	      s = getText();
	      if (s != null) {
	        s = s.trim();
	      }
	      // clear the drop down list first
	      list.validateTree();
	      for (int i = 0; i < suggestions.size(); i++) {
	        String curSuggestion = (String) suggestions.elementAt(i);
	        TextComponent item = (TextComponent) resourceLoader.createTreeNode(0, curSuggestion, null, null);
	        ((AndroidComponent) item).setPosition(getRowIds()[0], getRowIds()[1]);
	        list.addItem((TreeNode) item, false);
	      }

	      adjustListSize(); // adjust the item list size for available screen size

	      curDisplay = resourceLoader.createDisplay(getRowIds()[0], 0, resourceLoader.getResources());

	      if (visibleRows > 0) {
	        if (list.getDepth() > visibleRows) {
	          // For example, rows 30 high, visibleRows 4 and 6 selectable items give a list height
	          // of 120. The container gets 150 when it holds more than one child.
	          listHeight = curDisplay.getHeight() * visibleRows;
	          list.setHeight(listHeight);
	          if(container.getChildCount() > 1) {
	            container.setHeight(listHeight + curDisplay.getHeight()); // also include the first row
	          } else {
	            container.setHeight(listHeight);
	          }
	        } else {
	          // show maximum items
	          list.setHeight(2147483646);
	          if(container.getChildCount() > 1) {
	            container.setHeight(2147483646);
	          } else {
	            container.setHeight(list.getDepth() * curDisplay.getHeight());
	          }
	        }
	      }
	      else
	        list.setHeight(2147483646);
	      
	      if(list.countChildren() > 0) {
	    	  list.getLayoutManager().layoutChildren(list);
	      }
	      updatePopupPosition();


	      // The popup is created once and reused until DismissPopupTask sets it to null. Its width
	      // comes from the row image.
	      if (popupWindow == null) {
	        listWidth = curDisplay.getWidth();
	        container.setWidth(listWidth);
	        ViewWrapper wrapper = ((AndroidComponent) container).getViewWrapper();
	        popupWindow = new PopupWindow((View) wrapper, container.getWidth(),
	            ViewGroup.LayoutParams.WRAP_CONTENT, false);
	        popupWindow.setOutsideTouchable(false);
	        popupWindow.setTouchable(true);
	        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	        // Build.VERSION.SDK is a string, so it is parsed before the comparison.
	        if(Integer.parseInt(Build.VERSION.SDK) >= 5) {
	          // SOFT_INPUT_ADJUST_RESIZE
	          popupWindow.setSoftInputMode(0x00000010);
	        }
	      }
	      // The container is laid out before the popup is refreshed or shown, so the new rows are
	      // measured first.
	      container.getLayoutManager().layoutChildren(container);
	      if (popupWindow.isShowing()) {
	        refreshList();
	      } else {
	    		// Showing is posted through the UI thread dispatcher rather than done inline.
	    		UiThreadDispatcher.getInstance().postAction(new ShowDropDownTask(this));
	      }
	    }
	  }

	  public final void dismissPopup() {
	    if (popupWindow != null) {
	      if (popupWindow != null && popupWindow.isShowing()) {
	        // Dismissal is posted, so popupWindow stays non-null, and may still be showing, until
	        // the task runs. resetSelection runs at once.
	        UiThreadDispatcher.getInstance().postAction(new DismissPopupTask(this));
	      }
	      resetSelection();
	    }
	  }
	  
	  @Override
	  public final void onUpdate() {
	    updateEnabled = true;
	  }
	  
	  @Override
	  public final void setMaxSize(int i) {
	    visibleRows = i;
	  }
	  
	  @Override
	  public final void setSource(VectorSource source) {
	    this.source = source;
	    // The hint is switched on only when the source has at least one entry.
	    if (source != null && source.getAll().size() != 0) {
	      setIndeterminate(true);
	    }
	  }
	  
	  @Override
	  public final void addItem(String itemName, boolean suppressApply) {
	    suppressNextUpdate = suppressApply;
	    setInputText(itemName);
	  }
	  
	  @Override
	  public final void dispatchAction(boolean bsel) {
	    // The suggestions are refreshed before the superclass handles the text change.
	    applyTextChange(bsel);
	    super.dispatchAction(bsel);
	  }

	  @Override
	  public final boolean handleEvent(InputEvent event) {
	    if (event.getType() == 52) {
	      if (popupWindow != null && popupWindow.isShowing()) {
	        // if text is longer than the avaliable width, then scroll the text
	        int labelAvailWidth = list.getScrollOffset() - list.getPaddingLeft() - list.getX();
	        String text;
	        if (suggestions == null || list.getFocusedIndex() < 0 || list.getFocusedIndex() >= suggestions.size()) {
	          return false;
	        }
	        text = (String) (suggestions.elementAt(list.getFocusedIndex()));
	        int textWidth = list.style.stringWidth(text);

	        if (textWidth > labelAvailWidth && labelAvailWidth > 0) {
	          // when the scrollCounter reaches the delay threshold: -1
	          // to indicate initial delay count down, 0 to indicate
	          // scrolling threshold reached
	          if (scrollCounter >= scrollDelayThreshold) {
	            if (!pendingReset) {
	              if ((textWidth + scrollIncrement) > (labelAvailWidth + list.scrollOffset)) {
	                list.scrollOffset += scrollStep;
	              } else {
	                pendingReset = true;
	                scrollCounter = 0; // set delay threshold
	              }
	            } else {
	              if ((list.scrollOffset + scrollIncrement) > 0) {
	                list.scrollOffset -= scrollStep;
	              } else {
	                pendingReset = false;
	                scrollCounter = 0;
	              }
	            }

	            refreshList();
	          } else {
	            // only reset once for each key event
	            if (scrollCounter == -1) {
	              refreshList();
	            }
	            scrollCounter += 1;
	          }
	        }
	      }
	      return true;
	    } else if (event.getType() == 2) {
	      if (popupWindow != null && popupWindow.isShowing()) {
	        if (event.getCount() == -2) {
	          if (getText().length() == 0) {
	            emptyTextFlag = true;
	          } else
	            emptyTextFlag = false;
	          currentText = getText();

	          // take the highlighted suggestion, its text change bringing no new suggestions
	          if (suggestions != null && list.getFocusedIndex() >= 0) {
	            currentText = ((TextComponent) list.getFocused()).getLabel();
	            addItem(currentText, false);
	          }
	          dismissPopup();

	          if (currentText == null || currentText.length() == 0) {
	            return true; // nothing entered, no further processing needed
	          } else {
	            // A confirmed non-empty text is reported as a type 29 event carrying this field.
	            InputEvent e = resourceLoader.createEvent(29, id, 0, null);
	            e.setExtra(this);
	            super.handleEvent(e);
	            return true;
	          }
	        } else if (event.getCount() == -7) {
	          dismissPopup();
	          invalidateAll();
	          return true; // dismiss the pop-up list
	        } else if ((event.getCount() == resourceLoader.getUpKeyCode())
	            || (event.getCount() == resourceLoader.getDownKeyCode())) {
	          
	          int index = list.getFocusedIndex();
	          TextComponent item;
	          if (event.getCount() == resourceLoader.getUpKeyCode()) { // move the highlight to the
	            // previous selectable item
	            index--;
	            item = (TextComponent) list.getChild(index);
	            while (item != null && (!item.isSelectable())) {
	              index--;
	              item = (TextComponent) list.getChild(index);
	            } // endwhile
	            // Up from the first selectable row returns false without moving the highlight.
	            if (index < 0) { // to avoid skip the first item
	              return false;
	            }
	          } else { // if key pressed is down

	            index++;
	            item = (TextComponent) list.getChild(index);
	            while (item != null && !item.isSelectable()) {
	              index++;
	              item = (TextComponent) list.getChild(index);
	            }
	            // getItemCount counts only selectable rows, while index counts every row. Down
	            // past the end is consumed without moving.
	            if (index > list.getDepth() - 1) { // if current highlight id is the
	              // last one, then don't change
	              // the id
	              return true;
	            }
	          }

	          list.moveChild(index);

	          return true;
	        } // additional consumption for up and down
	      } else {

	        // With the popup hidden, this key opens the full list of a field that shows its drop-down
	        // arrow (dirty, set while the source has entries), as a touch does, when the text is blank
	        // or the field is not editable. Otherwise it reports the current text.
	        if (dirty && event.getCount() == -2) {
	          if (getText() == null || getText().trim().length() == 0 || !isEditable()) {

	            resetSelection();
	            // start brand new
	            list.clearSelection();
	            suggestions = new Vector();
	            if (source != null) {
	              suggestions = source.getAll();
	            }
	            list.items = suggestions;
	            updateSuggestions();
	            invalidateAll();
	            return true;
	          } else {
	            emptyTextFlag = false;
	            InputEvent e = resourceLoader.createEvent(29, id, 0, null);
	            e.setExtra(this);
	            super.handleEvent(e);
	          }
	        } else if (event.getCount() == -2 && getInputType() == 131072)
	        {
	          // load all suggestions and highlight the one matching the current text
	          loadSuggestions("", false);
	        
	          list.items = suggestions;
	          if(suggestions != null && !suggestions.isEmpty())
	          {
	            resetSelection();
	            list.clearSelection();
	            for(int i=0;i<suggestions.size();i++)
	            {
	              String lm_title = (String) suggestions.elementAt(i);
	              // Entries containing a comma match when they start with the current text. Other
	              // entries must equal it exactly. The first match gets focus.
	              if(lm_title.indexOf(',') != -1)
	              {
	                if(lm_title.startsWith(getText()))
	                {
	                  list.moveChild(i);
	                  break;
	                }
	              }
	              else
	              {
	                if(suggestions.elementAt(i).equals(getText()))
	                {
	                  list.moveChild(i);
	                  break;
	                }
	              }
	            }
	            //end of for
	  
	            updateSuggestions();
	            return true;
	          }
	        }
	      }
	    }
	    return super.handleEvent(event);
	  }
	  
	  @Override
	  public final void revalidate() {
	    super.revalidate();
	    // After this the field holds no source, list or suggestions. The popup is dismissed
	    // directly here, not posted.
	    source = null;
	    list = null;
	    suggestions = null;
	    if (popupWindow != null && popupWindow.isShowing()) {
	      popupWindow.dismiss();
	    }
	  }
	  
	  /**
	   * Loads the suggestions matching the typed word from the source.
	   */
	  protected void loadSuggestions(String typedWord, boolean bsel) {
	    suggestions = new Vector();
	    if (typedWord != null) {
	      // If no suggestions found yet, ask the source for them
	      if (source != null && (suggestions == null || suggestions.size() == 0)) {
	        suggestions = source.filter(typedWord, id);
	      }
	      // a single suggestion equal to the typed word is not offered
	      if (suggestions.size() == 1 && (suggestions.elementAt(0).toString()).equalsIgnoreCase(typedWord)) {
	        suggestions.removeAllElements();
	      }
	    }
	  }
		
	   @Override
	   protected final void createEditor() {
	    // Prepare a Looper when the calling thread has none, before the edit view is built.
	    if (Looper.myLooper() == null) {
	      Looper.prepare();
	    }
	    editor = new InnerEditBox(context, this, resourceLoader);
	    
	    // bottom padding scaled by the screen density
	    editor.setPadding(10, 0, 10, (int)(5.0F * ScreenHelper.getInstance().getDensity()));

	    editor.setId(id);
	    if (commandHandler == null) {
	      commandHandler = resourceLoader.createRenderer(7);
	    }
	    editor.setTextSize(commandHandler.getAscent());
	    editor.setSingleLine(true);
	    // The initial text given when the field is made, as TextField.createEditor shows it.
	    if (initialText != null && initialText.trim().length() > 0) {
	      editor.setText(initialText);
	      // Preset text is fully selected, so typing replaces it.
	      editor.selectAll();
	    }
	  }
	   
	   /**
	    * Read-only fields (input type 131072) are not editable.
	    */
	   public boolean isEditable() {
	     return getInputType() != 131072;
	   }

	   protected void applyTextChange(boolean bsel) {
		    // show the hint when there is no text to match
		    if (getText().length() == 0 || getInputType() == 131072 ) {
		      if (source != null) {
		        if (source.getAll().size() != 0) {
		          setIndeterminate(true);
		          invalidateAll();
		        }
		      }

		    } else {
		      /*
		       * We don't want to use the default empty hint, which is set if there is no input.
		       */
		      setIndeterminate(false);
		      invalidateAll();
		    }
		    
		    loadSuggestions(getText(), bsel);
		    if (suggestions.size() == 0) // nothing matches
	      {
	        dismissPopup();
	      } else {

	        resetSelection();
	        // if input process is changed, restart it to show the whole options 
	        if(list != null) {
	          list.clearSelection();
	        }
	        // With empty text and a non-empty source, this returns early. list.items is then not
	        // updated and no delayed update is posted.
	        if (getText().length() != 0) {
	        	setIndeterminate(false);
	        } else if(source != null){
	        	suggestions = source.getAll();
	        	if(suggestions.size() != 0){
		        	setIndeterminate(true);
		        	return;
	        	}
	        }
	        if(list != null)
	        	list.items = suggestions;
	        // The list is rebuilt later by DelayedSuggestTask, not inline.
	        if(suppressNextUpdate){
	        	resourceLoader.postCallback(new DelayedSuggestTask(this));
	        }else {
              suppressNextUpdate = true;
            }
	      }
	    }
	  
	  @Override
	  public void layout() {
	    // The layout callback rebuilds the suggestions after a delay.
	    super.layout();
	
	    // adjust position of popup list
	    resourceLoader.postCallback(new DelayedRefreshTask(this));
	  }
	  
	  @Override
	  public void update() {
	    dismissPopup();
	  }
}
