/*
 * Builds a selectable menu list from a DataBuffer record and turns an onChange parameter into a
 * script command. createFromData creates an empty menu, walks the child records for listener
 * entries and menu items, and stores the menu in key. It then reads the record's parameters and,
 * when onChange is present, adds a ScriptCall carrying this component's name. Child widgets added
 * later go into a local vector and into the menu as menu items. loadData writes the menu's item
 * count into a buffer, and getProperty reports that same count under the focused-index key.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.impl.SliderImpl;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Hashtable;
import java.util.Vector;

public final class ListNode extends ComponentList
{
  /**
   * Property names are matched case-insensitively.
   */
  private static String FOCUSED_INDEX_KEY="focusedIndex";
  private String defaultFocusKey="defaultFocus";
  private Vector childWidgets;

  @Override
  public final Widget getComponent(int index){
    return(childWidgets == null?null:(Widget)childWidgets.elementAt(index));
  }

  @Override
  public final void setProperty(String name,Object value){
    if (name.equalsIgnoreCase(defaultFocusKey) && value instanceof String){
      // The string must parse as an int, so "2" selects index 2 and anything else makes valueOf
      // throw. key is cast to SliderImpl here but to Menu2 elsewhere, so the menu from createMenu
      // must be an instance of both.
      int defaultFocus=Integer.valueOf((String)value).intValue();
      ((SliderImpl)key).setSelectedIndex(defaultFocus);
    } else {
      BrowserUiUtils.setProperty((Component)key,name,value);
    }
  }

  @Override
  public final boolean loadData(DataBuffer buffer){
    // Writes exactly one long, the current item count; a null buffer yields false and writes
    // nothing.
    if (buffer == null){
      return false;
    } else {
      buffer.writeLong((long)((Menu2)key).getItemCount());
      return true;
    }
  }

  @Override
  public final boolean createFromData(DataBuffer data,UiContext uiContext,UiProvider uiProvider){
    boolean promote=true;
    if (data == null || uiContext ==null || uiContext.getCurrent() == null){
      promote = false;
    } else {
      Menu2 menu=((UiFactory)uiContext.getCurrent()).createMenu(0);
      Vector children7;
      int i=0;
      // Null child records are skipped, and only tags 201 and 900 are handled.
      for (int j=i; j<data.getChildCount(); j++){
        DataBuffer step1=data.getChild(j);
        if (step1 == null) continue;
        switch((int)step1.readLong(0)){
          case 201:
            // listener collection
            for (int k=0; k<step1.getChildCount(); k++){
              DataBuffer step2=step1.getChild(k);
              if (step2 == null) continue;
              // Inside a 201 record, only entries tagged 2011 are passed to addChild.
              if ((int)step2.readLong(0) == 2011){
                addChild(step2);
              }
            }
            break;
          case 900:
            // child widgets
            children7=buildMenuItems(uiProvider,step1);
            populate(children7,uiContext);
            break;
        }
      }
      // The menu becomes key only after the loop, so populate runs before it is stored.
      key=menu;
      BrowserUiUtils.applyBounds(data,this);
      Hashtable list2=BrowserUiUtils.parseParams(data);
      ScriptCall script=null;
      if (list2 !=null){
        String value=(String)list2.get("onChange");
        if (value !=null){
          // The script is built from 3, the component name, the onChange text and true; for
          // example, onChange "update()" adds a call carrying "update()".
          script=new ScriptCall(3,componentName,value,true);
          addCommand(script);
        }
      }
      promote=key != null;
    }
    return promote;
  }

  @Override
  public final boolean hasComponent(Widget child){
    // A child is accepted only when the menu is a Container, and its component is added as a menu
    // item.
    if (child == null || !(key instanceof Container)){
      return false;
    }
    if (childWidgets==null) childWidgets=new Vector();
    childWidgets.addElement(child);
    ((Menu2)key).addMenuItem((com.fenvovel.framework.uilite.Widget)child.getKey());
    return true;
  }

  @Override
  public final Object getProperty(String propertyName){
    if (propertyName.equalsIgnoreCase(FOCUSED_INDEX_KEY)){
      // Returns the item count as a Long, the same number loadData writes.
      int index=((Menu2)key).getItemCount();
      return new Long(index);
    }
    return super.getProperty(propertyName);
  }

  @Override
  public final void reset(){
    super.reset();
    if (childWidgets!= null){
      // Each child is reset before the vector is cleared; getComponentCount gives the loop bound.
      for (int i=0; i<getComponentCount(); i++){
        getComponent(i).reset();
      }
      childWidgets.removeAllElements();
    }
    childWidgets=null;
  }

  @Override
  public final int getComponentCount(){
    return(childWidgets == null?0:childWidgets.size());
  }
}
