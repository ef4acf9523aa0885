/*
 * Builds the entry flow's account and options screens. The account screen has a header image, a
 * hidden label and a hidden slider that is published under KEY_PROGRESS. The options screen has an
 * opt-in toggle whose value lives in entry 1039 of the server proxy map as "true" or "false".
 * acceptsAction reads the toggle back from the screen on show and writes its checked state into
 * 1039. isFlagged adds one flag that holds while StartupFlow.isRequested is set.
 */
package com.fenvovel.module.entry.android.tmo;

import com.fenvovel.app.ScreenRegistry;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.module.entry.StartupFlow;
import com.fenvovel.module.entry.android.AndroidEntryView;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.BaseActivity;
import com.fenvovel.ui.uilite.ByteValueItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Hashtable;

public final class TmoEntryView extends AndroidEntryView
{
  /**
   * Opt-in toggle created in buildOptionsScreen; it is the only item added to the 501 list, so
   * acceptsAction finds it as that list's node 0.
   */
  private ExtendedItem optInCheckbox;
  
  public TmoEntryView(AudioHost plat, Toolkit factory)
  {
    super(plat, factory);
  }
  
  @Override
  public final int checkEvent(int extra, InputEvent event)
  {
    return super.checkEvent(extra, event);
  }
  
  @Override
  protected final Model buildAccountScreen()
  {
    // Both screen builders need the concrete UiFactory; a uiContainer of any other type throws
    // ClassCastException here.
    UiFactory factory = (UiFactory) uiContainer;
    ResourceStore store = audioSession.getResourceManager();
    ScrollableText label = factory.createCheckWidget(screenId, true);
    label.setMaxLines(95);
    Container body = label.getBody();
    header = factory.createImageHolder(0, factory
        .createImageWidget(context.getIntOrMinusOne(headerImageKey), 0, store));
    body.add(header);
    body.setLocation(0, 0);
    body.setSize(-1, -1);
    
    Container content = factory.createContainer(0);
    content.setBorderStyle(factory.createTextSpacer(6));
    content.setAlignment(1);
    content.setPadding(0, 0, 0, 5);
    body.add((Component) content);
    
    TextComponent createdText = factory.createLabel(
        store.getString(748), 0);
    
    createdText.setAlignment(17);
    createdText.setWidth(Integer.MAX_VALUE);
    createdText.setFont(factory.createFont(7));
    createdText.setColors(-0x1000000, -0x1000000);
    createdText.setBackgroundColors(0xFFFFFF, 0xFFFFFF);
    // The label and the slider both start hidden.
    createdText.setVisible(false);
    selectedItem = null;
    LnfFactory lnfFactory = (LnfFactory) factory.getLnfFactory();
    Hashtable hashmap = new Hashtable();
    hashmap.put(Component.LOCK_A, ScreenRegistry.routeScreen);
    selectedItem = factory.createSlider(0, hashmap);
    selectedItem.setStep(800);
    // Publishing the slider under KEY_PROGRESS lets other code fetch it from the shared context.
    context.put(KEY_PROGRESS, selectedItem);
    // An index requested before the slider existed waits in pendingIndex. It is applied once and
    // reset to -1, so a rebuilt screen does not apply it again.
    if (pendingIndex != -1)
    {
      selectedItem.setIndex(pendingIndex);
      pendingIndex = -1;
    }
    
    selectedItem.setAlignment(3);
    LookAndFeel lnf = lnfFactory.createButtonLnf(factory);
    selectedItem.setLookAndFeel(lnf);
    
    selectedItem.setVisible(false);
    Container panel = factory.createContainer(0);
    panel.add(createdText);
    content.add((Component) panel);
    content.setAlignment(3);
    content.add(selectedItem);
    
    ScreenHelper.getInstance().setOrientation(0);
    return label;
  }
  
  /** The screen on show (the options screen while its commands arrive), as AndroidEntryView reads it. */
  private Model getModel()
  {
    return (Model) ((BaseActivity) AndroidDataManager.getInstance().context).getScreen();
  }
  
  @Override
  protected final boolean acceptsAction(int action, int command)
  {
    // Only action 11014 with command 10102 or 10103 saves the toggle. Any other pair goes straight
    // to the base class.
    if (action == 11014 && (command == 10103 || command == 10102))
    {
      // Body child 2 is the infoContainer, because buildOptionsScreen adds panelForSubItem, then
      // controlPanel, then infoContainer to the body.
      Container createdText1 = (Container) getModel().getBody()
          .getChild(2);
      Tree check = null;
      
      // When child 2 is a plain container, its children are scanned in order and the first
      // non-null one flagged 501 is taken. If none matches, check stays null and entry 1039 is
      // left unchanged.
      if (!(createdText1 instanceof Tree))
      {
        for (int i = 0; i < createdText1.countChildren(); i++)
        {
          Component item = createdText1.getChild(i);
          if (item != null && item.getFlags() == 501)
          {
            check = (Tree) item;
            break;
          }
        }
      }
      else
        check = (Tree) createdText1;
      
      if (check != null)
      {
        EditableItem item = ((EditableItem) check.getNode(0));
        ServerProxyRegistry.getInstance()
            .getMap()
            .put(1039,
                ((item.isChecked()) ? "true" : "false"));
        
      }
    }
    // The base class always decides the return value, whether or not 1039 was written.
    return super.acceptsAction(action, command);
  }
  
  @Override
  protected final Model buildOptionsScreen()
  {
    UiFactory factory = (UiFactory) uiContainer;
    ResourceStore store = audioSession.getResourceManager();
    ScrollableText element = factory.createFormScreen(0, true);
    element.setMaxLines(95);
    NamedItem entry = factory.createTitleItem(0,
        store.getString(2210));
    element.getHeader().addChildItem(entry);
    
    Container panel = element.getBody();
    Container panelForSubItem = factory.createPanel(0);
    ValueEditor textComponent = factory.createValueEditor(0,
        store.getString(2211));
    textComponent.setFont(factory.createFont(7));
    textComponent.setPadding(15, 15, 20, 0);
    textComponent.setDepth((byte) 3);
    
    panelForSubItem.add(textComponent);
    panel.add((Component) panelForSubItem);
    panelForSubItem.setWidth(Integer.MAX_VALUE);
    Container controlPanel = factory.createContainer(0);
    controlPanel.setBorderStyle(factory.createTextSpacer(6));
    controlPanel.setAlignment(1);
    // The byte item and its command share id 10104.
    ByteValueItem byteItem = factory.createByteItem(10104,
        store.getString(2212),
        (byte) 0);
    byteItem.setCommand(factory.createCommand(10104,
        store.getString(2213), 4, 1), 1);
    controlPanel.add(byteItem);
    // Bottom padding is half the height of font 4, so a height of 20 gives 10.
    controlPanel.setPadding(0, 0, 0, factory.createFont(4).getHeight() / 2);
    panel.add((Component) controlPanel);
    Container infoContainer = factory.createContainer(0);
    infoContainer.setBorderStyle(factory.createTextSpacer(6));
    infoContainer.setAlignment(1);
    Display2 display = factory.createDisplay(29, 0, factory.createCanvas());
    
    // Created with 501, the flag that acceptsAction searches for.
    Tree list = factory
        .createListItem(501, false, false);
    String optinStr = store.getString(2224);
    String preference_optin = ServerProxyRegistry.getInstance().getMap()
        .get(1039);
    boolean _preference_optin = ServerProxyRegistry.getInstance().getMap()
        .isSet(1034);
    boolean preReg;
    // The stored choice is used only when 1039 holds a value and 1034 is set. Otherwise 1039 is
    // forced to "true" and the box starts checked. For example, 1039 = "false" with 1034 set gives
    // an unchecked box, but 1039 = "false" with 1034 unset is overwritten with "true".
    if (preference_optin != null && _preference_optin == true)
    {
      // Only the exact string "true" checks the box; "TRUE" or "yes" leaves it unchecked.
      preReg = ("true".equals(preference_optin)) ? true : false;
    }
    else
    {
      ServerProxyRegistry.getInstance().getMap()
          .put(1039, "true");
      preReg = true;
    }
    optInCheckbox = factory
        .createToggleItem(502,
            optinStr, preReg);
    ((Component) optInCheckbox).setPosition(29, 30);
    optInCheckbox.setFont(factory.createFont(1));
    list.add(optInCheckbox);
    // Rows in the list are spaced by the height of display 29.
    list.setSpacing(display.getHeight());
    infoContainer.add(list);
    panel.add((Component) infoContainer);
    
    Container contentPanel = createListPanel();
    
    Container item = factory.createContainer(0);
    item.setPadding(0, 0, 8, 8);
    item.setBorderStyle(factory.createTextSpacer(1));
    contentPanel.add((Component) item);
    addMenuItems(item, factory, store);
    panel.add((Component) contentPanel);
    return element;
  }
  
  @Override
  public final boolean isFlagged(int flags)
  {
    // Flag -2147472642 reads as set whenever StartupFlow.isRequested is true. Every other case,
    // and that flag while the request is off, is answered by the base class.
    return flags == -2147472642 && StartupFlow.isRequested ? true
        : super.isFlagged(flags);
  }
}
