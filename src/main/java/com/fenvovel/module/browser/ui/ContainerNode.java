/*
 * Builds a container widget from a DataBuffer record and keeps track of the child widgets added to
 * it. createFromData reads a layout name, option bits and sizes from the record and stores the new
 * container in key. It then walks the record's children: listener entries go to addChild, and menu
 * entries are built and passed to populate, which turns each one into a command on the container.
 * hasComponent records a child in the local vector and also attaches its component to the
 * container, so getComponent and getComponentCount see only children added that way.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class ContainerNode extends ComponentList
{
  /**
   * Child widgets added through hasComponent, in insertion order; null until the first one is
   * added, and set back to null by reset.
   */
  private Vector children;

  @Override
  public final Widget getComponent(int index){
    // Returns null when no child has been added; otherwise index must be below getComponentCount
    // or elementAt throws.
    return(children == null?null:(Widget)children.elementAt(index));
  }

  @Override
  public final void setProperty(String name,Object value){
    // Relies on key already holding the container built by createFromData.
    BrowserUiUtils.setProperty((Component)key , name , value);
  }

  @Override
  public final void populate(Vector items,UiContext uiContext){
    // Null or empty input leaves the container unchanged.
    if (items==null || items.size()==0) return;
    for (int i=0; i<items.size(); i++){
      MenuItem2 item=(MenuItem2)items.elementAt(i);
      // The current toolkit makes a command from each item's index, label, spacing and flags, and
      // the command is placed on the container with the item's flags as the second argument.
      UiComponent com_item= ((Toolkit)uiContext.getCurrent()).createCommand(item.index,item.label,item.spacing,item.flags);
      ((Component)key ).setItemAt(com_item , item.flags);
    }
  }

  @Override
  public final boolean loadData(DataBuffer buffer){
    return false;
  }

  @Override
  public final boolean createFromData(DataBuffer data,UiContext uiContext,UiProvider uiProvider){
    // Ends true only when all inputs are present and key is non-null after building.
    boolean promote=true;
    if (data == null || uiContext ==null || uiContext.getCurrent() == null){
      promote=false;
    } else {
      Container container=null;
      UiFactory factory=(UiFactory)uiContext.getCurrent();
      container = factory.createContainer(0);
      String name=data.readString(1);
      // Only "absolute" and "horizontal" choose a border style (7 and 1); any other name keeps the
      // container's default.
      if (name.equals("absolute")){
        container.setBorderStyle(factory.createBorderStyle(7));
      } else if (name.equals("horizontal")){
        container.setBorderStyle(factory.createBorderStyle(1));
      }
      // key is assigned before applyBounds is called with this node, so anything it reads through
      // this node sees the new container.
      key=container;
      BrowserUiUtils.applyBounds(data,this);
      // Field 5 is a bit set: 0x01 enables the view, 0x02 runs a layout pass and 0x04 makes the
      // container opaque; for example 5 (0x01|0x04) enables the view and sets opacity without a
      // layout pass.
      int options=(int)data.readLong(5);
      if ((options&0x01) == 0x01){
        container.setViewEnabled(true);
      }
      if ((options&0x02) == 0x02){
        container.layout();
      }
      if ((options&0x04) == 0x04){
        container.setOpaque(true);
      }
      // The single value in field 6 is used for both location coordinates, and the value in field
      // 7 for all four bounds arguments.
      int scrollBar=(int)data.readLong(6);
      container.setLocation(scrollBar,scrollBar);
      int depth=(int)data.readLong(7);
      container.setBounds(depth,depth,depth,depth);
      if (data.getChildCount()>0){
        for (int i=0; i<data.getChildCount(); i++){
          DataBuffer step1=data.getChild(i);
          if (step1 == null) continue;
          // Child records are dispatched on the tag in their field 0; tags other than 177 and 900
          // are ignored.
          switch((int)step1.readLong(0)){
            case 177:
              // listener collection
              for (int j=0; j<step1.getChildCount(); j++){
                DataBuffer step2=step1.getChild(j);
                // Only entries tagged 1777 count, and just the first child of each one is passed
                // to addChild.
                if (step2.readLong(0) == 1777L){
                  DataBuffer step3=step2.getChild(0);
                  this.addChild(step3);
                }
              }
              break;
            case 900:
              // child widgets
              Vector children1=buildMenuItems(uiProvider,step1);
              populate(children1,uiContext);
              break;
          }
        }
      }
      promote=key != null;
    }
    return promote;
  }

  @Override
  public final boolean hasComponent(Widget child){
    // Children can only be attached when key is a Container, so before createFromData succeeds
    // this returns false and records nothing.
    if (child == null || !(key instanceof Container)){
      return false;
    }
    if (children == null) children=new Vector();
    children.addElement(child);
    ((Container)key).addChild((Component)child.getKey());
    return true;
  }

  @Override
  public final void reset(){
    super.reset();
    if (children!=null){
      // Each child is reset before the vector is cleared; getComponentCount bounds the loop with
      // the vector's current size.
      for (int i=0; i<getComponentCount(); i++){
        getComponent(i).reset();
      }
      children.removeAllElements();
    }
    children=null;
  }

  @Override
  public final int getComponentCount(){
    return(children == null?0:children.size());
  }

  @Override
  protected final void refresh(){
    ((Component)key).invalidateAll();
  }
}
