/*
 * Wraps an audio widget that the factory creates with the AudioHost given to the constructor, and
 * tracks child widgets attached to it. createFromData must run first because it stores the widget
 * in key. The lat and lon values, read from the record or set later through setProperty, reach the
 * widget through onPageUp and onPageDown. hasComponent records each child in childWidgets and
 * hands the child's component to the container. reset resets and drops every child.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.ui.uilite.StopListener;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class MapPointItem extends ComponentList {

  private static String LAT_KEY = "lat";
  private static String LON_KEY = "lon";
  private AudioHost audio;
  private Vector childWidgets;
  
  public MapPointItem(AudioHost audio) {
    this.audio = audio;
  }
  
  @Override
  public final Widget getComponent(int index) {
    // An index past the list size makes elementAt throw.
    return childWidgets==null?null:(Widget)childWidgets.elementAt(index);
  }
  
  @Override
  public final boolean hasComponent(Widget w) {
    if(w == null || !(key instanceof Container)){
      return false;
    }
    if(childWidgets == null){
      childWidgets = new Vector();
    }
    // Appends w and attaches its component. It returns false only for a null widget or when key is
    // not a Container.
    childWidgets.addElement(w);
    ((Container)key).setBorderStyle((Component)w.getKey());
    return true;
  }
  
  @Override
  public final void setProperty(String key2, Object value) {
    if (key2.equalsIgnoreCase(LAT_KEY) && value instanceof Long) {
      // The Long is narrowed to int, so values outside the int range wrap.
      int value2 = (int) ((Long) value).longValue();
      ((StopListener) key).onPageUp(value2);
    }
    else if (key2.equalsIgnoreCase(LON_KEY) && value instanceof Long) {
      int value2 = (int) ((Long) value).longValue();
      ((StopListener) key).onPageDown(value2);
    }
    else {
     BrowserUiUtils.setProperty((Component)key, key2, value);
    }
  }
  
  @Override
  public final boolean loadData(DataBuffer data) {
    return false;
  }
  
  @Override
  public final boolean createFromData(DataBuffer data, UiContext context,
      UiProvider provider) {
    if (data == null || context == null || context.getCurrent() == null) {
      return false;
    }
    UiFactory factory = (UiFactory) context.getCurrent();
    int lat = (int) data.readLong(7);
    int lon = (int) data.readLong(8);
    StopListener sp = factory.createAudioWidget(0,audio);
    sp.onPageUp(lat);
    sp.onPageDown(lon);
    key = sp;
    BrowserUiUtils.applyBounds(data,this);
    return (key != null);
  }

  @Override
  public final void reset() {
    super.reset();
    if(childWidgets != null){
      // Each child is reset before the list is emptied and then set to null.
      for(int i = 0; i < getComponentCount(); i++){
        getComponent(i).reset();
      }
      childWidgets.removeAllElements();
    }
    childWidgets = null;
  }

  @Override
  protected final void refresh() {
  ((Component)key).invalidateAll();
  }

  @Override
  public final int getComponentCount() {
    return childWidgets==null?0:childWidgets.size();
  }

}
