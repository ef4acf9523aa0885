/*
 * Builds a simple widget whose y position, alignment and margin come from a DataBuffer record, and
 * maps the focusable and visible properties onto it.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class ToggleNode extends BaseBrowserView
{
  @Override
  public final void setProperty(String name, Object value){
    // Properties are ignored until createFromData has stored the widget in key.
    if (key!= null){
      // Focusable must be a Long, where 1 enables the view and any other number disables it;
      // visible must be a String, where only "1" makes the widget opaque.
      if (name.equalsIgnoreCase(KEY_FOCUSABLE) && (value instanceof Long)){
        ((Component)key).setViewEnabled(((Long)value).longValue() == 1L);
      } else if (name.equalsIgnoreCase(KEY_VISIBLE) && (value instanceof String)){
        ((Component)key).setOpaque("1".equals(value));
      } else {
        BrowserUiUtils.setProperty((Component)key ,name,value);
      }
    }
  }

  @Override
  public final void populate(Vector children,UiContext uiContext){
  }

  @Override
  public final boolean loadData(DataBuffer buffer){
    return false;
  }

  @Override
  public final boolean createFromData(DataBuffer data,UiContext uiContext,UiProvider uiProvider){
    boolean promote;
    if (data == null || uiContext ==null || uiContext.getCurrent() == null){
      promote = false;
    } else {
      Component ToggleNode=((UiFactory)uiContext.getCurrent()).createSimpleWidget(0);
      // Fields 1, 2 and 4 give the y position, alignment and margin, and field 0 gives the
      // component name; child records are never read, and populate does nothing.
      int y= (int) data.readLong(1);
      int alignment = (int)data.readLong(2);
      int gap= (int)data.readLong(4);
      ToggleNode.setY(y);
      ToggleNode.setAlignment(alignment);
      ToggleNode.setMargin(gap);
      key=ToggleNode;
      componentName=data.readString(0);
      promote=key!= null;
    }
    return promote;
  }

  @Override
  protected final void refresh(){
    ((Component)key).invalidateAll();
  }
}
