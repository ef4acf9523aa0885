/*
 * Builds a family of settings screens picked by view id and turns the choices made on them into
 * stored settings. createView builds each screen from a factory, from list texts held in the
 * flow's context and from current values read from the ServerProxyRegistry record map. checkEvent
 * turns a confirmed row or field into writes to that map, CommManager calls or a result code.
 * acceptsAction handles the submit buttons of the host, location and viewer-IP screens. The
 * inputField and hostList fields carry widgets from createView to acceptsAction, so a screen must
 * be built before its action arrives.
 */
package com.fenvovel.module.entry.secretkey;

import com.fenvovel.app.CommManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.TypedRecordStore;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Each screen is a ScrollableText whose body holds a Tree, text fields or plain strings. The class
 * registers itself as listener on every screen and as event filter on its trees and input widgets,
 * so their events come back through checkEvent under the screen's view id.
 */
public final class SecretFunctionsScreen extends UiFlow implements ScreenListener {
    /**
     * Holds the text field of whichever of screens 37008 or 37012 was built last; each build
     * replaces the previous one. acceptsAction reads it when action 36106 arrives.
     */
    private TextField inputField;

    /**
     * Filled by createView(37003) with one TextField per URL mapping row. acceptsAction walks its
     * children by index when that screen is submitted, so child i always matches mapping row i.
     */
    private Container hostList;

    public SecretFunctionsScreen(AudioHost audioSession, Toolkit toolkit) {
        super(audioSession, toolkit);
    }

    /**
     * Builds the list for view 37004 from the context strings under lastCommand, then passes
     * isNodeSelected the row that matches the int stored at map key 1001. The switch below is the
     * inverse of the one in checkEvent for 37004: for example, a stored 8 gives row 2, and
     * confirming row 2 stores 8 again.
     */
    private Model stop() {

        // Every builder takes resource strings from the audio session's resource store and casts
        // uiContainer to UiFactory, so that container must be a UiFactory.
        ResourceStore store = audioSession.getResourceCacheBase();
        UiFactory factory = (UiFactory) this.uiContainer;
        ScrollableText screenItem = factory.createSwitchWidget(20017, true);
        // 11 * 3 - 2 gives a limit of 31 lines. Every screen in this class uses the same figure
        // except the device-name screen, which sets none.
        screenItem.setMaxLines(11 * 3 - 2);
        NamedItem titleItem = factory.createLinkWidget(0, "Gps List");
        screenItem.getTitleItem().addChild(titleItem);
        screenItem.setListener(this);

        Tree treeItem = factory.createTreeWidget(0, true, true);
        screenItem.getBody().addChild(treeItem);
        treeItem.setEventFilter(this);

        // The context must hold a String array under lastCommand. Row i of the tree gets items[i]
        // as its text and i as its node id.
        String[] items = (String[]) context.get(lastCommand);
        for (int i = 0; i < items.length; i++) {
            TreeNode nodeItem = factory.createNodeWidget(i, items[i], null,
                    null);
            ((Component) nodeItem).setPosition(3, 4);
            treeItem.addNode(nodeItem);
        }

        // Both a stored 0 and any value not listed in the switch lead to row 1. Row 1 is therefore
        // also where unknown settings land.
        int port = ServerProxyRegistry.getInstance().getMap().getInt(1001);
        
        int index = 0; 
        
        switch (port) {
        case 0:
            index = 1;
            break;

        case 5:
            index = 4;
            break;

        case 6:
            index = 3;
            break;

        case 8:
            index = 2;
            break;

        case 10:
            index = 0;
            break;

        default:
            index = 1;
            break;
        }
        treeItem.isNodeSelected(index);

        // Every screen in this class ends with this same type-3 softkey, built from resource
        // string 6 and placed in the body at its own y position.
        UiComponent componentItem = factory.createButtonWidget(3,
                store.getString(6), 2, 2);
        screenItem.getBody().setItem(componentItem, componentItem.getY());

        return screenItem;
    }
    
    /**
     * Builds view 37007 from the context strings under listeners, adding rows 1 and 2 with
     * setSelected(false). checkEvent for 37007 maps rows back to stored values. Row 0, or any row
     * above 3, stores -1, which this method then reads as negative, so it makes no isNodeSelected
     * call.
     */
    private Model createNetworkTypeScreen(){
        ResourceStore store = audioSession.getResourceCacheBase();
        UiFactory factory = (UiFactory) this.uiContainer;
        ScrollableText screenItem = factory.createSwitchWidget(20017, true);
        screenItem.setMaxLines(11 * 3 - 2);
        NamedItem titleItem = factory.createLinkWidget(0,
                "Network Type List");
        screenItem.getTitleItem().addChild(titleItem);
        screenItem.setListener(this);

        Tree treeItem = factory.createTreeWidget(0, true, true);
        screenItem.getBody().addChild(treeItem);
        treeItem.setEventFilter(this);

        // Row i of the tree takes items[i] and node id i, the same number checkEvent reads back as
        // the chosen row.
        String[] items = (String[]) context.get(listeners);
        for (int i = 0; i < items.length; i++) {
            TreeNode nodeItem = factory.createNodeWidget(i, items[i], null,
                    null);
            ((Component) nodeItem).setPosition(3, 4);
            
            if (i == 1) {
                AppSettings.getInstance();
                nodeItem.setSelected(false);
            }
            if (i == 2) {
                AppSettings.getInstance();
                nodeItem.setSelected(false);
            }
            treeItem.addNode(nodeItem);
        }

        int networkType = ServerProxyRegistry.getInstance().getMap().getInt(1022);
        // Only a non-negative stored type preselects a row: 0 -> row 2, 1 -> row 1, 2 -> row 3. A
        // negative value leaves the tree as built.
        if (networkType >= 0) {
            
            // A non-negative value other than 0, 1 or 2, for example 5, falls to row 0. That is
            // the same row whose selection writes -1.
            int index = 0;

            switch (networkType) {
            case 0:
                index = 2;
                break;

            case 1:
                index = 1;
                break;

            case 2:
                index = 3;
                break;

            default:
                index = 0;
                break;
            }
            treeItem.isNodeSelected(index);
            
        }

        UiComponent componentItem = factory.createButtonWidget(3,
                store.getString(6), 2, 2);
        screenItem.getBody().setItem(componentItem, componentItem.getY());

        return screenItem;
    }
    
    /**
     * Builds view 37010. It holds an input field seeded with the name saved at map key 1035, or
     * with AppSettings.label when none is saved, plus suggestion rows taken from the context under
     * deviceNamesKey.
     */
    private Model createDeviceNameScreen() {

        ResourceStore store = audioSession.getResourceCacheBase();
        UiFactory factory = (UiFactory) this.uiContainer;

        ScrollableText screenItem = factory.createSwitchWidget(20017, true);
        NamedItem titleItem = factory.createLinkWidget(0, "change device");
        screenItem.getTitleItem().addChild(titleItem);
        screenItem.setListener(this);

        UiComponent componentItem = factory.createButtonWidget(3,
                store.getString(6), 2, 2);
        screenItem.getBody().setItem(componentItem, componentItem.getY());

        String[] items = (String[]) context.get(deviceNamesKey);
        
        ItemContainer inputDevice = factory
                .createInputWidget(
                        111,
                        null,
                        "Input the device name",
                        ServerProxyRegistry.getInstance().getMap().getString(
                                1035) != null ? ServerProxyRegistry
                                .getInstance().getMap().getString(
                                        1035) : AppSettings
                                .getInstance().label, -1);
        inputDevice.setStyle(factory.createRenderer(7));
        // The length cap is Integer.MAX_VALUE, so the field places no practical limit on the name.
        // The cursor starts at position 0.
        inputDevice.setMaxLength(Integer.MAX_VALUE);
        inputDevice.setCursor(0);
        inputDevice.setEventFilter(this);

        inputDevice
                .setLookAndFeel(((LnfFactory) factory.getLnfFactory())
                        .createFieldLnf(factory));
        inputDevice.setFontStyle(3);
        screenItem.getBody().addChild(inputDevice);
        
        // Row 0 is a fixed entry added with the enabled flag false. Suggestion rows follow with
        // ids 1 to items.length, so row k shows items[k - 1]; checkEvent relies on this offset
        // when it reads the chosen row.
        ExtendedItem leftItem = (ExtendedItem) factory.createNodeWidget(
                0, "inputed device name", null, null);
        inputDevice.setEnabledItem(leftItem, false);

        // A missing suggestion array is allowed here: the screen then offers only row 0 and the
        // field.
        if (items != null) {
            for (int i = 1; i <= items.length; i++) {
                leftItem = (ExtendedItem) factory.createNodeWidget(i,
                        items[i - 1], null, null);
                inputDevice.setEnabledItem(leftItem, true);
            }
        }

        return screenItem;

    }
    
    /**
     * Builds view 37011 from the context strings under carrierNamesKey and passes isNodeSelected
     * the value at map key 101041. checkEvent for 37011 writes the raw row number there, so no
     * translation is needed. The tree is attached to the body after its rows are filled, whereas
     * the other list screens attach it first.
     */
    private Model createCarrierScreen() {
        ResourceStore store = audioSession.getResourceCacheBase();
        UiFactory factory = (UiFactory) this.uiContainer;
        ScrollableText screenItem = factory.createSwitchWidget(20017, true);
        screenItem.setMaxLines(11 * 3 - 2);
        NamedItem titleItem = factory.createLinkWidget(0, "Carrier List");
        screenItem.getTitleItem().addChild(titleItem);
        screenItem.setListener(this);

        Tree treeItem = factory.createTreeWidget(0, true, true);
        treeItem.setEventFilter(this);

        String[] items = (String[]) this.context.get(carrierNamesKey);
        for (int i = 0; i < items.length; i++) {
            TreeNode nodeItem = factory.createNodeWidget(i, items[i], null,
                    null);
            ((Component) nodeItem).setPosition(3, 4);
            treeItem.addNode(nodeItem);
        }

        int index = ServerProxyRegistry.getInstance().getMap().getInt(101041);
        treeItem.isNodeSelected(index);

        screenItem.getBody().addChild(treeItem);

        UiComponent componentItem = factory.createButtonWidget(3,
                store.getString(6), 2, 2);

        screenItem.getBody().setItem(componentItem, componentItem.getY());

        return screenItem;
    }

    @Override
    protected final Focusable findCachedView(int viewId) {
        return null;
    }

    @Override
    protected final Model refreshView(int viewId, Model model) {
        return null;
    }

    @Override
    protected final int checkEvent(int evId, InputEvent ev) {
        switch (evId) {
        case 37001:
            // The chosen row indexes the context int array under portsKey, and that entry is
            // returned as the result. With an array of length 4, rows 0 to 3 return their entries
            // and any other row ends at the break and goes to super.checkEvent.
            if (ev.getType() == 2 && ev.getCount() == -2) {
                if (ev.getExtra() instanceof Tree) {
                    int count = ((Tree) ev.getExtra()).getNodeCount();
                    int[] ports = ((int[]) this.context.get(portsKey));
                    if (count >= 0 && count < ports.length) {
                        return ports[count];
                    }
                }
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }
            break;
            
        case 37002:
            if (ev.getType() == 2 && ev.getCount() == -2) {
                if (ev.getExtra() instanceof Tree) {
                    int count = ((Tree) ev.getExtra()).getNodeCount();
                    // The row is written only when it differs from the group stored at key 1008.
                    // Confirming the current group again skips the flush and the CommManager calls
                    // but still returns 1.
                    int groupUrl = ServerProxyRegistry.getInstance().getMap()
                    .getInt(1008);
                    if (count != groupUrl) {
                        ServerProxyRegistry.getInstance().getMap().putInt(
                                1008, count);
                        ServerProxyRegistry.getInstance().getMap().flush();
                        // The new group becomes CommManager's server mapping and stopSecretSync is
                        // then called. The matching startSecretSync call is in acceptsAction for
                        // screen 37003.
                        CommManager.getInstance().setServerMapping(count);
                        CommManager.getInstance().stopSecretSync();
                    }
                    return 1;
                }
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }
            break;
            
        case 37003:
            if (ev.getType() == 2 && ev.getCount() == -2) {
                return 1;
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }
            // falls through
        case 37004:
            // An event that falls through from 37003 has already failed both of these tests, so it
            // fails them again here and ends at the break. Only events for 37004 itself reach the
            // value mapping.
            if (ev.getType() == 2 && ev.getCount() == -2) {
                if (ev.getExtra() instanceof Tree) {
                    int gpsIndex = ((Tree) ev.getExtra()).getNodeCount();
                    TypedRecordStore map = ServerProxyRegistry.getInstance().getMap();

                    int port;

                    // Row 0 stores 10, row 1 stores 0, row 2 stores 8, row 3 stores 6 and row 4
                    // stores 5. Any other row stores 0, the same as row 1.
                    switch (gpsIndex) {
                    case 0:
                        port = 10;
                        break;

                    case 1:
                        port = 0;
                        break;

                    case 2:
                        port = 8;
                        break;

                    case 3:
                        port = 6;
                        break;

                    case 4:
                        port = 5;
                        break;

                    default:
                        port = 0;
                        break;
                    }
                    // The value is flushed at once, so stop() finds it the next time view 37004 is
                    // built.
                    map.putInt(1001, port);
                    ServerProxyRegistry.getInstance().getMap().flush();
                    return 1;
                }
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }
            break;
            
        case 37005:
            if (ev.getType() == 2 && ev.getCount() == -2) {
                return 1;
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }
            // falls through
        case 37010:
            // As with 37003 above, an event falling through from 37005 has already failed both
            // tests and ends at the break.
            if (ev.getType() == 2 && ev.getCount() == -2) {
                if (ev.getExtra() instanceof Tree) {
                    int count = ((Tree) ev.getExtra()).getNodeCount();
                    // Row k > 0 stores devices[k - 1], matching the one-row offset set up in
                    // createDeviceNameScreen. The name goes to key 1035 and also to
                    // AppSettings.label. Row 0, or no row (-1, the field itself), stores the typed name.
                    if (count > 0) {
                        String[] devices = ((String[]) this.context
                                .get(deviceNamesKey));
                        ServerProxyRegistry.getInstance().getMap().putString(
                                1035, devices[count - 1]);
                        AppSettings.getInstance().label = devices[count - 1];
                        ServerProxyRegistry.getInstance().getMap().flush();
                    } else if (ev.getExtra() instanceof TextField) {
                        // This branch runs only when the same extra object is both a Tree, checked
                        // above, and a TextField.
                        String inputDevice = ((TextField) ev.getExtra())
                                .getInputText();
                        // Surrounding spaces are removed first, so "  lab  " is stored as "lab"
                        // and a name made only of spaces counts as empty.
                        inputDevice = inputDevice.trim();
                        if (inputDevice != null && inputDevice.length() > 0) {
                            ServerProxyRegistry.getInstance().getMap()
                                    .putString(1035, inputDevice);
                        } else {
                            // An empty name removes key 1035, so createDeviceNameScreen falls back
                            // to AppSettings.label next time. That label is set to the empty
                            // string just below.
                            ServerProxyRegistry.getInstance().getMap().remove(
                                    1035);
                        }
                        AppSettings.getInstance().label = inputDevice;
                        ServerProxyRegistry.getInstance().getMap().flush();
                    }

                    return 1;
                }
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }

            break;

        case 37007:
            if (ev.getType() == 2 && ev.getCount() == -2) {
                if (ev.getExtra() instanceof Tree) {
                    // Row 1 stores 1, row 2 stores 0 and row 3 stores 2. Row 0 and any other row
                    // keep -1. The inverse mapping is in createNetworkTypeScreen.
                    int networkType = ((Tree) ev.getExtra()).getNodeCount();
                    TypedRecordStore map = ServerProxyRegistry.getInstance().getMap();
                    
                    int type = -1;

                    switch (networkType) {
                    case 1:
                        type = 1;
                        break;

                    case 2:
                        type = 0;
                        break;
                        
                    case 3:
                        type = 2;
                        break;
                    }
                    map.putInt(1022, type);
                    ServerProxyRegistry.getInstance().getMap().flush();
                    return 1;
                }
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }
            break;

        case 37011:
            if (ev.getType() == 2 && ev.getCount() == -2) {
                if (ev.getExtra() instanceof Tree) {
                    int count = ((Tree) ev.getExtra()).getNodeCount();
                    String subId = null;
                    // Row 0 clears the system property and removes key 101042. Rows 1 and 2 set
                    // the property to a fixed string and save that string at 101042. Any higher
                    // row changes neither.
                    switch (count) {
                        case 0:
                        {
                            System.clearProperty("com.fenvovel.app.android.bell.subid");
                            ServerProxyRegistry.getInstance().getMap().remove(101042);
                            break;
                        }
                        case 1:
                        {
                            subId = "55550000000000x00000000000000000000000000-023X_wap.carrier.example";
                            System.setProperty("com.fenvovel.app.android.bell.subid", subId);
                            break;
                        }
                        case 2:
                        {
                            subId = "55550000000000x00000000000000000000000000-409X_wap.carrier.example";
                            System.setProperty("com.fenvovel.app.android.bell.subid", subId);
                            break;
                        }
                    }
                    if (subId != null) {
                        ServerProxyRegistry.getInstance().getMap().putString(101042, subId);
                    }
                    ServerProxyRegistry.getInstance().getMap().flush();
                    // The row number is saved at 101041 after a separate flush, whatever the row.
                    // createCarrierScreen therefore passes it to isNodeSelected even for rows that
                    // set no string.
                    ServerProxyRegistry.getInstance().getMap().putInt(101041, count);
                    ServerProxyRegistry.getInstance().getMap().flush();
                    return 1;
                } 
            } else if (ev.getType() == 2 && ev.getCount() == -7) {
                return 3;
            }

            break;
        default:
            break;
        }
        return super.checkEvent(evId, ev);
    }

    @Override
    protected final boolean acceptsAction(int screenId, int actionId) {

        // Actions 1 and 3 on the host list both write every field back and restart the sync. This
        // branch needs hostList to have been built by createView(37003).
        if (screenId == 37003 && (actionId == 1 || actionId == 3)) {

            int size = this.hostList.countChildren();

            for (int i = 0; i < size; i++) {

                TextField child = (TextField) this.hostList.getChild(i);
                // Field i goes to server URL slot i, matching row i of getUrlMapping that
                // createView used to fill it. The sync starts only after all slots are written.
                CommManager.getInstance().setServerUrl(i, child.getInputText());
            }
            CommManager.getInstance().startSecretSync();

            // Returning true here skips super.acceptsAction for this screen.
            return true;
        } else if (screenId == 37008 && actionId == 36106) {
            // inputField is null until screen 37008 or 37012 has been built, and then nothing is
            // stored.
            if (inputField != null) {

                // Screen 37008 lists 0 to 7 as the meaningful values. The number goes into
                // context, not into the map; a text that is no decimal integer leaves no number
                // there (-1), which screen 37009 answers as a wrong type like any out of range.
                try {
                    int inputedItem = Integer.parseInt(inputField.getInputText());
                    context.putInt(locationKey, inputedItem);
                } catch (NumberFormatException e) {
                    context.remove(locationKey);
                }
            }
        } else if (screenId == 37012 && actionId == 36106) {
            if (inputField != null) {
                String viewerIp = inputField.getInputText();
                // The text is stored as typed, even when empty, in the context under mviewerIpKey.
                // Key 1041 in the map, which screens 37012 and 37013 display, is not written here.
                context.put(mviewerIpKey, viewerIp);
            }
        }
        return super.acceptsAction(screenId, actionId);
    }

    @Override
    protected final Model createView(int viewId) {
        Model view = null;
        switch (viewId) {
        case 37001: {
            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0,
                    "Secret Functions");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            Tree treeItem = factory.createTreeWidget(0, true, true);
            screenItem.getBody().addChild(treeItem);
            treeItem.setEventFilter(this);

            // Row i of this list is the index checkEvent uses into the int array under portsKey,
            // so confirming row i returns ports[i].
            String[] items = (String[]) this.context.get(secretFunctionsKey);
            for (int i = 0; i < items.length; i++) {
                TreeNode nodeItem = factory.createNodeWidget(i, items[i], null,
                        null);
                ((Component) nodeItem).setPosition(3, 4);
                treeItem.addNode(nodeItem);
            }

            UiComponent componentItem = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(componentItem,
                    componentItem.getY());

            view = screenItem;

            break;
        }

        case 37002: {
            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0,
                    "Url Group List");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            Tree treeItem = factory.createTreeWidget(0, true, true);
            screenItem.getBody().addChild(treeItem);
            treeItem.setEventFilter(this);

            String[] items = (String[]) this.context
                    .get(urlGroupKey);
            for (int i = 0; i < items.length; i++) {
                TreeNode nodeItem = factory.createNodeWidget(i, items[i], null,
                        null);
                ((Component) nodeItem).setPosition(3, 4);
                treeItem.addNode(nodeItem);
            }

            // A negative stored group gets no isNodeSelected call. Otherwise the stored value is
            // itself the row number, the same number checkEvent writes to key 1008.
            int urlGroup = ServerProxyRegistry.getInstance().getMap().getInt(1008);
            if (urlGroup >= 0) {
                treeItem.isNodeSelected(urlGroup);
            }
            UiComponent componentItem = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(componentItem,
                    componentItem.getY());

            view = screenItem;
            break;
        }
            
        case 37003: {
            
            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0, "Host List");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            hostList = factory.createHostList(0);

            // If the mapping is not yet loaded, loadServiceLocators is called once and the mapping
            // is read again. Each row's first entry becomes the field label with a colon appended,
            // and its second entry becomes the field's initial text.
            String[][] urls = CommManager.getInstance().getUrlMapping();
            if (urls == null) {
                CommManager.getInstance().loadServiceLocators();
                urls = CommManager.getInstance().getUrlMapping();
            }

            for (int i = 0; i < urls.length; i++) {
                String[] url = urls[i];
                TextField server = factory.createTextWidget(url[0] + ":",
                        url[1], -1, 0, i, "", true);
                hostList.addChild(server);
            }

            screenItem.getBody().addChild((Component) hostList);

            Component separator = factory.createSimpleWidget(0);
            separator.setHeight(5);
            screenItem.getBody().addChild(separator);

            // add submit button
            BoundedItem button = factory.createTitledWidget(0, "Submit");
            UiComponent submitKey = factory.createButtonWidget(1,
                    store.getString(7), 4, 0);

            button.setItem(submitKey, submitKey.getY());
            // The submit row takes this screen as event filter, so its events reach checkEvent
            // under 37003, where a confirm returns 1.
            button.setEventFilter(this);
            screenItem.getBody().addChild(button);

            UiComponent helperKey = factory.createButtonWidget(1,
                    store.getString(39), 4, 0);

            // default back softkey
            UiComponent backButton = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            // Both softkeys, back and the one from resource string 39, are handed to hostList at
            // position 0, while only the back key is placed in the body.
            hostList.setItems(new UiComponent[] { backButton, helperKey }, 0);
            screenItem.getBody().setItem(backButton, backButton.getY());
            view = screenItem;
            
            break;
        }

        case 37004: {

            view = stop();

            break;
        }
        
        case 37005: {
            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0, "Clear RMS");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            // This screen only shows a fixed text. Confirming it returns 1 in checkEvent.
            ValueEditor stringEntity = factory.createStringWidget(0,
                    "Clear RMS successfully!");
            screenItem.getBody().addChild(stringEntity);

            UiComponent componentItem = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(componentItem,
                    componentItem.getY());

            view = screenItem;

            break;
        }
        
        case 37007:
        {

            view = createNetworkTypeScreen();
            break;
        }
        
        case 37008: {

            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0,
                    "change location");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            // Screen 37008 shares inputField with 37012. The typed value is read only when action
            // 36106 arrives in acceptsAction.
            inputField = factory.createTextWidget("Type:    ", "", -1, 2, 0, "",
                    true);
            screenItem.getBody().addChild(inputField);

            // The eight strings, with ids 0 to 7, describe the values 0 to 7. They are text only;
            // the number typed in the field is what acceptsAction parses.
            ValueEditor stringEntity = factory.createStringWidget(0,
                    " 0: nothing be disable");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(1,
                    "1: Disable CarrierNetwork");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(2,
                    "2: Disable CellID");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(3,
                    "3: Disable CarrierNetwork and CellID");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(4,
                    "4: Disable Wifi");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(5,
                    "5: Disable CarrierNetwork and Wifi");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(6,
                    "6: Disable CellID and Wifi");
            screenItem.getBody().addChild(stringEntity);

            stringEntity = factory.createStringWidget(7,
                    "7: Disable CarrierNetwork, CellID and Wifi");
            screenItem.getBody().addChild(stringEntity);

            // Button id 36106 is the action acceptsAction waits for on this screen and on 37012.
            BoundedItem button = factory.createTitledWidget(36106,
                    store.getString(8));
            button.setStyle(factory.createRenderer(4));
            button.setAlignment(17);
            button.setImages(10890, 10889);
            screenItem.getBody().addChild(button);

            UiComponent backButton = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(backButton,
                    backButton.getY());

            view = screenItem;
            break;
        }
        case 37009: {

            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0,
                    "LOCATION_SEARCH");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            // The type comes from key 1031 of the map, or is 0 when no map is available. Values 0
            // to 7 pick a fixed message, and anything else, such as 9 or -1, shows the wrong-type
            // text. The context value that acceptsAction saves for 37008 is not read here.
            int type = -1;
            String info = null;
            if (ServerProxyRegistry.getInstance().getMap() != null) {
                type = ServerProxyRegistry.getInstance().getMap().getInt(1031);
            } else {
                type = 0;
            }
            switch (type) {
            case 0:
                info = "All location sources are not disable";
                break;
            case 1:
                info = "Disable CarrierNetwork";
                break;
            case 2:
                info = "Disable CellID";
                break;
            case 3:
                info = "Disable CarrierNetwork and CellID";
                break;
            case 4:
                info = "Disable Wifi";
                break;
            case 5:
                info = "Disable CarrierNetwork and Wifi";
                break;
            case 6:
                info = "Disable CellID and Wifi";
                break;
            case 7:
                info = "Disable CarrierNetwork, CellID and Wifi";
                break;
            default:
                info = "The type your input is wrong.";
                break;
            }
            ValueEditor stringEntity = factory.createStringWidget(0,
                    "CHANGE_DONE: " + info);
            screenItem.getBody().addChild(stringEntity);

            UiComponent backButton = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(backButton,
                    backButton.getY());

            view = screenItem;
            break;
        }

        case 37010: {

            view = createDeviceNameScreen();
            break;
        }

        case 37011:
        {

            view = createCarrierScreen();
            break;
        }

        case 37012: {

            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0,
                    "Set MViewer Ip");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            ValueEditor stringEntity = factory.createStringWidget(0,
                    "Notes: if keep null and save, it will use default MViewer IP");
            screenItem.getBody().addChild(stringEntity);
            screenItem.getBody().setIndex(1);

            // With no map the field starts empty. Otherwise it starts with whatever is stored at
            // key 1041, which may be null.
            String mviewerIp = null;
            if (ServerProxyRegistry.getInstance().getMap() != null) {
                mviewerIp = ServerProxyRegistry.getInstance().getMap().getString(1041);
            } else {
                mviewerIp = "";
            }
            inputField = factory.createTextWidget("Host IP:  ", mviewerIp, -1, 0,
                    0, "", true);
            screenItem.getBody().addChild(inputField);

            Component separator = factory.createSimpleWidget(0);
            separator.setHeight(30);
            screenItem.getBody().addChild(separator);

            BoundedItem button = factory.createTitledWidget(36106,
                    store.getString(8));
            button.setStyle(factory.createRenderer(4));
            button.setAlignment(20);
            button.setImages(10890, 10889);
            screenItem.getBody().addChild(button);

            UiComponent backButton = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(backButton,
                    backButton.getY());

            view = screenItem;
            break;
        }

        case 37013: {
            ResourceStore store = audioSession.getResourceCacheBase();
            UiFactory factory = (UiFactory) this.uiContainer;
            ScrollableText screenItem = factory.createSwitchWidget(20017, true);
            screenItem.setMaxLines(11 * 3 - 2);
            NamedItem titleItem = factory.createLinkWidget(0,
                    "Set MViewer Ip Done");
            screenItem.getTitleItem().addChild(titleItem);
            screenItem.setListener(this);

            // Reads key 1041 straight from the map, and a missing value shows as empty text after
            // the label.
            String mviewerIp = ServerProxyRegistry.getInstance().getMap().getString(1041);
            ValueEditor stringEntity = factory.createStringWidget(0,
                    "Set MViewer Ip to: " + (mviewerIp == null ? "" : mviewerIp));
            screenItem.getBody().addChild(stringEntity);

            UiComponent backButton = factory.createButtonWidget(3,
                    store.getString(6), 2, 2);
            screenItem.getBody().setItem(backButton,
                    backButton.getY());

            view = screenItem;
            break;
        }
        }
        // An unknown view id, for example 37006, leaves view as null.
        return view;
    }
}
