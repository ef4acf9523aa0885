/*
 * Keeps a text field above two tree lists built from the same data buffer tree, and shows one of
 * them depending on the trimmed text. An empty filter shows the unfiltered list, which is filled
 * once from the data source with nested items hidden until their parent is marked. A non-empty
 * filter switches to the filtered list. When the old and new filters share a prefix, it hides or
 * re-shows rows already in that list; otherwise it rebuilds the list from the data source. Marking
 * and unmarking arrive through the item-listener callbacks, which expand or collapse children in
 * whichever list is current.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.ItemListener;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.ui.uilite.SelectableIndex;

import java.util.Hashtable;

/**
 * This component implements a list that can be filtered based on a prefix.
 */
public final class FilterableListView extends ComponentContainer implements TextField,
                                                           ItemListener, Labeled {
  /**
   * Event map handed unchanged to both lists; dropped in revalidate.
   */
  private Hashtable dataTable;
  /**
   * Points to unfilteredList or filteredList, whichever is visible. It is set by populateAll and
   * filterItems, and every helper that adds items uses it, so it must be set before they run.
   */
  private SelectableListView currentList;
  private SelectableListView unfilteredList;
  private SelectableListView filteredList;

  private TextField textField;
  /**
   * Trimmed filter last applied to the filtered list, empty while the unfiltered list shows;
   * compared case-insensitively so an unchanged filter is skipped.
   */
  private String lastFilterText = "";
  /**
   * Root buffer whose children are the top-level entries; each entry is read with string field 0
   * as label, long field 1 as element type and long field 3 as selection flags.
   */
  private DataBuffer dataSource;

  public FilterableListView(int resId, Hashtable eventMap, Context context,
                            Toolkit toolkit, String defText,
                            DataBuffer rs, String hint,
                            DataFactory enumerator) {
    super(resId, null, context, toolkit);
    dataSource = rs;
    dataTable = eventMap;
    // Text field.
    textField = toolkit.createTextField(null, null, -1, 0, hint, 0);
    // One display object serves as both images of the text field.
    Display2 icon = toolkit.createDisplay(11400, 0, toolkit.getResources());
    textField.setImages(icon, icon);

    // Unfiltered list.
    unfilteredList = new SelectableListView(0, dataTable, context, toolkit, false, true);
    unfilteredList.setContainer(this);

    // Filtered list.
    filteredList = new SelectableListView(0, dataTable, context, toolkit, false, true);
    filteredList.setContainer(this);

    // Both list views stay children at all times; the visibility of their secondary views, set in
    // populateAll and filterItems, decides which one the user sees.
    super.addChild(textField);
    super.addChild((Component)unfilteredList);
    // populateAll runs next and needs both lists to exist, since it hides the filtered one and
    // fills the unfiltered one.
    super.addChild((Component)filteredList);
    // Add data items.
    populateAll();
  }

  @Override
  public final void appendText(String unicode) {
    textField.appendText(unicode);
  }

  @Override
  public final int getCharWidth(int c) {
    return textField.getCharWidth(c);
  }

  @Override
  public final String getHint() {
    return textField.getHint();
  }

  @Override
  public final String getInputText() {
    return textField.getInputText();
  }

  @Override
  public final boolean dispatchEvent(InputEvent event) {
    // Events of type 20 re-run the filter before the event is passed on; every event still reaches
    // the container.
    if(event.getType() == 20) {
      filterItems();
    }
    return super.dispatchEvent(event);
  }

  @Override
  public final void onItemAdded(Item item) {
    // The priority value is used as the number of child items to walk. Each child is made visible,
    // and a non-default child that is itself marked is expanded recursively, so a nested marked
    // branch reopens fully. The current list is then laid out again and focus moves to the added
    // item's view.
    int depth = item.getPriority();
    for(int i = 0; i < depth; i++) {
      Item child = item.getChildItem(i);
      child.setVisible(true);
      if(!child.isDefault() && child.isMarked()) {
        onItemAdded(child);
      }
    }
    currentList.getLayoutManager().layoutChildren(currentList);
    ((SelectableItemView)item).getViewWrapper().getSecondaryView().requestFocus();
  }

  @Override
  public final void onItemRemoved(Item item) {
    // Mirrors onItemAdded, but every non-default child is collapsed recursively whatever its
    // marked state, and no relayout is done.
    int depth = item.getPriority();
    for(int i = 0; i < depth; i++) {
      Item child = item.getChildItem(i);
      child.setVisible(false);
      if(!child.isDefault()) {
        onItemRemoved(child);
      }
    }
  }

  @Override
  public final void revalidate() {
    // After the parent revalidate, both lists are revalidated and every reference is dropped, so
    // the delegating methods need these fields and cannot be used afterwards. The null checks let
    // a second call pass over the lists.
    super.revalidate();
    textField = null;
    if(unfilteredList != null) {
      unfilteredList.revalidate();
      unfilteredList = null;
    }
    if(filteredList != null) {
      filteredList.revalidate();
      filteredList = null;
    }
    currentList = null;
    dataSource = null;
    dataTable = null;
  }

  @Override
  public final void setBorder(TextRenderer border) {
    textField.setBorder(border);
  }

  @Override
  public final void setCursor(int index) {
    textField.setCursor(index);
  }

  @Override
  public final void setFontSize(int size) {
    textField.setFontSize(size);
  }

  @Override
  public final void setFontStyle(int style) {
    textField.setFontStyle(style);
  }

  @Override
  public final void setHint(String hint) {
    textField.setHint(hint);
  }

  @Override
  public final void setInputText(String text) {
    // Null text is stored as an empty string, which filterItems treats as no filter, so the
    // unfiltered list shows.
    String value = text != null ? text : "";
    textField.setInputText(value);
    // Filtering runs after every programmatic change of the text.
    filterItems();
  }

  @Override
  public final void setMaxLength(int length) {
    textField.setMaxLength(length);
  }

  /**
   * Returns the prefix, which is the string to filter items.
   * @return The current prefix, or an empty string if prefix is not set.
   */
  @Override
  public final String getLabel() {
    // Holds the trimmed text, so it can differ from getInputText by surrounding spaces, and it is
    // empty while the unfiltered list shows.
    return lastFilterText;
  }

  private void filterItems() {
    // Filter items when changing the string.
    String filter = textField.getInputText();
    // After trimming, "  ab " and "ab" count as the same filter.
    if(filter != null) filter = filter.trim();
    // If empty string, remove any filter and show all items.
    if(filter == null || filter.length() == 0) {
      populateAll();
      return;
    }
    // The filtered list becomes current and visible before the unchanged-filter check, so
    // repeating a filter still switches views.
    currentList = filteredList;
    filteredList.getViewWrapper().getSecondaryView().setVisibility(View.VISIBLE);
    unfilteredList.getViewWrapper().getSecondaryView().setVisibility(View.GONE);
    // If the string hasn't changed, do nothing.
    if(filter.equalsIgnoreCase(lastFilterText)) return;

    // Incremental path: it needs a non-empty previous filter related to the new one by prefix in
    // either direction. For example, "ab" then "abc" hides rows, and "abc" then "ab" reveals rows.
    // The prefix test is case-sensitive, so "ab" followed by "ABC" takes the rebuild path instead.
    if(lastFilterText.length() > 0
       && (filter.startsWith(lastFilterText) || lastFilterText.startsWith(filter))) {
      // If the previous filter is a prefix of the new one, hide items that don't match.
      if(filter.startsWith(lastFilterText)) {
        // This branch only hides rows that fail the longer filter and never shows any. Non-default
        // rows are also unmarked here.
        for(int i = 0; i < currentList.countChildren(); i++) {
          Item child = (Item)currentList.getChild(i);
          if(!matchesFilter(child, filter)) {
            child.setVisible(false);
          }
          if(!child.isDefault()) child.setMarked(false);
        }
      } else if(lastFilterText.startsWith(filter)) {
        // Else, the new filter is a prefix of the previous. Show items that match.
        for(int i = 0; i < currentList.countChildren(); i++) {
          // This branch only shows rows. Any row in the list that matches is shown, including
          // descendants that were added hidden under a collapsed parent.
          Item child = (Item)currentList.getChild(i);
          if(matchesFilter(child, filter)) {
            child.setVisible(true);
          }
        }
      }
      lastFilterText = filter;
      // Both incremental branches end by recording the filter and invalidating the list so its
      // rows repaint.
      currentList.invalidateAll();
    } else {
      // An empty previous filter, or one unrelated to the new filter, means the filtered list is
      // filled from the data source.
      currentList.validateTree();
      // Rebuild the filtered list from the data source.
      lastFilterText = filter;
      // A matching top-level entry is added with all its descendants, which start hidden. A
      // non-matching entry is left out, but its descendants are searched, so a matching child can
      // appear without its parent.
      for(int i = 0; i < dataSource.getChildCount(); i++) {
        DataBuffer rs = dataSource.getChild(i);
        int elmType = (int)rs.readLong(1);
        String label = rs.readString(0);
        int selectMode = (int)rs.readLong(3);
        if(label == null) label = "";
        // Each item gets this view as both listener and parent, is tied to the current list, and
        // points back here as its filter source.
        SelectableItemView item = (SelectableItemView)resourceLoader.createItem(elmType, label, false,
                                                                                this, this);
        item.attachTree(currentList);
        item.filterSource = this;
        // Selection flags from field 3 reach only items implementing SelectableIndex.
        if(item instanceof SelectableIndex) {
          item.setSelectedIndex(selectMode);
        }
        bindItem(rs, item);
        if(matchesFilter(item, filter)) {
          addItemWithChildren(item, rs);
        } else if(rs.getChildCount() > 0) {
          addMatchingChildren(rs, filter);
        }
      }
      currentList.getLayoutManager().layoutChildren(currentList);
    }
  }

  /**
   * Resets the filter state and shows the unfiltered list. The list is built only while it is
   * empty, so clearing a filter keeps the existing rows and their marked state.
   */
  private void populateAll() {
    lastFilterText = "";
    currentList = unfilteredList;
    filteredList.getViewWrapper().getSecondaryView().setVisibility(View.GONE);
    unfilteredList.getViewWrapper().getSecondaryView().setVisibility(View.VISIBLE);
    // Add items to list.
    if(currentList.countChildren() != 0) return;
    DataBuffer rs = dataSource;
    // Top-level entries are added visible, and their descendants follow through addChildren,
    // hidden.
    for(int i = 0; i < rs.getChildCount(); i++) {
      DataBuffer child = rs.getChild(i);
      String label = child.readString(0);
      int elmType = (int)child.readLong(1);
      int selectMode = (int)child.readLong(3);
      if(label == null) label = "";
      SelectableItemView item = (SelectableItemView)resourceLoader.createItem(elmType, label, false,
                                                                              this, this);
      item.attachTree(currentList);
      item.filterSource = this;
      if(item instanceof SelectableIndex) {
        item.setSelectedIndex(selectMode);
      }
      bindItem(child, item);
      currentList.addChild(item);
      if(child.getChildCount() > 0) {
        addChildren(child, item);
      }
    }
    currentList.getLayoutManager().layoutChildren(currentList);
  }

  /**
   * Depth-first, pre-order walk: each child is registered under its parent item, hidden, and added
   * flat to the current list before its own descendants are added.
   */
  private void addChildren(DataBuffer rs, Item parent) {
    int size = rs.getChildCount();
    for(int i = 0; i < size; i++) {
      DataBuffer s = rs.getChild(i);
      int elmType = (int)s.readLong(1);
      String label = s.readString(0);
      int selectionMode = (int)s.readLong(3);
      if(label == null) label = "";
      SelectableItemView item = (SelectableItemView)resourceLoader.createItem(elmType, label, false,
                                                                              this, this);
      item.attachTree(currentList);
      item.filterSource = this;
      if(item instanceof SelectableIndex) {
        item.setSelectedIndex(selectionMode);
      }
      bindItem(s, item);

      // Registering under the parent is what lets onItemAdded and onItemRemoved reach this item
      // through getChildItem.
      parent.addChildItem(item);
      item.setVisible(false);
      currentList.addChild(item);
      if(s.getChildCount() > 0) {
        addChildren(s, item);
      }
    }
  }

  /**
   * Reads fields 1 and 0 again to build the component shown inside the item, placed at slot 0.
   */
  private void bindItem(DataBuffer rs, Item item) {
    int elmType = (int)rs.readLong(1);
    String label = rs.readString(0);
    item.setItem(resourceLoader.createComponent(elmType, label, -1, 0), 0);
  }

  /**
   * Works like the rebuild loop, except entries labelled "any" or "cualquiera" in any case are
   * skipped together with their descendants. The parameter shadows the field of the same name.
   */
  private void addMatchingChildren(DataBuffer rs, String lastFilterText) {
    int size = rs.getChildCount();
    for(int i = 0; i < size; i++) {
      DataBuffer s = rs.getChild(i);
      int elmType = (int)s.readLong(1);
      String label = s.readString(0);
      int selectionMode = (int)s.readLong(3);
      if(label == null) label = "";
      if("any".equalsIgnoreCase(label) || "cualquiera".equalsIgnoreCase(label)) continue;

      SelectableItemView item = (SelectableItemView)resourceLoader.createItem(elmType, label, false,
                                                                              this, this);
      item.attachTree(currentList);
      item.filterSource = this;
      if(item instanceof SelectableIndex) {
        item.setSelectedIndex(selectionMode);
      }
      bindItem(s, item);
      if(matchesFilter(item, lastFilterText)) {
        addItemWithChildren(item, s);
      } else if(s.getChildCount() > 0) {
        addMatchingChildren(s, lastFilterText);
      }
    }
  }

  private void addItemWithChildren(Item item, DataBuffer rs) {
    // The matched item goes in through addNode; its descendants then follow through addChildren,
    // hidden.
    currentList.addNode((TreeNode) item);
    if(rs.getChildCount() > 0) {
      addChildren(rs, item);
    }
  }

  /**
   * Text from the first '(' onward is dropped when '(' is not the first character, so "Main St
   * (north)" is tested as "MAIN ST ". Matching ignores case, and a label matches when it starts
   * with the filter or when the filter follows a space or '/'.
   */
  private static boolean matchesFilter(Item item, String filter) {
    if(filter == null || filter.length() == 0) return true;
    String label = item.getLabel();
    int parensIndex = label.indexOf('(');
    if(parensIndex > 0) {
      label = label.substring(0, parensIndex);
    }
    if(label == null || label.length() == 0) return false;
    label = label.toUpperCase();
    filter = filter.toUpperCase();

    // "Any" items don't match a/an/any.
    if(label.startsWith("ANY")) {
      // For example, label "ANYTHING" is rejected for filter "an", but filter "anyt" is not in
      // this list and still matches.
      if(filter.equalsIgnoreCase("a") || filter.equalsIgnoreCase("an")
         || filter.equalsIgnoreCase("any")) {
        return false;
      }
    }

    // "Cualquiera" items don't match c/cu/.../cualquiera.
    if(label.startsWith("CUALQUIERA")) {
      if(filter.equalsIgnoreCase("c") || filter.equalsIgnoreCase("cu")
         || filter.equalsIgnoreCase("cua") || filter.equalsIgnoreCase("cual")
         || filter.equalsIgnoreCase("cualq") || filter.equalsIgnoreCase("cualqu")
         || filter.equalsIgnoreCase("cualqui") || filter.equalsIgnoreCase("cualquie")
         || filter.equalsIgnoreCase("cualquier") || filter.equalsIgnoreCase("cualquiera")) {
        return false;
      }
    }

    // Check if begins with filter.
    if(label.startsWith(filter)) return true;
    // Check if a word inside the label begins with filter.
    if(label.indexOf(' ' + filter) != -1) return true;
    // For example, filter "st" matches "MAIN STREET" through " ST" and "BUS/STOP" through "/ST",
    // but does not match "MAST".
    if(label.indexOf('/' + filter) != -1) return true;
    // If does not begin with filter, don't show item.
    return false;
  }
}
