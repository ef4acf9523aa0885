/*
 * Wraps a toggle or text-and-icon item built from a DataBuffer record. It caches the focus and
 * blur icons and images so each pair can be reapplied whole. createFromData reads the text, tip,
 * image names and layout fields, and resolves images through the context. Names that cannot be
 * resolved yet go to bindProperty. It picks the widget by the view field, stores it in key, and
 * turns an optional child record into menu items kept in childList. setProperty later updates the
 * text, icons, images, menu item enabling, visibility and checked state. onActivate adds childList
 * to the widget as commands, and reset clears the four cached images.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class ImageCheckItem extends BaseBrowserView {

  private static String TEXT_KEY = "text";
  private static String TIP_KEY = "tip";
  /**
   * Splits KEY_MENUREF_VALID values into a menu index and an enabled flag.
   */
  private static String SEPARATOR = "$";
  private Display2 focusIcon;
  private Display2 blurIcon;
  private Display2 focusImage;
  private Display2 blurImage;
  private String IMAGE_KEY = "image";
  private String FOCUS_IMAGE_KEY = "focusImage";
  private String BLUR_IMAGE_KEY = "blurImage";
  private String FOCUS_ICON_KEY = "focusIconImage";
  private String BLUR_ICON_KEY = "blurIconImage";
  private String CHECKED_KEY = "checked";
  
  @Override
  public final void setProperty(String key1, Object value) {
    // key1 must not be null, since equalsIgnoreCase is called on it before any other check.
    if (key1.equalsIgnoreCase(TEXT_KEY) && value instanceof String) {
      String s = (String) value;
      s = localize(s);
      ((ExtendedItem) key).setText(s);
    }
    else if (key1.equalsIgnoreCase(TIP_KEY) && value instanceof String) {
      // The tip text is localized but not applied to the widget.
      String s = (String) value;
      s = localize(s);
    }
    else if ((key1.equalsIgnoreCase(FOCUS_ICON_KEY) || key1
        .equalsIgnoreCase(BLUR_ICON_KEY))
        && value instanceof Display2) {
      // Both icons are passed on every call, so setting one keeps the other from an earlier call
      // or from createFromData. Any exception from the widget is swallowed.
      try {
        if (key1.equalsIgnoreCase(FOCUS_ICON_KEY)) {
          focusIcon = (Display2) value;
        }
        else if (key1.equalsIgnoreCase(BLUR_ICON_KEY)) {
          blurIcon = (Display2) value;
        }
        ((ExtendedItem) key).setIconImages(focusIcon, blurIcon);
      }
      catch (Exception ex) {

      }
    }
    else if ((key1.equalsIgnoreCase(FOCUS_ICON_KEY) || key1
        .equalsIgnoreCase(BLUR_ICON_KEY))
        && value instanceof String) {
      // A string names an image rather than supplying one, so it is handed to bindProperty under
      // the same key.
      bindProperty(key1, (String) value);
    }
    else if ((key1.equalsIgnoreCase(FOCUS_IMAGE_KEY) || key1
        .equalsIgnoreCase(BLUR_IMAGE_KEY))
        && value instanceof Display2) {
      // Works like the icon branch for the two background images, and failures are also ignored.
      try {
        if (key1.equalsIgnoreCase(FOCUS_IMAGE_KEY)) {
          focusImage = (Display2) value;
        }
        else if (key1.equalsIgnoreCase(BLUR_IMAGE_KEY)) {
          blurImage = (Display2) value;
        }
        ((Component) key).setImages(focusImage, blurImage);

      }
      catch (Exception ex) {

      }
    }
    else if (key1.equalsIgnoreCase(Widget.KEY_MENUREF_VALID)
        && value instanceof String) {
      // value is "<menu index>$<enabled flag>"
      String tmp = (String) value;
      // For "3$1", t is "3" and v is "1", which enables menu item 3. A value without '$' makes
      // substring throw.
      String t = tmp
          .substring(0, tmp.indexOf(SEPARATOR));
      String v = tmp
          .substring(tmp.indexOf(SEPARATOR) + 1);
      int index = Integer.parseInt(t);
      int valid = Integer.parseInt(v);
      // Indexes past the end of childList are ignored. A flag of 0 disables the item, and any
      // other number enables it.
      if (childList != null && childList.size() > index) {
        MenuItem2 mi = (MenuItem2) childList.elementAt(index);
        if (mi != null) {
          mi.enabled = (valid == 0) ? false : true;
        }
      }
    }
    else if (key1.equalsIgnoreCase(KEY_VISIBLE)
        && value instanceof String) {
      ((ExtendedItem) key).setOpaque("1".equals(value));
      // The core's back-pending flag is set on every visibility change, whether the item is shown
      // or hidden.
      BrowserCore.getInstance().setBackPending(true);
    }
    else if (key1.equalsIgnoreCase(CHECKED_KEY) && value instanceof Boolean) {
      // Compares by value, so any Boolean true checks the item and false unchecks it.
      if (value.equals(new Boolean(true))) {
        ((EditableItem) key).setChecked(true);
      }else{
        ((EditableItem) key).setChecked(false);
      }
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
  public final boolean createFromData(DataBuffer data, UiContext context,UiProvider provider) {
    // Returns false without storing anything when the record, context or current factory is
    // missing.
    if (data == null || context == null || context.getCurrent() == null) {
      return false;
    }
    this.context = context;
    UiFactory fct = (UiFactory) context.getCurrent();
    // Field 14 chooses the widget kind. Field 13 chooses the position pair used when a background
    // image is missing.
    int view = (int) data.readLong(14);
    int pos = (int) data.readLong(13);
    String text = data.readString(1);
    String tip = data.readString(3);
    String image = data.readString(2);
    String iconFouce = data.readString(4);
    String iconUrFocus = data.readString(5);
    String fouceImage = data.readString(6);
    String urFocusImage = data.readString(7);
    // Bit 2 (value 4) of field 5 becomes checked, for example state 5 gives true and state 3 gives
    // false. It is applied through setOpaque below.
    long state = data.readLong(5);
    boolean checked = ((state & (1 << 2)) != 0);
    Display2 img = (Display2) context.getValue(image);
    focusImage = (Display2) context.getValue(fouceImage);
    blurImage = (Display2) context.getValue(urFocusImage);
    // The text is resolved through the factory's string provider first and localized after that.
    text = fct.getStringProvider().getString(text);
    text = localize(text);
    tip = localize(tip);
    
    focusIcon=(Display2) context.getValue(iconFouce);
    blurIcon=(Display2) context.getValue(iconUrFocus);
    // Each name the context cannot resolve yet is passed to bindProperty under its property key.
    // img is used only for this check.
    if(img==null){
      this.bindProperty(IMAGE_KEY,image);
    }
    if(focusIcon==null){
      this.bindProperty(FOCUS_ICON_KEY,iconFouce);
    }
    if(blurIcon==null){
      this.bindProperty(BLUR_ICON_KEY,iconUrFocus);
    }
    if(focusImage==null){
      this.bindProperty(FOCUS_IMAGE_KEY,fouceImage);
    }
    if(blurImage==null){
      this.bindProperty(BLUR_IMAGE_KEY,urFocusImage);
    }
    LnfFactory lnfFactory = (LnfFactory) fct.getLnfFactory();

    ExtendedItem item = null;
    // Views 4 and 8 give toggle widgets that differ only in their boolean flag. View 2 gives no
    // widget, so the method returns false. Any other view gives a text widget carrying both icons.
    switch (view) {
      case 4:
        lnfFactory.createColorScheme(fct);
        item = fct.createToggleWidget(0, text, true);
        break;
      case 8:
        lnfFactory.createColorScheme(fct);
        item = fct.createToggleWidget(0, text, false);
        break;
      case 2:
        item = null;
        break;
      default:
        item = fct.createTextIconWidget(0, text, focusIcon,blurIcon);
        break;
    }
    if (item == null) {
      return false;
    }
    // A position pair is set only if one background image is missing: pos 2 gives (1,2), pos 3
    // gives (29,30), and anything else gives (3,4).
    if(focusImage==null || blurImage==null){
      if(pos == 2){
        ((Component)item).setPosition(1,2);
      } else if(pos == 3){
        ((Component)item).setPosition(29,30);
      } else {
        ((Component)item).setPosition(3,4);
      }
    }
    // Icons are applied only as a full pair, but images are applied even when null.
    if(focusIcon != null && blurIcon != null){
      item.setIconImages(focusIcon,blurIcon);
    }
    ((Component)item).setImages(focusImage,blurImage);
    ((Component)item).setOpaque(checked);
    key = item;
    TextRenderer sk = BrowserUiUtils
        .createSoftKey(data, context.getCurrent(), 6);
    if (sk != null) {
       ((Component)key).setFont(sk);
    }
    
    BrowserUiUtils.applyBounds(data,this);
    // Only the first child record whose field 0 reads 900 is used. Its menu items go to the widget
    // through populate and stay in childList for onActivate and menu-ref updates.
    if (data.getChildCount() > 0) {
      for (int i = 0; i < data.getChildCount(); i++) {
        DataBuffer d = data.getChild(i);
        if ((int) d.readLong(0) == 900) {
          Vector cv = buildMenuItems(provider, d);
          populate(cv,context);
          childList = cv;
          break;
        }
      }
    }
    return (key != null);
  }
  
  @Override
  public final void reset() {
    super.reset();
    focusIcon = null;
    blurIcon = null;
    focusImage = null;
    blurImage = null;
  }
  
  @Override
  public final void onActivate() {
    // With no menu items, activation does nothing. Otherwise the depth is set to 0, 1 and 4 in
    // turn before the commands are added.
    if (childList != null) {
      ((Component)key).setDepth(0);
      ((Component)key).setDepth(1);
      ((Component)key).setDepth(4);
      BrowserUiUtils.addMenuCommands((Component) key, childList, context);
    }
  }
}
