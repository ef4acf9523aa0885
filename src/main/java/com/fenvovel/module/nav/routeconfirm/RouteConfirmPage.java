/*
 * Builds and drives the screens for confirming a route: a summary of start, destination and route
 * options, a route style list, an avoid checklist, destination details pages and several menu
 * boxes. Screens are picked by numeric id. createView and findCachedView build them, refreshView
 * rewrites the summary text, checkEvent turns input into action codes, and acceptsAction saves the
 * avoid mask when that screen is left. All screens share state through the flow context (start and
 * destination stops, the route style choice and the restriction mask). Labels and values come from
 * traffic preference items 0 and 15.
 */
package com.fenvovel.module.nav.routeconfirm;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.res.LocaleFormatter;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;

public class RouteConfirmPage extends UiFlow implements RouteConfirmFlowState
{
    /**
     * Panel that findCachedView creates for id 19006, sized to that menu box; a new one replaces
     * it each time that view is built.
     */
    private Container routeMenu;

    /**
     * constructor
     */
    public RouteConfirmPage(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
    }

    /**
     * Builds the one-line text for a stop on the summary screen. A null stop, or one of kind 6,
     * gives resource string 2015. Otherwise the city is used, falling back to the name. Address
     * and code are appended only when both are non-empty, so city Springfield, address Main Road
     * and code 12345 give Springfield, Main Road, 12345.
     */
    private String formatStop(Stop stop)
    {
        String message;

        ResourceStore r = audioSession.getResourceCacheBase();

        if (stop == null || stop.getKind() == 6) {
            message = r.getString(2015);
        }
        else {
            message = stop.getCity();
            message = (message == null || message.length() == 0) ? stop.getName() : message;
            // Turns a null result into an empty string so the length checks below cannot fail.
            message = (message == null || message.length() <= 0) ? "" : message + "";
            // The address is left out when, trimmed, it equals the text built so far, so a stop
            // whose city and address match shows Springfield, 12345 rather than the city twice.
            // The separating comma is only added when some text precedes it.
            message = (stop.getAddress() == null || stop.getAddress().length() == 0 || stop.getCode() == null || stop
                    .getCode().length() == 0) ? message : message + (message.length() > 0 ? ", " : "")
                    + ((stop.getAddress().trim().equals(message.trim())) ? "" : stop.getAddress() + ", ")
                    + stop.getCode();

            // nothing else to show: print both values with five decimal places
            if (message.length() == 0) {
                String orderReal = LocaleFormatter.formatCoordinate(stop.getLatitude());
                String statusReal = LocaleFormatter.formatCoordinate(stop.getLongitude());
                // Strings 2025 and 2026 label the two coordinates, which are joined by a comma.
                message = r.getString(2025) + " " + orderReal + "," + r.getString(2026) + " "
                        + statusReal;
            }

        }

        return message;
    }

    /**
     * Maps the position of a check item in the avoid list to the preference value it stands for.
     * For UnMaps users value 4 is skipped, as buildAvoidPage leaves that item out, so positions
     * count only the items shown. With values {1, 4, 8} and an UnMaps user, node 1 skips 4 and
     * returns 8. A node past the last shown item returns 0.
     */
    private static int restrictionValue(PreferenceEntry entry, int node)
    {
        int[] values = entry.getValues();
        for (int i = 0; i < values.length; i++) {
            if (BaseApplication.isUnMapsUser() && values[i] == 4)
                continue;
            // Counts down once per shown value; the value reached when the counter hits zero is
            // the one at that position.
            if (node-- == 0)
                return values[i];
        }
        return 0;
    }

    /**
     * Builds the route style page from traffic preference item 0, with one list item per value
     * other than 99. Tree selections reach checkEvent under id 19005, which stores the chosen
     * item's id.
     */
    private Model buildPreferencePage()
    {
        Model v = null;

        UiFactory uiFac = (UiFactory) this.uiContainer;
        ResourceStore r = audioSession.getResourceCacheBase();

        ScrollableText page = uiFac.createPage(0, true);
        String prompt = r.getString(5041);
        TextRenderer tr = uiFac.getRenderer(8);
        NamedItem cmm = uiFac.createTitle(0, prompt);

        page.getHeader().setTitle(cmm);

        String[] labels = null;
        String label2;
        int[] values = null;
        Container entryPage = page.getContainer();
        Tree nodes = uiFac.createTree(1001, false, false);
        entryPage.add(nodes);

        PreferenceEntry old = ServerProxyRegistry.getInstance().getTraffic().getItem(0);
        // The stored choice is compared with each value to find the row to mark as default; if
        // nothing matches, row 0 is used.
        int oldBits = this.context.getIntOrMinusOne(routeStyleChoiceKey);
        int defaultIndex = 0;
        // row counts only the items added, so it stays aligned with tree positions when 99 values
        // are skipped. With values {3, 99, 5} and a stored choice of 5, defaultIndex becomes 1.
        int row = 0;
        if (old != null && old instanceof PreferenceEntry) {
            PreferenceEntry entry = old;
            labels = entry.getNames();
            values = entry.getValues();
            // Labels and values are walked only as far as the shorter array, so unpaired entries
            // are ignored.
            int len = Math.min(labels.length, values.length);
            for (int i = 0; i < len; i++) {
                if (values[i] != 99) {
                    label2 = labels[i];
                    ExtendedItem entryi = uiFac.createListItem(values[i], label2, null, null);
                    entryi.setBorderStyle(tr);
                    ((Component) entryi).setStyles(3, 4);
                    nodes.add(entryi);
                    if (oldBits == values[i]) {
                        defaultIndex = row;
                    }
                    row++;
                }
            }
        }
        // Selections in the list come back to this class's checkEvent.
        nodes.setCommandListener(this);
        String label = r.getString(6);
        UiComponent button = uiFac.createCommand(2, label, 2, 2);
        entryPage.addCommand(button, button.getY());

        nodes.isNodeSelected(defaultIndex);

        v = page;
        return v;
    }

    /**
     * Builds the avoid page from traffic preference item 15: a check list, a command, a spacer, a
     * button with id 1 and a trailing spacer. The check list is added to the container first, so
     * stop() can find it as child 0 of the container the button sits in.
     */
    private Model buildAvoidPage()
    {
        ResourceStore r = audioSession.getResourceCacheBase();

        UiFactory uiFac = (UiFactory) this.uiContainer;

        ScrollableText page = uiFac.createPage(0, true);
        String prompt = r.getString(10100);
        NamedItem cmm = uiFac.createTitle(0, prompt);

        page.getHeader().setTitle(cmm);
        Container entryPage = page.getContainer();

        Tree nodes = uiFac.createTree(10, false, false);

        PreferenceEntry old = ServerProxyRegistry.getInstance().getTraffic().getItem(15);

        TextRenderer render = uiFac.getRenderer(8);
        if (old != null) {

            String[] labels = old.getNames();
            int[] values = old.getValues();
            boolean[] flags = new boolean[old.getNames().length];
            if (old != null) {
                // Box i is checked when bit i of the stored mask is set, by position rather than
                // by value; a stored mask of 5 checks boxes 0 and 2.
                int oldBits = this.context.getIntOrMinusOne(restrictionMaskKey);
                for (int i = 0,tmpi = 1; i < flags.length; i++, tmpi <<= 1) {
                    if ((oldBits & tmpi) > 0)
                        flags[i] = true;
                    else
                        flags[i] = false;
                }
            }

            for (int i = 0; i < labels.length; i++) {
                AppSettings.getInstance();
                BaseApplication.getInstance();
                // The bounds check allows a values array shorter than the labels. The item skipped
                // here is the same one restrictionValue skips, so positions in both stay matched.
                if (BaseApplication.isUnMapsUser() && (i < values.length)
                        && (values[i] == 4)) {
                    continue;
                }
                // Each check item's id is its label index i, skipped indices included, so ids can
                // have gaps.
                EditableItem entryi = uiFac.createCheckItem(i, labels[i], flags[i]);
                ((Component) entryi).setStyles(3, 4);
                ((Component) entryi).setBorderStyle(render);
                nodes.add(entryi);
            }
            Display2 img = uiFac.createDisplay(3, 0, r);
            // Tree height is the label count times the display height, so 5 labels with a 40 pixel
            // display give 200; skipped labels still count.
            int h = labels.length * img.getHeight();
            nodes.setHeight(h);

        }
        // The tree is added even when item 15 is missing, in which case it has no items.
        entryPage.add(nodes);

        UiComponent button = uiFac.createCommand(2, r.getString(6), 2, 2);
        entryPage.addCommand(button, button.getY());

        Component disclaimer = uiFac.createSpacer(0);
        disclaimer.setHeight(30);
        entryPage.add(disclaimer);

        // Selecting this button on screen 19006 makes checkEvent return 1, as it does for any
        // BoundedItem, and acceptsAction then calls stop() to save the mask.
        BoundedItem bp = uiFac.createButton(1, r.getString(39));
        bp.setAlignment(3);
        bp.setLnf(((LnfFactory) uiFac.getLnfFactory()).createSpacedLnf(-1, uiFac));
        bp.setBorderStyle(uiFac.getRenderer(7));
        bp.setStyles(10849, 10848);

        // The button is sized from a display built with its own font size, so its height fits its
        // label rather than the page.
        Display2 buttonDisplay = uiFac.createDisplay(bp.getFontSize(false), 0, uiFac.getResources());

        bp.setHeight(buttonDisplay.getHeight());
        bp.setWidth(buttonDisplay.getWidth());

        entryPage.add(bp);

        entryPage.setAlignment(1);
        // A 1 pixel wide spacer with an 80 pixel margin and height leaves space below the button.
        Component atril = uiFac.createSpacer(0);
        atril.setExplicitWidth(1);
        atril.setWidth(1);
        atril.setMargin(80);
        atril.setHeight(80);
        entryPage.add(atril);

        UiComponent disclaimer2 = uiFac.createCommand(1, r.getString(39), 2, 0);
        entryPage.addCommand(disclaimer2, disclaimer2.getY());

        return page;
    }

    /**
     * Builds the route options text for the summary screen. It starts with bold string 5046 and
     * the name of the first item 0 entry whose value equals options. Unless options is 7, it then
     * adds string 10101 and the names of item 15 entries whose value shares a bit with
     * restrictions, or string 10102 when none does.
     */
    private String describeOptions(int options, int restrictions)
    {
        ResourceStore r = audioSession.getResourceCacheBase();
        String msg = "";

        PreferenceEntry pref = ServerProxyRegistry.getInstance().getTraffic().getItem(0);

        if (pref != null) {
            msg = "<bold>" + r.getString(5046) + ":</bold>" + lineSeparator();
            for (int i = 0, len = pref.getValues().length; i < len; i++) {
                // Only the first match is used; if no value matches, the heading stands without a
                // name.
                if (pref.getValues()[i] != 99 && pref.getValues()[i] == options) {
                    msg += pref.getNames()[i];
                    break;
                }
            }
        }

        if (options != 7) {

            RegionalFeatures.getInstance();
            PreferenceEntry prefs = ServerProxyRegistry.getInstance().getTraffic().getItem(15);

            if (prefs != null) {
                String[] names = prefs.getNames();
                int[] vals = prefs.getValues();

                StringBuffer msgint = new StringBuffer();
                // For vals {1, 2, 4} named A, B and C, restrictions 6 matches B and C, and the
                // list reads B, C.
                for (int i = 0; i < vals.length; i++) {
                    if ((vals[i] & restrictions) != 0) {
                        if (msgint.length() != 0)
                            msgint.append(", ");
                        msgint.append(names[i]);
                    }
                }
                if (msgint.length() == 0)
                    msgint.append(r.getString(10102));
                msg += "; " + r.getString(10101) + ": " + msgint.toString();
            }
        }

        return msg;
    }

    /**
     * Builds the destination details page for toStopKey. It holds a read-only text box with name,
     * city, address, code and phone, a second box filled from template 5055, and a row of two
     * buttons. A back command and three further commands are added after them.
     */
    private Model buildStopsPage()
    {
        ResourceStore r = audioSession.getResourceCacheBase();

        UiFactory uiFactory = (UiFactory) this.uiContainer;
        ScrollableText sct = uiFactory.createPage(0, true);

        UiComponent[] buttonsUi = new UiComponent[3];

        buttonsUi[0] = uiFactory.createCommand(1, r.getString(5056), 8, 0);
        buttonsUi[1] = uiFactory.createCommand(18102, r.getString(5057), 8, 0);
        buttonsUi[2] = uiFactory.createCommand(18106, r.getString(5058), 8, 0);

        NamedItem cmm = uiFactory.createTitle(0, r.getString(710));
        sct.getHeader().setTitle(cmm);

        Container page = sct.getContainer();

        String text = "";
        Object stop = this.context.get(FlowConstants.toStopKey);
        if (stop != null && stop instanceof Stop) {
            String address = ((Stop) stop).getAddress() != null ? ((Stop) stop).getAddress() + ", "
                    : "";
            String zipcode = ((Stop) stop).getCode() != null ? ((Stop) stop).getCode() : "";
            String phone = ((Stop) stop).getPhone() != null ? ((Stop) stop).getPhone() : "";
            String tmpName = ((Stop) stop).getName() != null ? ((Stop) stop).getName() : "";
            String city = ((Stop) stop).getCity() != null ? ((Stop) stop).getCity() : "";

            // Missing parts become empty strings, so the box keeps its three-line shape; a stop
            // with only a name gives the name, two line breaks and a single space.
            text = tmpName + "\n" + city + "\n" + address + zipcode + " " + phone;
        }

        ValueEditor tb = uiFactory.createTextBox(0, text);
        tb.setBorderStyle(ElementFactory.create(uiFactory, 135));
        tb.setFlags((byte) 0);
        tb.setWidth(uiFactory.getScreenHeight() - 4);
        tb.setAlignment(1);
        tb.setEditable(false);
        page.add(tb);

        String msg = r.getString(5055);
        // Template 5055 is filled with a marked-up word before it is shown.
        msg = audioSession.getStringResource().formatTemplate(msg, new String[]{"<red>one</red>"});
        tb = uiFactory.createTextBox(0, msg);
        tb.setBorderStyle(ElementFactory.create(uiFactory, 135));
        tb.setFlags((byte) 0);
        tb.setWidth(uiFactory.getScreenHeight() - 4);
        tb.setAlignment(4);
        tb.setEditable(false);
        page.add(tb);

        Container buttons = uiFactory.createContainer(-1);
        buttons.add(uiFactory.createFiller(0));

        BoundedItem ui = uiFactory.createButton(1, r.getString(5059));
        BoundedItem ui2 = uiFactory.createButton(18102, r.getString(5060));
        buttons.add(ui);
        buttons.add(ui2);

        // place the two buttons side by side, centred with a 20 pixel gap
        int width1 = ui.getFont().stringWidth(ui.getText());
        int width2 = ui2.getFont().stringWidth(ui2.getText());
        ui.setWidth(width1);
        ui2.setWidth(width2);
        // Shift binds after subtraction, so the left button starts half the unused width in. On a
        // 240 pixel screen with widths 60 and 80, ui starts at 40 and ui2 at 40 + 60 + 20 = 120.
        ui.setX(currentScreen.getWidth() - width2 - width1 - 20 >> 1);
        ui.setY(20);
        ui2.setX(ui.getX() + width1 + 20);
        ui2.setY(20);
        page.add((Component) buttons);

        UiComponent back = uiFactory.createCommand(2, r.getString(6), 2, 2);
        page.addCommand(back, back.getY());
        // The three commands are added after back, in array order.
        for (int i = 0; i < buttonsUi.length; i++) {
            page.addCommand(buttonsUi[i], buttonsUi[i].getY());
        }

        return sct;
    }

    /**
     * Gives the break placed after bold headings: layout mode 0 gets a space and a newline, and
     * any other mode only a space, keeping heading and value on one line.
     */
    private static String lineSeparator()
    {

        if (ScreenHolder.getScreen().getLayoutMode() == 0)
            return " \n";
        return " ";
    }

    /**
     * Builds menu-style views by id and returns null for any other id. Each case reads the flow
     * context while building, so the keys it uses must be set before the view is requested.
     */
    @Override
    protected final Focusable findCachedView(int id)
    {
        Focusable current = null;
        switch (id) {
        case -2147464639: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;
            ResourceStore loader = audioSession.getResourceCacheBase();

            String msgContent = loader.getString(5062);
            StringResource alt = audioSession.getStringResource();

            // The destination is dereferenced without a null check, so geocodedStopKey must hold a Stop
            // when this view is built.
            Stop destination = (Stop) this.context.get(geocodedStopKey);
            if (destination.getName()==null ||destination.getName().length()==0)
                msgContent = alt.formatTemplate(msgContent, new String[] { destination.getCity() });
            else
                msgContent = alt.formatTemplate(msgContent, new String[] { destination.getName() });
            // The menu box takes this class as its listener, so its commands come back through the
            // flow.
            MenuItemBox tnMenuBox = uiFactory.createMenuBox(0, msgContent, this);

            UiComponent anotherRoute = uiFactory.createCommand(1, loader.getString(32), 4, 0);
            UiComponent sendReport = uiFactory.createCommand(18105, loader.getString(33), 3, 0);
            UiComponent cancel = uiFactory.createCommand(2, loader.getString(6), 2, 2);

            tnMenuBox.setLabelledItem(loader.getString(32), anotherRoute);
            tnMenuBox.setLabelledItem(loader.getString(33), sendReport);
            tnMenuBox.setItem(cancel);

            current = tnMenuBox.getMenuModel();
            break;
        }

        case -2147464638: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;

            SelectableItem sl = uiFactory.createSelectionList(0,
                    audioSession.getResourceCacheBase().getString(7251) + "...", this);

            sl.getFocusable().add(uiFactory.createSpacer(0));

            // Any negative stored value, -1 included, selects index 0.
            int option = this.context.getIntOrMinusOne(sentinelB);

            if (option < 0)
                option = 0;

            sl.selectIndex(option);
            sl.setItem(uiFactory.createCommand(3, "Exit Example Navigation", 7, 2));

            current = sl.getItemList();
            break;
        }
        case 19005: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;
            // This case reads strings from resource set 1 of ResourceManager rather than the audio
            // session cache.
            ResourceStore r = ResourceManager.getInstance().getResource(1);
            UiComponent button = uiFactory.createCommand(3, "Cancel", 3, 2);
            MenuItemBox tn = uiFactory.createMenuBox(0, "", null);
            tn.setLabel(r.getString(5041));
            tn.setItem(button);
            Container panel = uiFactory.createPanel(0);

            ((Focusable) tn).setContent((Component) panel);

            // Same list as buildPreferencePage: value 99 is skipped, and defaultIndex is the row
            // whose value equals the stored choice.
            Tree TN = uiFactory.createTree(1001, false, true);
            TN.setWidth(((Focusable) tn).getWidth());
            TN.setCommandListener(this);
            int oldBits = this.context.getIntOrMinusOne(routeStyleChoiceKey);
            PreferenceEntry entry = ServerProxyRegistry.getInstance().getTraffic().getItem(0);
            int defaultIndex = 0;
            int row = 0;
            // entry is used without a null check, so traffic preference item 0 must exist when
            // this view is built.
            for (int i = 0; i < entry.getNames().length; i++) {

                if (entry.getValues()[i] != 99) {
                    String label2 = entry.getNames()[i];
                    TreeNode entryi = uiFactory.createListItem(entry.getValues()[i], label2, null, null);
                    TN.add(entryi);
                    if (oldBits == entry.getValues()[i]) {
                        defaultIndex = row;
                    }
                    row++;
                }
            }

            panel.add(TN);

            ((Focusable) tn).layout();
            TN.isNodeSelected(defaultIndex);
            current = tn.getMenuModel();
            break;
        }
        case 19006: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;
            ResourceStore r = ResourceManager.getInstance().getResource(1);
            UiComponent button2 = uiFactory.createCommand(1, r.getString(1), 4, 1);
            UiComponent doneButton = uiFactory.createCommand(3, r.getString(2), 3, 2);
            MenuItemBox tn = uiFactory.createMenuBox(0, "", null);
            tn.setLabel(r.getString(10100));
            tn.setItem(doneButton);
            tn.setLabelledItem(r.getString(4), button2);

            Container panel = uiFactory.createPanel(0);

            // The content panel and routeMenu both take the menu box's size, so routeMenu fills
            // the content area.
            panel.setHeight(((Focusable) tn).getHeight());
            panel.setWidth(((Focusable) tn).getWidth());

            ((Focusable) tn).setContent((Component) panel);

            this.context.getIntOrMinusOne(restrictionMaskKey);
            this.routeMenu = uiFactory.createPanel(0);
            routeMenu.setWidth(((Focusable) tn).getWidth());
            routeMenu.setHeight(((Focusable) tn).getHeight());

            // Item 15 is read without a null check, so it must exist when this view is built.
            String[] labels = ServerProxyRegistry.getInstance().getTraffic().getItem(15).getNames();

            for (int i = 0; i < labels.length; i++) {
                if (labels[i].toLowerCase().indexOf("traffic") >= 0) {
                    RegionalFeatures.getInstance();
                }
            }

            panel.add(routeMenu);

            current = tn.getMenuModel();
            break;
        }
        }
        return current;

    }

    /**
     * Rewrites the three summary lines of screen 19002 from the current context, in the same
     * format createView uses, and returns the model it was given. Any other id gives null.
     */
    @Override
    protected final Model refreshView(int id, Model currentModel)
    {
        Model result = null;
        switch (id) {
        case 19002: {
            ResourceStore r = ResourceManager.getInstance().getResource(1);
            String msg;
            Stop from = (Stop) this.context
                    .get(RouteConfirmFlowState.fromStopKey);

            Stop to = (Stop) this.context.get(RouteConfirmFlowState.toStopKey);

            int options = this.context.getIntOrMinusOne(RouteConfirmFlowState.routeStyleChoiceKey);
            int restrictions = this.context.getIntOrMinusOne(RouteConfirmFlowState.restrictionMaskKey);

            // The tree must be the first child of the page container; createView for 19002 adds it
            // before the button.
            Tree tree = (Tree) currentModel.getContainer()
                    .getChild(0);

            // Node order is fixed: 0 is the start, 1 the destination and 2 the options, matching
            // the codes 18102, 18103 and 18104 that checkEvent returns for those rows.
            msg = "<bold>" + r.getString(2007) + ":</bold>"
                    + lineSeparator() + formatStop(from);
            ((ExtendedItem) tree.getNode(0)).setText(msg);

            msg = "<bold>" + r.getString(2006) + ":</bold>"
                    + lineSeparator() + formatStop(to);
            ((ExtendedItem) tree.getNode(1)).setText(msg);

            msg = describeOptions(options, restrictions);
            ((ExtendedItem) tree.getNode(2)).setText(msg);
            result = currentModel;
            break;
        }
        }
        return result;
    }

    /**
     * Rebuilds the restriction mask from the checked boxes of the avoid screen and stores it under
     * restrictionMaskKey. When focus is on neither the button nor a check item inside a tree, 0 is stored
     * and any earlier mask is overwritten.
     */
    protected void stop()
    {
        // Follows the focus chain down through nested containers to the innermost focused
        // component.
        Component current = currentScreen.getFocusedComponent();
        while (current != null && current instanceof Container) {
            current = ((Container) current).getFocused();
        }

        int restrictions = 0;
        PreferenceEntry entry = ServerProxyRegistry.getInstance()
                .getTraffic().getItem(15);
        int limit;
        if (current instanceof BoundedItem && entry != null) {
            // With the avoid button focused, the check list is looked up as child 0 of the
            // button's container, where buildAvoidPage puts it.
            current = current.getContainer().getChild(0);
            if (current instanceof Tree) {
                Tree tree = (Tree) current;
                limit = tree.getDepth();
                // The loop stops at the smaller of tree depth and value count, so no node asks for
                // a value past the end.
                limit = limit > entry.getValues().length ? entry.getValues().length : limit;
                for (int i = 0; i < limit; i++) {
                    // Node i contributes the value of the entry it was built from. The checked values are
                    // OR-ed together, so two boxes with values 2 and 4 give 6.
                    restrictions |= ((EditableItem) tree.getNode(i)).isChecked() ? restrictionValue(entry, i)
                            : 0;
                }
            }
        }
        else {
            if (!(current instanceof EditableItem)) {
                restrictions = 0;
            }
            else {
                // With a check item focused, its parent tree is walked child by child.
                Container tree = current.getContainer();
                if (!(tree instanceof Tree)) {
                    restrictions = 0;
                }
                else {
                    limit = tree.getChildCount();
                    limit = limit > entry.getValues().length ? entry.getValues().length : limit;
                    for (int i = 0; i < limit; i++) {
                        current = tree.getChild(i);
                        // Children that are not check items add nothing to the mask.
                        restrictions |= (current instanceof EditableItem && ((EditableItem) current)
                                .isChecked()) ? restrictionValue(entry, i) : 0;
                    }
                }
            }
        }

        this.context.put(restrictionMaskKey, restrictions);
    }

    /**
     * Turns input on each screen into an action code, or -1 when the event is not handled. Only
     * events of type 2 are mapped, apart from type 55 on 19002. Among them, count -2 with a button
     * or tree as extra acts as a selection, and count -7 gives 2.
     */
    @Override
    public final int checkEvent(int id, InputEvent e)
    {
        switch (id) {
        case -2147464633:
        case 19012: {
            if (e.getType() == 2) {
                if (e.getCount() == -2) {
                    // On these screens a button selection passes its own event type on as the
                    // code.
                    if (e.getExtra() instanceof BoundedItem) {
                        return e.getEventType();
                    }
                    break;
                }
                if (e.getCount() == -7) {
                    return 2;
                }
            }
            break;
        }
        case -2147464631: {
            if (e.getType() == 2) {
                // On this screen both counts -7 and -2 give 2.
                if (e.getCount() == -7 || e.getCount() == -2)
                    return 2;
            }
            break;
        }

        case 19002: {
            if (e.getType() == 2) {
                if (e.getCount() == -2) {
                    if (e.getExtra() instanceof BoundedItem) {
                        BoundedItem item = (BoundedItem) e.getExtra();
                        // Button 1002 from createView maps to 18101, the same id as the command
                        // inserted at the top of that page; other buttons are not handled.
                        if (item.getId() == 1002)
                            return 18101;
                        break;
                    }
                    if (e.getExtra() instanceof Tree) {
                        Tree tn = (Tree) e.getExtra();
                        if (tn.getId() == 1001 && tn.getNodeCount() >= 0) {
                            // The node count value picks the row. 0, 1 and 2 give 18102, 18103 and
                            // 18104, the ids of the start, destination and options items; any
                            // other value is not handled.
                            switch (tn.getNodeCount()) {
                            case 0:
                                return 18102;
                            case 1:
                                return 18103;
                            case 2:
                                return 18104;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
                if (e.getCount() == -7) {
                    return 2;
                }
                break;
            }
            if (e.getType() == 55) {
                return 18107;
            }
            break;
        }

        case 19005: {
            if (e.getType() == 2) {
                if (e.getCount() == -2) {
                    if (e.getExtra() instanceof Tree) {
                        Tree tree = (Tree) e.getExtra();
                        if (tree.getId() == 1001 && tree.getNodeCount() >= 0) {

                            // List item ids are the preference values themselves (see
                            // createListItem below), so routeStyleChoiceKey receives a value, not a
                            // position.
                            int newbits = tree.getNode(tree.getNodeCount()).getId();

                            // The chosen value is stored before 1 is returned, so it is in place
                            // when the flow moves on.
                            this.context.put(routeStyleChoiceKey, newbits);

                            return 1;
                        }
                    }
                    break;
                }
                if (e.getCount() == -7) {
                    return 2;
                }
            }
            break;
        }

        case 19006: {
            if (e.getType() == 2) {
                if (e.getCount() == -2) {
                    if (e.getExtra() instanceof BoundedItem) {
                        // Any button selection gives 1, which acceptsAction turns into a call to
                        // stop().
                        return 1;
                    }
                    break;
                }
                if (e.getCount() == -7) {
                    return 2;
                }
            }
            break;
        }
        default:
            break;
        }
        return -1;
    }

    /**
     * On screen 19006, action 1 saves the avoid mask through stop() and action 2 stores false
     * under beginKey. Every call then goes on to the superclass, whose result is returned.
     */
    @Override
    public final boolean acceptsAction(int screenId, int select)
    {
        switch (screenId) {
        case 19006:
            if (select == 1) {
                stop();
                break;
            }
            if (select == 2) {
                this.context.put(beginKey, false);
            }
            break;
        default:
            break;
        }
        return super.acceptsAction(screenId, select);
    }

    /**
     * Builds full-page views by id. Ids 19005, 19006 and 19012 go to the builders above, and
     * unknown ids give null.
     */
    @Override
    protected final Model createView(int nid)
    {
        Model page = null;
        switch (nid) {

        case -2147464633: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;
            ResourceStore r = audioSession.getResourceCacheBase();
            ScrollableText screen = uiFactory.createPage(0, true);
            NamedItem title = uiFactory.createTitle(0, r.getString(710));
            screen.getHeader().setTitle(title);

            // Same text layout as buildStopsPage, shown between two spacers with 50 pixel margins.
            Object stop = this.context.get(FlowConstants.toStopKey);
            String text = "";
            if (stop != null && stop instanceof Stop) {
                Stop place = (Stop) stop;
                String address = place.getAddress() != null ? place.getAddress() + ", " : "";
                String zipcode = place.getCode() != null ? place.getCode() : "";
                String phone = place.getPhone() != null ? place.getPhone() : "";
                text = (place.getName() != null ? place.getName() : "") + "\n"
                        + (place.getCity() != null ? place.getCity() : "") + "\n" + address + zipcode
                        + " " + phone;
            }

            ValueEditor buttonTb = uiFactory.createTextBox(0, text);
            buttonTb.setBorderStyle(uiFactory.getRenderer(8));
            buttonTb.setFlags((byte) 1);
            buttonTb.setWidth(uiFactory.getScreenHeight() - 4);
            buttonTb.setAlignment(1);
            buttonTb.setEditable(false);

            Container cont = screen.getContainer();
            Component top = uiFactory.createSpacer(-2);
            top.setMargin(50);
            cont.add(top);
            cont.add(buttonTb);
            Component bottom = uiFactory.createSpacer(-1);
            bottom.setMargin(50);
            cont.add(bottom);

            BoundedItem ui = uiFactory.createButton(18102, r.getString(5061));
            ui.setAlignment(1);
            cont.add(ui);

            page = screen;
            break;
        }

        case -2147464631: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;
            ResourceStore r = audioSession.getResourceCacheBase();
            ScrollableText screen = uiFactory.createPage(0, true);
            NamedItem title = uiFactory.createTitle(0, r.getString(5066));
            screen.getHeader().setTitle(title);
            page = screen;
            break;
        }

        case 19002: {
            UiFactory uiFactory = (UiFactory) this.uiContainer;

            ResourceStore loader = ResourceManager.getInstance().getResource(1);
            page = uiFactory.createPage(20003, true);
            ScrollableText screen = (ScrollableText) page;

            Container cont = screen.getContainer();
            cont.setAlignment(1);

            NamedItem overview = uiFactory.createTitle(0, loader.getString(8003));
            screen.getHeader().setTitle(overview);
            page.setCommandListener(this);

            Stop fromStop = (Stop) this.context
                    .get(RouteConfirmFlowState.fromStopKey);
            Stop toStop = (Stop) this.context
                    .get(RouteConfirmFlowState.toStopKey);

            int selected = this.context.getIntOrMinusOne(RouteConfirmFlowState.routeStyleChoiceKey);
            int mask = this.context.getIntOrMinusOne(RouteConfirmFlowState.restrictionMaskKey);
            TextRenderer renderer = uiFactory.getRenderer(7);

            // The summary tree holds three items with ids 18102, 18103 and 18104, the codes
            // checkEvent returns for rows 0 to 2; refreshView later rewrites their text by the
            // same positions.
            Tree tl = uiFactory.createTree(1001, false, true);
            String msg = "<bold>" + loader.getString(2007) + ":</bold>" + lineSeparator()
                    + formatStop(fromStop);
            TreeNode tn = uiFactory.createListItem(18102, msg, null, null);
            tl.add(tn);
            ((Component) tn).setStyles(1, 2);
            ((Component) tn).setBorderStyle(renderer);

            String msg2 = "<bold>" + loader.getString(2006) + ":</bold>" + lineSeparator()
                    + formatStop(toStop);

            TreeNode node1 = uiFactory.createListItem(18103, msg2, null, null);
            ((Component) node1).setStyles(1, 2);
            tl.add(node1);
            ((Component) node1).setBorderStyle(renderer);

            if (ServerProxyRegistry.getInstance().getTraffic().getItemValue(0) == 99) {
                tl.isNodeSelected(2);
            }
            cont.add(tl);

            msg = describeOptions(selected, mask);

            TreeNode node = uiFactory.createListItem(18104, msg, null, null);
            ((Component) node).setStyles(1, 2);
            tl.add(node);
            ((Component) node).setBorderStyle(renderer);

            // The height fits three rows of display 1 plus 10 pixels, so a 40 pixel display gives
            // 130.
            tl.setHeight(ComponentRegistry.getInstance().getDisplay(1).getHeight() * 3 + 10);
            tl.setCommandListener(this);

            BoundedItem ui = uiFactory.createButton(1002, loader.getString(5038));
            ui.setBorderStyle(uiFactory.getRenderer(7));
            ui.setStyles(10849, 10848);
            ui.setCommandListener(this);
            ui.setAlignment(3);
            cont.add(ui);

            // Command 18101 is inserted at position 0; it is the same code button 1002 produces
            // through checkEvent.
            cont.insertCommand(uiFactory.createCommand(18101, loader.getString(5038), 8, 0), 0);
            break;
        }

        case 19005: {
            page = buildPreferencePage();
            break;
        }
        case 19006: {
            page = buildAvoidPage();
            break;
        }
        case 19012: {
            page = buildStopsPage();
            break;
        }
        default:
            break;
        }

        return page;
    }

    /**
     * Returns false for the route style, avoid and two details screens; any other id defers to the
     * superclass.
     */
    @Override
    public final boolean isFlagged(int currentId)
    {
        switch (currentId) {
        case 19006:
        case 19005:
        case -2147464633:
        case -2147464631:
            return false;

        default:
            return super.isFlagged(currentId);
        }
    }

    /**
     * Only the route style screen has its own help key; every other page uses the superclass key.
     */
    @Override
    public final String getHelpKey(int page)
    {
        switch (page) {
        case 19005:
            return "$//$routestyle";

        default:
            return super.getHelpKey(page);
        }
    }

}
