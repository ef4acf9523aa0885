/*
 * Wraps a text value editor built from a DataBuffer record and maps property keys onto it.
 * createFromData localizes the text, creates the editor and derives a byte mode from attribute
 * bits. It then sets focusability, font and packed bounds, and turns a menu child record into
 * commands through populate. setProperty later changes focusability, text, visibility and font
 * size. refresh invalidates the whole widget.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;

import java.util.Vector;

public final class TextItem extends BaseBrowserView {

  
  @Override
  public final void setProperty(String key1, Object value) {
    // Only the value 1 enables the view; any other Long disables it.
    if (key1.equalsIgnoreCase(KEY_FOCUSABLE) && value instanceof Long) {
      ((Component)key).setViewEnabled(((Long)value).longValue() == 1L);
    }
    else if (key1.equalsIgnoreCase(KEY_TEXT) && value instanceof String) {
      String s = (String) value;
      s = localize(s);
      ((ValueEditor) key).setText(s);
    }
    else if (key1.equalsIgnoreCase(KEY_VISIBLE) && value instanceof String) {
      ((Component)key).setOpaque("1".equals(value));
    }
    else if (key1.equalsIgnoreCase(Widget.KEY_FONT_SIZE) && value instanceof String) {
      TextRenderer tr = ((Component)key).getBorder();
      int size = Integer.parseInt((String)value);
      // The style ORs 8 with the value getHeight returns on the current renderer. A renderer of
      // the requested size then replaces the font, and a non-numeric size throws
      // NumberFormatException.
      int fontStyle = 8 | tr.getHeight();
      tr = ((Toolkit) context.getCurrent()).createRendererSized(fontStyle,size);
      ((Component)key).setFont(tr);
    }
    else {
      BrowserUiUtils.setProperty((Component)key, key1, value);
    }
  }
  
  @Override
  public final boolean loadData(DataBuffer data) {
    return false;
  }

  @Override
  public final void populate(Vector data, UiContext context) {
    if (data == null || data.size() == 0) {
      return;
    }
    // Each entry must be a MenuItem2. Its flags go to createCommand and also choose the slot for
    // setItemAt.
    for (int i = 0; i < data.size(); i++) {
      MenuItem2 mi = (MenuItem2) data.elementAt(i);
      ((Component)key).setItemAt(((Toolkit) context.getCurrent())
          .createCommand(mi.index, mi.label, mi.spacing, mi.flags), mi.flags);
    }
  }

  @Override
  public final boolean createFromData(DataBuffer data, UiContext context,
      UiProvider provider) {
    if (data == null || context == null || context.getCurrent() == null) {
      return false;
    }
    UiFactory uiFactory = (UiFactory) context.getCurrent();
    
    String text = data.readString(1);
    text = localize(text);
    ValueEditor ve = uiFactory.createStringWidget(0, text);
    // context is stored so the font-size branch of setProperty can reach the toolkit later.
    this.context = context;
    key = ve;
    
    int attr = (int)data.readLong(7);
    // Bits are tested in the order 1, 2, 0x40, so attr 3 gives 0 and attr 0x42 gives 1. When none
    // of these bits is set, the value is 2.
    if ((attr & 1) != 0) {
      ve.setByteValue((byte) 0);
    }
    else if ((attr & 2) != 0) {
      ve.setByteValue((byte) 1);
    }
    else if ((attr & 0x40) != 0) {
      ve.setByteValue((byte) 3);
    }
    else {
      ve.setByteValue((byte) 2);
    }
    
    long state = data.readLong(5);
    // Bit 0 of field 5 decides focusability: state 1 or 3 is focusable, and state 2 is not.
    boolean focusable =((int)state & (1 << 0)) != 0;
    ((Component)key).setViewEnabled(focusable);
    TextRenderer sk = BrowserUiUtils
        .createSoftKey(data, context.getCurrent(), 6);
    // When a soft-key font exists, a second renderer built with style 9 and that font's baseline
    // is also set as the editor's color.
    if (sk != null) {
      ((Component)key).setFont(sk);
      TextRenderer font = uiFactory
          .createTextRenderer(9, sk.getBaseline());
      ve.setColor(font);
    }
    
    // bounds are packed as four 16-bit values: x, y, w, h
    long rectValue = data.readLong(12);
    // For 0x0004000300020001 this gives x=1, y=2, w=3 and h=4.
    int x = (int)(rectValue & 0xFFFF);
    int y =  (int)(0xFFFF & (rectValue >>> 16));
    int w = (int)(0xFFFF & (rectValue >>> 32));
    int h = (int)(0xFFFF  & (rectValue >>> 48));
    ((Component)key).setBounds(x,y,w,h);
    
    // applyBounds runs after the explicit setBounds, so anything it sets comes last.
    BrowserUiUtils.applyBounds(data,this);
    
    if (data.getChildCount() > 0) {
      for (int i = 0; i < data.getChildCount(); i++) {
        DataBuffer d = data.getChild(i);
        // A menu record enables the view even when bit 0 was clear, and only the first such record
        // is used.
        if ((int) d.readLong(0) == 900) {
          ((Component)key).setViewEnabled(true);
          Vector cv = buildMenuItems(provider, d);
          populate(cv,context);
          break;
        }
      }
    }
    return (key != null);
  }

  @Override
  protected final void refresh() {
    ((Component)key).invalidateAll();
  }

}
