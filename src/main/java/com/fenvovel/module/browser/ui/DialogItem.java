/*
 * Builds a popup dialog from a parameter vector, then lets property keys adjust it. buildDialog
 * must run first. It stores the context and creates the popup through the current UiFactory. It
 * then fills in the title, hint, option items, preselection and an optional check item. It keeps
 * the popup as builder and the popup's menu model as key. setProperty then sends button and
 * message keys to builder, and sends the listener and unknown keys to key. The callback name and
 * parameters are stored here so getProperty can return them.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.PlaceholderResolver;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.ui.uilite.Checkable;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class DialogItem extends BaseBrowserView {

  /**
   * Compared with the Long passed under the type key; any other number adds the YES and NO pair
   * instead of a single OK.
   */
  private static int OK_TYPE = 2;
  private static String TYPE_KEY = "type";
  private static String MESSAGE_KEY = "message";
  public static String CALLBACK_KEY = "callback";
  public static String LISTENER_KEY = "UIEventListener";
  private static String TRUE_STRING_KEY = "trueString";
  private static String FALSE_STRING_KEY = "falseString";
  /**
   * getProperty matches keys that start with this text, so a key such as callbackParam$1 reads
   * element 1 of callbackParams.
   */
  public static String CALLBACK_PARAM_KEY = "callbackParam"; 
  private static String TIP_STATUS_KEY = "tipStatus";
  public static String SHOW_ICON_KEY = "showIcon";
  private String callback;
  private int[] callbackParams;
  private MenuItemBox builder;
  
  @Override
  public final void setProperty(String key1, Object value) {
    // A null key does nothing. Matching below ignores case, except for CALLBACK_PARAM_KEY, which
    // uses equals.
    if (key1 == null) {
      return;
    }
    if (key1.equalsIgnoreCase(FALSE_STRING_KEY)) {
      // Adds a button that answers CODE_DEACTIVATE and uses the given text as both key and label.
      // This needs builder and context from buildDialog.
      builder.setLabelledItem((String) value, ((UiFactory) context.getCurrent()).createComponent(
          BrowserCore.CODE_DEACTIVATE, (String) value, 7, 1));
    }
    else if (key1.equalsIgnoreCase(LISTENER_KEY)) {
      ((Focusable)key).setEventFilter((EventFilter) value);
    }
    else if (key1.equalsIgnoreCase(CALLBACK_KEY) && value instanceof String) {
      // A non-string callback value matches none of the later keys, so it reaches the generic
      // handler at the end.
      callback = (String) value;
    }
    else if (key1.equals(CALLBACK_PARAM_KEY)) {
      // The array is kept as given; getProperty indexes into it later.
      callbackParams = (int[]) value;
    }
    else if (key1.equalsIgnoreCase(MESSAGE_KEY)) {
      String msg = (String) value;
      msg = localize(msg);
      builder.setHint(msg);
    }
    else if (key1.equalsIgnoreCase(TYPE_KEY)) {
      // The buttons are the dialog's options: OK and YES answer CODE_ACTIVATE, NO CODE_DEACTIVATE.
      UiFactory factory = (UiFactory) context.getCurrent();
      // value must be a Long. For example, 2 gives one OK button, while 1 gives YES and NO.
      long l = ((Long) value).longValue();
      if (l == OK_TYPE) {
        builder.setLabelledItem("OK", factory.createComponent(BrowserCore.CODE_ACTIVATE, "OK", 7, 1));
      }
      else {
        builder.setLabelledItem("YES", factory.createComponent(BrowserCore.CODE_ACTIVATE, "YES", 7, 1));
        builder.setLabelledItem("NO", factory.createComponent(BrowserCore.CODE_DEACTIVATE, "NO", 7, 1));
      }
    }
    else if (key1.equalsIgnoreCase(TRUE_STRING_KEY)) {
      builder.setLabelledItem((String) value, ((UiFactory) context.getCurrent()).createComponent(
          BrowserCore.CODE_ACTIVATE, (String) value, 7, 1));
    }else if (key1.equalsIgnoreCase(SHOW_ICON_KEY)) {
      if (value instanceof Boolean) {
        // Non-Boolean values are ignored and do not fall through to the generic handler.
        builder.setChecked(((Boolean)value).booleanValue());
      }
    }
    else {
      // Keys not handled above are applied to the menu model kept in key.
      BrowserUiUtils.setProperty((Component) key, key1, value);
    }
  }
  
  @Override
  public final Object getProperty(String key2) {
    if(key2 != null){
      if(key2.equalsIgnoreCase(CALLBACK_KEY)){
        return callback;
      }else if (key2.startsWith(CALLBACK_PARAM_KEY)) {
        try {
          // The index is the text after the first '$', so callbackParam$2 reads callbackParams[2].
          // Without a '$', indexOf gives -1, the whole key is parsed, and parsing fails.
          int index = Integer.parseInt(key2.substring(key2.indexOf('$') + 1)
              .trim());
          return new Integer(callbackParams[index]);
        }
        catch (Exception ex) {
          // A parse failure, a null array or an out-of-range index all report -1.
          return new Integer(-1);
        }
      }else if( key2.equalsIgnoreCase(TIP_STATUS_KEY)){
        Focusable c = (Focusable)key;
        // Returns the state of the first Checkable child, which is the check item buildDialog adds
        // from element 6. Returns null if no such child exists.
        for(int i=0;i<c.getChildCount();i++){
          Component ci = c.getChild(i);
          if(ci!=null && ci instanceof Checkable){
            Checkable checkItem = ((Checkable)ci);
            return new Boolean(checkItem.isChecked());
          }
        }
        return null;
      }else{
        return super.getProperty(key2);
      }      
    }
    return null;
  }
  
  @Override
  public final boolean loadData(DataBuffer data) {
    return false;
  }

  @Override
  public final boolean createFromData(DataBuffer data, UiContext context,
      UiProvider provider) {
    return false;
  }
  
  /**
   * params is read by position: 0 is the title, 1 the hint, 2 the option labels, 3 their codes, 5
   * the preselected index and 6 the check item text. At least three elements are needed, or
   * elementAt throws.
   */
  public final boolean buildDialog(Vector params,UiContext context){
    this.context = context;
    UiFactory factory = (UiFactory)context.getCurrent();
    MenuItemBox dialog = factory.createPopupWidget(0,(String)null,(EventFilter)null);
    
    if(params != null ){
      if(params.elementAt(0) instanceof String){
        dialog.setLabel(localize((String)params.elementAt(0)));
      }
      if(params.elementAt(1) instanceof String){
        dialog.setHint(localize((String)params.elementAt(1)));
      }
      if(params.elementAt(2) instanceof String[]){
        String[] contents = (String[])params.elementAt(2);
        // datas needs an entry for every index of contents. Each label's code becomes its item's
        // code.
        int[] datas = (int[])params.elementAt(3);
        for(int i=0;i<contents.length;i++){
          if(contents[i] != null){
            // Null labels are skipped. Placeholders are expanded before the item is created, and
            // the item is keyed by its resulting title.
            UiComponent item = factory.createComponent(datas[i],PlaceholderResolver.getInstance().expandPlaceholders(contents[i]),7,1);
            dialog.setLabelledItem(item.getTitle(),item);
          }
        }
      }
      if(params != null && params.size() >= 6){
        if(params.elementAt(5) instanceof java.lang.Integer){
          int index = ((Integer)params.elementAt(5)).intValue();
          // Only a positive index is applied, so 0 leaves the selection as the popup was created.
          if(index>0){ 
            dialog.setSelectedIndex(index);
          }
        }
      }
      if(params.size() >= 7){
        if(params.elementAt(6) != null && params.elementAt(6) instanceof String){
          String tipString = (String)params.elementAt(6);
          // The check item starts unchecked; getProperty with tipStatus reads its state later.
          dialog.addChild(factory.createCheckItem(0,localize(tipString),false));
        }
      }
    }
    // This last item, with CODE_HELP and empty text, is added even when params is null.
    UiComponent item = factory.createComponent(BrowserCore.CODE_HELP,"",7,1);
    dialog.setItem(item);
    // key and builder are set only here, so property calls made before buildDialog have no popup
    // to work on.
    key = dialog.getMenuModel();
    builder = dialog;
    return true;
  }
}
