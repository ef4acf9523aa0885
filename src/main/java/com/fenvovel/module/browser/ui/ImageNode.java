/*
 * Builds an icon-and-label widget from a DataBuffer record and keeps the child widgets attached to
 * it. createFromData localizes the label and looks up the icon image in the context by key. It
 * then sets an optional soft-key renderer, a preferred size and a layout manager, and walks the
 * child records for menu items and listener entries before storing the widget in key. setProperty
 * sets the icon from a Display2, or treats a string as a context key and binds that key when the
 * context has no image for it yet. Child widgets are kept in a local vector and also attached to
 * the widget as a container.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.IconProvider;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class ImageNode extends ComponentList
{
  /**
   * Property name for the icon, matched case-insensitively; bindProperty also uses it for image
   * keys that cannot be resolved yet.
   */
  private static String ICON_IMAGE_KEY="iconImage";
  private Vector childWidgets;

  @Override
  public final Widget getComponent(int index){
    return(childWidgets == null?null:(Widget)childWidgets.elementAt(index));
  }

  @Override
  public final void setProperty(String name,Object value){
    // A Display2 is applied directly; a String is treated as a key to look up in the context.
    if (name.equalsIgnoreCase(ICON_IMAGE_KEY) && value instanceof Display2){
      Display2 image=(Display2)value;
      ((IconProvider)key).setIcon(image);
    } else if (name.equalsIgnoreCase(ICON_IMAGE_KEY) && value instanceof String){
      // Needs context to have been set already, because createFromData in this class does not
      // assign it.
      Display2 image=(Display2)context.getValue((String)value);
      if (image!= null){
        ((IconProvider)key).setIcon(image);
      } else {
        bindProperty(ICON_IMAGE_KEY,(String)value);
      }
    } else {
      BrowserUiUtils.setProperty((Component)key,name,value);
    }
  }

  @Override
  public final boolean loadData(DataBuffer buffer){
    return false;
  }

  @Override
  public final boolean createFromData(DataBuffer data,UiContext uiContext,UiProvider uiProvider){
    boolean promote=true;
    if (data == null || uiContext ==null || uiContext.getCurrent() == null){
      promote = false;
    } else {
      String label=localize(data.readString(1));
      com.fenvovel.framework.uilite.Widget image=((UiFactory)uiContext.getCurrent()).createLabelWidget(0,label,-1);
      String background;
      background = data.readString(2);
      // The image key is read from field 2 of the record.
      Display2 image1=(Display2)uiContext.getValue(background);
      // When the key is not yet in the context, setIcon first receives null until the
      // bound image arrives.
      if (image1== null){
        bindProperty(ICON_IMAGE_KEY,background);
      }
      ((IconProvider)image).setIcon(image1);
      // createSoftKey receives the record, the current toolkit and 6; a null result leaves the
      // widget's renderer unset.
      TextRenderer renderer=BrowserUiUtils.createSoftKey(data,(Toolkit)uiContext.getCurrent(),6);
      if (renderer!= null){
        ((IconProvider)image).setRenderer(renderer);
      }
      // Field 8 holds the height and field 12 the width; they are passed to setPreferredSize as
      // width first, then height.
      int height=(int)data.readLong(8);
      int width=(int)data.readLong(12);
      ((IconProvider)image).setPreferredSize(width,height);
      image.setLayoutManager((LayoutManager)uiContext.getItemAt(0));
      if (data.getChildCount()>0){
        for (int i=0; i<data.getChildCount(); i++){
          DataBuffer step2=data.getChild(i);
          if (step2 == null) continue;
          // Tag 900 holds menu items; in a tag 2012 record only entries tagged 2013 go to
          // addChild; any other tag is skipped.
          switch((int)step2.readLong(0)){
            case 900:
              // child widgets
              Vector children1=buildMenuItems(uiProvider,step2);
              populate(children1,uiContext);
              break;
            case 2012:
              // listener collection
              for (int k=0; k<step2.getChildCount(); k++){
                DataBuffer step3=step2.getChild(k);
                if (step3 == null) continue;
                if ((int)step3.readLong(0) == 2013){
                  addChild(step3);
                }
              }
              break;
          }
        }
      }
      // The widget becomes key only after the child records are processed, and applyBounds then
      // works on it through this node.
      key=image;
      BrowserUiUtils.applyBounds(data,this);
      promote=key != null;
    }
    return promote;
  }

  @Override
  public final boolean hasComponent(Widget child){
    // Children attach only when the label widget is a Container; otherwise nothing is recorded.
    if (child== null || !(key instanceof Container)){
      return false;
    }
    if (childWidgets==null) childWidgets=new Vector();
    childWidgets.addElement(child);
    ((Container)key).addChild((Component)child.getKey());
    return true;
  }

  @Override
  public final void reset(){
    super.reset();
    if (childWidgets!=null){
      // Each child is reset before the vector is cleared; the loop bound is read from the vector's
      // current size.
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
