/*
 * Builds a list widget from a DataBuffer record, choosing a radio, multi-select or plain tree from
 * flag bits, and tracks its child widgets. createFromData creates the tree, replaces its look and
 * feel and applies bounds. It then walks the child records, adding nested items through addChild
 * and menu items through populate. hasComponent appends each child to children and adds its node
 * to the tree. setProperty sets node images, the selected index or generic properties. loadData
 * writes the checked items into a buffer, and reset resets and drops every child.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class SelectableList extends ComponentList{

  private static String SELECT_INDEX_KEY = "selectIndex";
  private static String FOCUSED_INDEX_KEY = "focusedIndex";
  private static String SEPARATOR = "$";
  private Vector children;
  
  @Override
  public final boolean hasComponent(Widget w) {
    if(w == null || !(key instanceof Tree)){
      return false;
    }
    if(children == null){
      children = new Vector();
    }
    children.addElement(w);
    try{
      ((Tree)key).addNode((TreeNode)w.getKey());
    }catch(Exception e){
      
    }
    return true;
  }
  
  @Override
  public final Widget getComponent(int index) {
    return children==null?null:(Widget)children.elementAt(index);
  }
  
  @Override
  public final int getComponentCount() {
    return children==null?0:children.size();
  }
  
  @Override
  public final void setProperty(String key2, Object value) {
    // A key containing '$' sets both images of one node, so a key ending in $2 sets node 2. A bad
    // index or a failing node lookup is ignored.
    if (key2.indexOf(SEPARATOR) >= 0 && value instanceof Display2) {
      try {
        int index = Integer.parseInt(key2
            .substring(key2.indexOf(SEPARATOR) + 1));
        ((Tree) key).getNode(index).setNodeImages((Display2) value,
            (Display2) value);
      }
      catch (Exception ex) {

      }
    }
    else if (key2.equalsIgnoreCase(SELECT_INDEX_KEY)) {
      if (value instanceof Long) {
        // The index is narrowed to int before it is applied.
        int v = (int) ((Long) value).longValue();
        // The radio list (an ItemContainer) selects in its inner list, the others on isNodeSelected.
        if (key instanceof ItemContainer) {
          ((ItemContainer) key).setSelectedIndex(v);
        }
        else {
          ((Tree) key).isNodeSelected(v);
        }
      }
    }
    else {
      BrowserUiUtils.setProperty((Tree)key, key2, value);
    }
  }
  
  @Override
  public final boolean loadData(DataBuffer data) {
    if(data == null ){
      return false;
    }
    if(key instanceof Tree){
      Tree tree = (Tree)key;
      // Walks getDepth() positions and writes text and then value for each checked EditableItem,
      // so the buffer holds pairs in node order. Unchecked nodes and other node types write
      // nothing.
      for(int i = 0; i < tree.getDepth(); i++){
        if(tree.getNode(i) instanceof EditableItem){
          EditableItem item = (EditableItem)tree.getNode(i);
          if(item.isChecked()){
            data.writeString(item.getText());
            data.writeLong(item.getValue());
          }
        }
      }
      return true;
    }else{
      int count = ((Tree)key).getNodeCount();
      if(data == null){
        return false;
      }
      data.writeLong(count);
      return true;
    }  
  }

  @Override
  public final boolean createFromData(DataBuffer data, UiContext context,
      UiProvider provider) {
    // Flag bit 2 gives a radio list and bit 4 a multi-select list, and radio wins when both are
    // set. For example, flags 6 gives radio, 4 gives multi-select and 0 gives a plain tree.
    int flags = (int) data.readLong(7);
    boolean isRadio = ((flags & 2) == 2);
    boolean isMulti = ((flags & 4) == 4);
    UiFactory f = (UiFactory)context.getCurrent();
    Tree tree = null;
    if(isRadio){
      tree = f.createNamedWidget(0,null,localize(data.readString(1)),"",-1);
    }else if(isMulti){
      tree = f.createSizedWidget(0,10,false);
    }else{
      tree = f.createTreeWidget(0, false,true);
    }
    // The look and feel is cleared first, then replaced by one the factory's look-and-feel factory
    // creates.
    tree.setLookAndFeel(null);
    LnfFactory fct = (LnfFactory)f.getLnfFactory();
    tree.setLookAndFeel(fct.createLookAndFeel(f));
    key = tree;

    BrowserUiUtils.applyBounds(data,this);  
    if (data.getChildCount() > 0) {
      for (int i = 0; i < data.getChildCount(); i++) {
        DataBuffer d = data.getChild(i);
        if (d == null) {
          continue;
        }
        // In a record whose field 0 reads 77, only children reading 777 are added, each through
        // its first child. A record reading 900 supplies menu items, and all other records are
        // skipped.
        switch ((int)d.readLong(0)) {
          case 77:
            for (int j = 0; j < d.getChildCount(); j++) {
              DataBuffer dd = d.getChild(j);
              if (dd.readLong(0) == 777L) {
                addChild(dd.getChild(0));
              }
            }
            break;
          case 900:
            Vector cv = buildMenuItems(provider, d);
            populate(cv,context);
            break;
          default:
            continue;
        }
      }
    }
    return (key != null);
  }

  @Override
  public final void reset() {
    super.reset();
    if(children != null){
      // Children are reset one by one before the list is emptied and discarded.
      for(int i = 0; i < getComponentCount(); i++){
        getComponent(i).reset();
      }
      children.removeAllElements();
    }
    children = null;
  }

  @Override
  public final Object getProperty(String key2) {
    Object value = null;
    if (key2.equalsIgnoreCase(FOCUSED_INDEX_KEY)) {
      // focusedIndex returns the tree's node count wrapped as a Long.
      int count = ((Tree) key).getNodeCount();
      value = new Long(count);
    }
    else {
      value = super.getProperty(key2);
    }
    return value;
  }
  
}
