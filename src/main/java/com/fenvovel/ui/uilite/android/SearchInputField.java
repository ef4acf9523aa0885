/*
 * Wraps an AutoCompleteField in an image-backed container, optionally preceded by a spacer and a
 * fixed label built from the field's hint, and forwards most text, font, source and size calls
 * straight to that field. The constructor registers this object as the field's child listener, so
 * the field's state changes arrive in onChildChanged, which shows or hides the soft keyboard,
 * recolors the label, and then either relayouts the field or dismisses its popup. The label exists
 * only when the hint is non-empty; setInputFont, setLabelText and setMax run validateTree and then
 * buildLayout again. After revalidate the field reference is null, and the forwarding methods all
 * dereference it.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.VectorSource;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import java.util.Hashtable;

public final class SearchInputField extends ComponentContainer implements
    ChildListener, ListItemManager, ProgressBarView {
  private AutoCompleteField autoComplete;

  private TextComponent textField;

  private boolean inputActive; // hold the current state info of input field

  public SearchInputField(int id, Hashtable style, Context context,
      Toolkit toolkit, AutoCompleteField autoComplete) {
    super(id, null, context, toolkit);
    setLocation(16777215, 16777215);
    setIndex(3);
    setLookAndFeel(new ImageLnf(toolkit));

    setImages(toolkit.createDisplay(1, 0, toolkit.getResources()),
        toolkit.createDisplay(2, 0, toolkit.getResources()));
    this.autoComplete = autoComplete;
    this.autoComplete.setChildListener(this);
    // The suggestion list's parent becomes this container, and onChildChanged receives the field's
    // state changes.
    this.autoComplete.list.setContainer((Container) this);
    setStep(40);
    setPadding(0, 0, 6, 4);

    setBorderStyle(toolkit.createRenderer(1));
    
    buildLayout();
  }
  
  private void buildLayout() {
    String field = autoComplete.getHint();

    // The spacer and the label are added only for a non-empty hint; otherwise textField stays
    // null, and later setters use that null to decide whether to rebuild.
    if (field != null && field.length() > 0) {
      Component child = new ContainerItem(0, context, resourceLoader);
      child.setWidth(8);
      add(child);
      textField = resourceLoader.createLabel(field, 0);
      textField.setPadding(0, 0, 0, 0);
      textField.setFont(autoComplete.getDefaultStyle());
      // A positive preferredWidth2 on the field wins; otherwise the width is the hint's rendered
      // width plus 5, so a hint 60 pixels wide gives a 65-pixel label.
      int width = (textField != null ? (autoComplete.preferredWidth2 > 0 ? autoComplete.preferredWidth2 : (textField
          .getBorder().stringWidth(textField.getLabel()) + 5))
          : 0);
      textField.setWidth(width);
      textField.setIndex(6);
      textField.setHeight(40);
      textField.setSelectable(false);
      add(textField);
    }

    // The field always goes into its own padded layer, added after the optional label, so it sits
    // to the right of the label.
    Container layer = resourceLoader.createContainer(0);
    layer.setPadding(8, 10, 0, 0);
    layer.add(autoComplete);
    add((Component) layer);
  }
  
  @Override
  public final String getHint() {
    return autoComplete.getHint();
  }

  @Override
  public final void setBorder(TextRenderer border) {
    autoComplete.setBorder(border);
  }

  @Override
  public final void appendText(String text) {
    autoComplete.appendText(text);
  }

  @Override
  public final String getTitle() {
    return autoComplete.getTitle();
  }

  @Override
  public final void reset() {
    autoComplete.reset();
  }

  @Override
  public final int getSelectedSuggestionIndex() {
    return autoComplete.getSelectedSuggestionIndex();
  }

  @Override
  public final String getInputText() {
    return autoComplete.getInputText();
  }

  @Override
  public final void setMaxSize(int i) {
    // Writes the same value that the field's setMaxSize writes; updateSuggestions caps the popup
    // height at this many rows.
    autoComplete.visibleRows = i;
  }

  // state 1 activates the input and shows the soft keyboard, state 3 deactivates it
  @Override
  public final void onChildChanged(Component child, int state) {
    // Only states 1 and 3 change anything; any other state just reaches the invalidateAll after
    // the switch.
    switch (state) {
      case 1: {
        if (textField != null) {
          textField.setTextColors(-1, -1);
        }
        inputActive = true;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
          View view = autoComplete.getViewWrapper().getPrimaryView();
          // The keyboard is requested only for a view on screen, and any Throwable is printed and
          // ignored so the relayout below still runs.
          if (view.isShown()) {
            imm.showSoftInput(view, 0);
          }
        } catch (Throwable t) {
          t.printStackTrace();
        }
        // The field's layout posts a DelayedRefreshTask, which waits 500 ms and then calls
        // updateSuggestions to rebuild and place the popup.
        autoComplete.layout();
        break;
      }
      case 3: {
        if (textField != null) {
          textField.setTextColors(-16777216, -16777216);
        }
        inputActive = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
          imm.hideSoftInputFromWindow(autoComplete.getViewWrapper().getPrimaryView().getWindowToken(), 0);
        } catch (Throwable t) {
          t.printStackTrace();
        }
        // The field's update dismisses the suggestion popup, so leaving the input closes it.
        autoComplete.update();
        break;
      }
      default:
        break;
    }
    invalidateAll();
  }

  @Override
  public final void setSource(VectorSource source) {
    autoComplete.setSource(source);
  }

  @Override
  public final void setInputText(String m) {
    autoComplete.setInputText(m);
  }

  @Override
  public final void addItem(String itemName, boolean suppressApply) {
    autoComplete.addItem(itemName, suppressApply);
  }

  @Override
  public final void revalidate() {
    // The field's revalidate drops its source, list and suggestions and dismisses a showing popup
    // before the reference is cleared here.
    super.revalidate();

    if (autoComplete != null) {
      autoComplete.revalidate();
      autoComplete = null;
    }
    if (textField != null) {
      textField = null;
    }
  }

  @Override
  public final void setItemAt(UiComponent item, int column) {
    // The item is passed on only if no item already in that column has the same width; for
    // example, an item 30 wide is skipped when the column already holds one 30 wide.
    UiComponent[] children = autoComplete.getItems(column);
    if (children != null) {
      for (int k = 0; k < children.length; k++) {
        if (children[k].getWidth() == item.getWidth()) {
          return;
        }
      }
    }

    autoComplete.setItemAt(item, column);
  }

  @Override
  public final void setInputFont(TextRenderer style) {
    
    autoComplete.setInputFont(style);

    // A null label means the hint was empty at the last build, so the layout is rebuilt to create
    // it from the current hint.
    if (textField == null) {
      // rebuild the layout so the label is created
    	validateTree();
    	buildLayout();
    }
    else {
    	textField.setFont(style);
    }
  }

  @Override
  public final void setLabelText(String text) {
    // The hint is set on the field first, because buildLayout reads the label text back from the
    // field's hint.
    autoComplete.setHint(text);
    if(textField == null) {
    	validateTree();
    	buildLayout();
    } else {
    	textField.setText(text);
    }
  }

  @Override
  public final void setIndeterminate(boolean value) {
    autoComplete.setIndeterminate(value);
  }

  @Override
  public final void setWidth(int width) {
    super.setWidth(width);
  }

  @Override
  public final void setHint(String text) {
    autoComplete.setHint(text);
  }

  @Override
  public final void setHeight(int height) {
    super.setHeight(height);
  }

  @Override
  public final void setOpaque(boolean value) {
    visible = value;

    // Only a ComponentLayout exposes the secondary view; with GONE it takes no space, and the
    // parent's relayout below redistributes that space.
    if (layoutManager instanceof ComponentLayout) {
      View v = ((ComponentLayout) layoutManager).getWrapper().getSecondaryView();
      if (value) {
        v.setVisibility(View.VISIBLE);
      } else {
        v.setVisibility(View.GONE);
      }
    }
    
    if(parentContainer != null) {
      parentContainer.getLayoutManager().layoutChildren(parentContainer);
    }
  }

  @Override
  public final void setMax(int max) {
    // The layout is rebuilt on every call, whether or not the label exists.
    autoComplete.setMax(max);
    validateTree();
    buildLayout();
  }

  @Override
  public final void setMaxLength(int value) {
    autoComplete.setMaxLength(value);
  }

  @Override
  public final void setCursor(int val) {
    autoComplete.setCursor(val);
  }

  @Override
  public final void setFontStyle(int value) {
    autoComplete.setFontStyle(value);
  }

  @Override
  public final boolean isEnabled() {
    // Reports whether the input is active, not a general enabled flag: it starts false and only
    // onChildChanged states 1 and 3 change it.
    return inputActive;
  }

  /**
   * Focus is requested only when the field's view exists, can take focus and has a root view;
   * otherwise pendingFocus marks the request as deferred.
   */
  @Override
  public final void layout() {
    // request focus on the view now if the input can take it, else mark it as pending
    if(autoComplete.getViewWrapper() != null && autoComplete.getViewWrapper().getPrimaryView() != null && autoComplete.getViewWrapper().getPrimaryView().isFocusable()
        && autoComplete.getViewWrapper().getPrimaryView().getRootView() != null) {
      autoComplete.getViewWrapper().getPrimaryView().requestFocus();
    } else {
      pendingFocus = true;
    }
  }

  @Override
  public final int getCharWidth(int i) {
    return autoComplete.getCharWidth(i);
  }

  @Override
  public final void setFontSize(int i) {
    autoComplete.setFontSize(i);
  }

  @Override
  public final void setDepth(int i) {
    autoComplete.setDepth(i);
  }

  @Override
  public final void setProgress(int i) {
    // Zero and negative values are ignored, so the field keeps its previous value.
    if (i > 0)
      autoComplete.setProgress(i);
  }

  @Override
  public final void setStep(int i) {
    // The constructor's setStep(40) passes through here, so the field gets a step of 40.
    if (i > 0)
      autoComplete.setStep(i);
  }
}
