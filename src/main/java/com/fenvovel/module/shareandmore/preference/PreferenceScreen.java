/*
 * Builds and drives a set of preference screens: a main list of option groups, a screen for one
 * group of selectors, headers and text fields, a multi-select screen, and a list of the options of
 * entry 4. createView maps each state id to a builder. acceptsAction, checkEvent and acceptEvent
 * turn commands and events into result codes and context tokens. savePreferences reads the rows of
 * the visible list back into the traffic preference store. State is shared through context tokens
 * such as modeToken, changedToken, maskToken and settingsToken, and through the traffic store
 * reached by ServerProxyRegistry. checkedStates is filled by buildOptionsScreen and then read by
 * index in acceptsAction, so the options screen must be built before its 27105 action arrives.
 */
package com.fenvovel.module.shareandmore.preference;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.preference.PreferenceOption;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.shareandmore.ShareAndMoreFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.ServerPreferences;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.DualIconItem;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.Marker;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.SelectableTextItem;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Preference screens of the share-and-more flow. accountToken, enableToken and modeToken are read
 * as PreferenceKeys constants, and the other tokens are keys into the shared context.
 */
public class PreferenceScreen extends ShareAndMoreFlow implements Connection, PreferenceKeys
{
    /**
     * One Boolean per row of the options tree, in row order, true when the row's label carried an
     * '@'. Rows skipped while building are never added here, so index i matches row i of the tree.
     */
    protected Vector checkedStates;
    /**
     * The selector held between the confirmation popup and its 27110 confirm. It is null at all
     * other times.
     */
    private SelectableTextItem activeItem = null;

    /**
     * Handles a command for the current state. The 28001 and 28003 cases return directly and never
     * reach the superclass. The other cases fall through to super.acceptsAction after updating the
     * context.
     */
    @Override
    public final boolean acceptsAction(int command, int action)
    {

        switch (command) {

            // Action 1 marks the screen changed and resets the stored mask to 0, so a later
            // savePreferences writes 0 into entry 15.
            case -2147455636:
            {
                if (action == 1) {
                    context.putBoolean(changedToken, true);
                    context.put(maskToken, 0);
                }
                break;
            }
            // Action 1 stores the id of the chosen row as the result. The id comes from the
            // selected node for a Tree, or from the item itself for an ExtendedItem. Action 27107
            // only marks the screen changed.
            case 28001:
            {
                if (action == 1) {
                    Component titem = currentItem();
                    if (titem != null && titem instanceof Tree) {
                        Tree tree = (Tree) titem;
                        com.fenvovel.framework.uilite.TreeNode item = tree.getItem(tree.getSelectedIndex());
                        int cmd = item.getId();
                        context.put(resultToken, cmd);
                    }
                    else if (titem != null && titem instanceof ExtendedItem) {
                        int cmd = ((ExtendedItem) titem).getId();
                        context.put(resultToken, cmd);
                    }
                }
                else if( action == 27107 )
                {
                    context.put(changedToken,true);
                }
                return true;
            }
            // Actions 1, 2, 3 and 27111 record the current row's id and state and then save the
            // whole list. Action 27107 only marks the change and returns false, and any other
            // action returns true without saving.
            case 28003:
            {

                if (action == 1 || action == 2 || action == 3 || action == 27111) {

                    Component item = currentItem();
                    if (item != null) {
                        context.put(PreferenceKeys.accountToken, item.getId());
                        context.put(PreferenceKeys.enableToken, item.getState());
                    }
                    // no save when the first action comes from a text input item
                    if (action == 1 &&
                            item != null &&
                            item instanceof ProgressBarView) {
                        return false;
                    }
                    savePreferences();

                }
                else if (action == 27107) {
                    context.putBoolean(changedToken, true);
                    return false;

                }
                return true;
            }
            // Action 1 rebuilds the bit mask of entry 15 from the checked rows. Checked row i ORs
            // in values[i]. For example, with values {1,2,4} and rows 0 and 2 checked, the mask is
            // 1|4 = 5. The row count is clipped to the number of values, so extra rows add
            // nothing.
            case 28005:
            {
                if (action == 1) {
                    Component titem = currentItem();
                    PreferenceEntry pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(15);
                    int mask;
                    // Two layouts are handled. In the first, the current item is a BoundedItem and
                    // the rows are in the Tree that is its parent's first child. In the second,
                    // the current item is itself an EditableItem inside a Tree.
                    if (titem instanceof BoundedItem && pentry != null) {
                        Component first = titem.getParent().getChild(0);
                        if (!(first instanceof Tree)) {
                            mask = 0;
                        }
                        else {
                            Tree tree = (Tree) first;
                            int cnt = tree.getItemCount();
                            int csize = pentry.getValues().length;
                            mask = 0;
                            if (cnt > csize) cnt = csize;
                            // Every row read in this loop is cast to EditableItem, so this layout
                            // requires that each of the first cnt rows is one.
                            for (int i = 0; i < cnt; i++) {
                                Component tmpC = (Component) tree.getItem(i);
                                EditableItem tmpItem = (EditableItem) tmpC;
                                if (tmpItem.isChecked()) mask = pentry.getValues()[i] | mask;
                            }
                        }
                    }
                    else if (!(titem instanceof EditableItem)) {
                        mask = 0;
                    }
                    else {
                        Container cont2 = titem.getParent();
                        if (!(cont2 instanceof Tree)) {
                            mask = 0;
                        }
                        else {
                            int j = cont2.getChildCount();
                            int k = pentry.getValues().length;
                            mask = 0;
                            if (j > k) j = k;
                            // Here a row that is not a checked EditableItem adds nothing, but it
                            // still uses up its index, so row l always pairs with values[l].
                            for (int l = 0; l < j; l++) {
                                Component tmpCT = cont2.getChild(l);
                                if ((tmpCT instanceof EditableItem) && ((EditableItem) tmpCT).isChecked())
                                    mask = pentry.getValues()[l] | mask;
                            }
                        }
                    }
                    // The mask is written, and the screen marked changed, only when it differs
                    // from the stored value. An unchanged selection therefore leaves changedToken
                    // untouched. savePreferences later reads maskToken for entry 15.
                    if (ServerProxyRegistry.getInstance().getTraffic().getItemValue(15) != mask) {
                        ServerProxyRegistry.getInstance().getTraffic().setItemValue(15, mask);
                        context.put(maskToken, mask);
                        context.putBoolean(changedToken, true);
                    }
                }
                break;
            }
            // Action 27105 records the selected row index and that row's availability from
            // checkedStates. The index must be valid for checkedStates, which holds exactly the
            // rows of the options tree. Action 27106 plays the voice sample of the current row.
            case 28006:
                if (action == 27105) {
                    Component tcomp = currentItem();
                    if (tcomp != null && tcomp instanceof Tree) {
                        int idx = ((Tree) tcomp).getSelectedIndex();
                        context.put(optionIndexToken, idx);
                        context.put(optionAvailableToken, checkedStates.elementAt(idx));
                    }
                    break;
                }
                if (action == 27106) {
                    applySelectedOption();
                }
                break;
            default:
                break;
        }
        return super.acceptsAction(command, action);
    }


    /**
     * Maps an event in the given state to a result code. A code returned here ends the handling,
     * and anything not matched goes to super.checkEvent.
     */
    @Override
    public final int checkEvent(int id, InputEvent event)
    {
        int j;

        AppSettings.getInstance();
        BaseApplication.getInstance();
        // On a lite build, or when server value (1,6) equals one of the two lite names, state
        // -2147455638 answers 128009 for event type 3 or codes 1, 2 and 3. acceptEvent applies the
        // same rewrite for this state.
        if ((BaseApplication.isLiteBuild()
                || "SN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))
                || "TN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))) &&
                ((id == -2147455638) && (
                        (event.getType() == 3) || (event.getCode() == 1) || (event.getCode() == 3) || (event.getCode() == 2)))) {
            j = 128009;
            return j;
        }
        if (event.getType() == 2) {
            switch (id) {
                case 28001:
                {
                    // In the list of groups, an error state on an event of type 2 yields 1.
                    if (isErrorState(event)) {
                        return 1;
                    }
                    break;
                }
                case 28003:
                {
                    // In a group screen, an error on row 20105 yields 1. Key code -2 on row 15 or
                    // row 4 saves first and then returns 27108 or 27102, so the next state sees
                    // the values already stored.
                    if ((isErrorState(event)) &&
                            (currentItem() != null) && (currentItem().getId() == 20105)) {
                        return 1;
                    }
                    if ((currentItem() != null) && (currentItem().getId() == 15) &&
                            (event.getKeyCode() == -2)) {
                        savePreferences();
                        return 27108;
                    }
                    if ((currentItem() != null) && (currentItem().getId() == 4) &&
                            (event.getKeyCode() == -2)) {
                        savePreferences();
                        return 27102;
                    }
                    break;
                }
                case 28006:
                {
                    // In the options list, key code -7 yields 2.
                    if (event.getKeyCode() == -7) {
                        return 2;
                    }
                    // Any character other than a space, with a code other than 27106, leads to
                    // selection handling. A space or code 27106 skips it and plays the row's
                    // sample instead, returning -1.
                    if (event.getChar() != ' ' && event.getCode() != 27106) {
                        if (event.getKeyCode() == -2 && currentItem() != null && currentItem() instanceof ExtendedItem) {
                            PreferenceEntry pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(4);
                            ServerProxyRegistry.getInstance().getTraffic();
                            // The row id is looked up among the values of entry 4 to find its
                            // label. The label must contain '|', because the name is cut before
                            // it. For example, with "Ab|7@2" the name is "Ab", and the row is
                            // available because '@' sits after position 0.
                            int index = ServerPreferences.indexOf(pentry, currentItem().getId());
                            String label = pentry.getNames()[index];
                            String name = label.substring(0, label.indexOf('|'));
                            boolean available = label.indexOf('@') > 0;
                            context.putBoolean(changedToken, true);
                            // A fixed name, or any available entry, is stored as the new value of
                            // entry 4 and returns 3. Any other entry returns 27105, and
                            // acceptsAction records that row's index and availability in the 28006
                            // case.
                            if (name.equals("Sara")) {
                                ServerProxyRegistry.getInstance().getTraffic().setItemValue(4, currentItem().getId());
                                return 3;
                            }
                            if (available) {
                                ServerProxyRegistry.getInstance().getTraffic().setItemValue(4, currentItem().getId());
                                return 3;
                            }
                            return 27105;
                        }
                        break;
                    }
                    applySelectedOption();
                    return -1;
                }
                default:
                {
                    break;
                }
            }
        }
        else if (event.getType() == 20) {
            // An event of type 20 in a group screen follows a selector change. Row 3 is compared
            // with the third name of entry 3 and toggles rows 4 and 18. Row 19 is compared with
            // the second name of entry 19 and toggles row 102. A missing name passes "", which
            // makes updateCheckedItems return at once. The current item must be non-null here.
            if (id == 28003) {
                Component item = currentItem();
                PreferenceEntry pentry;

                if (item.getId() == 3) {
                    pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(3);
                    updateCheckedItems(item, (pentry != null && pentry.getNames().length > 2) ? pentry.getNames()[2] : "", new int[]{4, 18});
                }
                else if (item.getId() == 19) {
                    pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(19);
                    updateCheckedItems(item, (pentry != null && pentry.getNames().length > 1) ? pentry.getNames()[1] : "", new int[]{102});
                }
                return 27107;
            }
        }
        else if (event.getType() == 29) {
            // An event of type 29 is routed by the id of its source component: source 15 gives
            // 27101 and source 4 gives 27102.
            if (id == 28003) {
                Object source = event.getSource();
                if ((source != null) && ((source instanceof Component)) && (((Component) source).getId() == 15))
                    return 27101;
                if ((source != null) && ((source instanceof Component)) && (((Component) source).getId() == 4))
                    return 27102;
            }
        }
        else if ((event.getType() == 3) && (id == -2147455638)) {
            return 1;
        }
        j = super.checkEvent(id, event);
        return j;
    }


    /**
     * Returns the widest description among the text-input entries (types 24 to 26) in items, plus
     * 25. Missing entries and other types are ignored. For example, descriptions 60 and 72 wide
     * give 72 + 25 = 97. With no text inputs the result is 25.
     */
    protected int measureLabelWidth(TextRenderer renderer, int[] items)
    {
        int max = 0;

        for (int j = 0; j < items.length; ++j) {
            PreferenceEntry pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(items[j]);
            if (pentry == null) continue;
            switch (pentry.getType()) {
                case 24:
                case 25:
                case 26: {
                    int width = renderer.stringWidth(pentry.getDescription());
                    if (width > max) max = width;
                    break;
                }
                default:
                    break;
            }
        }
        return max + 25;

    }


    /**
     * Builds the screen for one group. The title, rows and commands are placed in a scrolling
     * screen, and this object is the listener. Each child id of the group becomes at most one row,
     * chosen by the entry's type.
     */
    protected Model buildCategoryScreen(int category)
    {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore resources = audioSession.getResourceCacheBase();


        PreferenceEntry pentry;
        int i;

        ScrollableText scroll = factory.createScreen(0, true);
        scroll.setMaxLines(1);
        // Resource 7000 is the fallback title. It is kept when getOptions throws, returns null, or
        // has no option whose value equals category.
        String caption = resources.getString(7000);
        PreferenceOption categoryEntry[] = null;

        int trafficSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC");
        int trafficSpeedTrapSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_TRAP");
        int trafficCameraSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_CAMERA");

        try {
            categoryEntry = ServerProxyRegistry.getInstance().getTraffic().getOptions();
        }
        catch (Exception exception) {
        }
        if (categoryEntry != null) {
            for (i = 0; i < categoryEntry.length; i++) {
                if (categoryEntry[i].getValue() == category) {
                    caption = categoryEntry[i].getName();
                    break;
                }
            }

        }


        DualIconItem titleBar = (DualIconItem) factory.createTitle(0, caption);
        scroll.getHeader().add(titleBar);
        Container cont = scroll.getContainer();

        Tree tree = factory.createTree(10, false, false);

        cont.add(tree);


        int items[] = ServerProxyRegistry.getInstance().getTraffic().getChildIds(category);
        new Integer(0);

        NamedItem titem;
        // Values read once per build: entry 3 equal to 0, entry 19 equal to 1, and entry 9 equal
        // to 0. They decide which rows are disabled below.
        boolean disableSwitch = ServerProxyRegistry.getInstance().getTraffic().getItemValue(3) == 0;
        boolean findMySwitch = ServerProxyRegistry.getInstance().getTraffic().getItemValue(19) == 1;
        boolean autoMapSwitch = ServerProxyRegistry.getInstance().getTraffic().getItemValue(9) == 0;

        if (items != null && items.length != 0) {
            int iLen = items.length;
            TextRenderer renderer = factory.getRenderer(8);
            // Text inputs share one label width. The field takes the rest of the screen less 15.
            // For example, with a width of 320 and labelWidth of 97, the field is 208.
            int labelWidth = measureLabelWidth(renderer, items);
            for (i = 0; i < iLen; i++) {

                pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(items[i]);
                if (pentry != null) {
                    switch (pentry.getType()) {
                        case 4: {

                            AppSettings.getInstance();
                            BaseApplication.getInstance();
                            // The nested check leaves this row out whenever isLiteBuild() is true.
                            if (BaseApplication.isLiteBuild() ||
                                    "SN_lite".equalsIgnoreCase(
                                            BaseApplication.getInstance().getServerProxy().getValue((byte) 1,
                                                    (byte) 6))) {
                                AppSettings.getInstance();
                                BaseApplication.getInstance();
                                if (BaseApplication.isLiteBuild() ||
                                        "TN_lite".equalsIgnoreCase(
                                                BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))) {
                                    break;
                                }
                            }

                            int[] values = pentry.getValues();
                            String languageValue = "";
                            // The label of the current value is looked up. It stays "" when no
                            // option matches.
                            for (int k = 0; k < values.length; k++) {
                                if (values[k] == pentry.getPriority()) {
                                    languageValue = pentry.getNames()[k];
                                    break;
                                }
                            }
                            // the alias is the fourth '|'-separated field of the label
                            if (languageValue.indexOf('|') > 0) {
                                int m = languageValue.indexOf("|");
                                String alias;
                                if (m > 0) {
                                    String afterFirstBar = languageValue.substring(m + 1);
                                    m = afterFirstBar.indexOf('|');
                                    if (m > 0) {
                                        String afterSecondBar = afterFirstBar.substring(m + 1);
                                        m = afterSecondBar.indexOf("|");
                                        if (m > 0) alias = afterSecondBar.substring(m + 1);
                                        else alias = null;
                                    }
                                    else {
                                        alias = null;
                                    }
                                }
                                else {
                                    alias = null;
                                }
                                languageValue = languageValue.substring(0, languageValue.indexOf("|"));
                                if (alias != null && alias.length() > 0) languageValue = languageValue + " (" + alias + ")";
                            }
                            titem = factory.createHeaderWidget(pentry.getType(), languageValue.toString());
                            titem.setName(pentry.getDescription() + ": ");
                            titem.setMargins(8, 10, 2, 2);
                            titem.setSkin(3, 4);
                            titem.setAlign(10);
                            titem.setFont(factory.getRenderer(7));
                            // When entry 3 is 0, this header is disabled and drawn in grey.
                            if (disableSwitch) {
                                titem.setEnabled(false);
                                titem.setColors(-2368549, -2368549);
                            }

                            ((Container) tree).add(titem);

                            break;
                        }
                        // Entries of type 5 get no row on this screen.
                        case 5: {
                            break;
                        }
                        case 15: {
                            // Shows the names whose flags are set, joined by ", ". For example,
                            // names {"A","B","C"} with flags {true,false,true} show "A, C". With
                            // no flag set, resource 10102 is shown. decodeFlags must return at
                            // least as many flags as there are names.
                            String setText[] = pentry.getNames();
                            UiWidgetFactory.getInstance();
                            boolean bools[] = UiWidgetFactory.decodeFlags(pentry);
                            StringBuffer sb = new StringBuffer();
                            for (int m = 0; m < setText.length; m++) {
                                if (!bools[m]) continue;
                                if (sb.length() != 0) sb.append(", ");
                                sb.append(setText[m]);
                            }

                            if (sb.length() == 0) sb.append(resources.getString(10102));
                            titem = factory.createHeaderWidget(pentry.getType(), sb.toString());
                            titem.setName(pentry.getDescription() + ": ");
                            titem.setMargins(8, 10, 2, 2);
                            titem.setSkin(3, 4);
                            titem.setAlign(10);
                            titem.setFont(factory.getRenderer(7));

                            if (tree instanceof Container) {
                                ((Container) tree).add(titem);
                            }
                            break;
                        }
                        case 24:
                        case 25:
                        case 26: {
                            // Text inputs of types 24 to 26 are built as ProgressBarView, which is
                            // why acceptsAction treats a ProgressBarView as a text row. The text
                            // is set only after the field is added to the tree.
                            ProgressBarView progress = (ProgressBarView) factory.createTextField(pentry.getDescription() + ":", "", 80, 0, "", pentry.getType());
                            progress.setMax(labelWidth);

                            progress.setProgress(scroll.getWidth() - labelWidth - 15);
                            progress.setRenderer(renderer);
                            if (tree instanceof Container) {
                                ((Container) tree).add(progress);
                                progress.setInputText(pentry.getLabel());
                            }
                            break;
                        }
                        default: {

                            // Types 100, 101 and 7 are hidden when their route switch (camera,
                            // speed trap and traffic) reads 0.
                            if (((pentry.getType() == 100) && (trafficCameraSwitch == 0)) ||
                                    ((pentry.getType() == 101) && (trafficSpeedTrapSwitch == 0)) ||
                                    ((pentry.getType() == 7) && (trafficSwitch == 0))) {
                                break;
                            }

                            SelectableTextItem selector = factory.createBoxWidget(pentry.getType(), pentry.getDescription() + ": ");
                            ((NamedItem) selector).setLabelFont(renderer);

                            selector.setMargins(8, 10, 2, 2);
                            selector.setAlign(10);
                            // In group 3, a type 18 selector is disabled while entry 3 is 0. In
                            // group 4, a type 102 selector is disabled while entry 19 is 1 or
                            // entry 9 is not 0.
                            if ((category == 3) && (disableSwitch)) {
                                if (pentry.getType() == 18) {
                                    selector.setEnabled(false);
                                    selector.setColors(-2368549, -2368549);
                                }
                            }
                            else if ((category == 4) && ((findMySwitch) ||
                                    (!autoMapSwitch)) &&
                                    (pentry.getType() == 102)) {
                                selector.setEnabled(false);
                                selector.setColors(-2368549, -2368549);
                            }
                            String names[] = pentry.getNames();
                            if (names != null) {
                                int current = pentry.getPriority();
                                int selected = 0;
                                // Option text is the name before any '|'. The option whose value
                                // equals the priority is preselected. For example, values {0,5,9}
                                // with priority 5 select option 1. With no match, option 0 is
                                // selected.
                                for (int n = 0; n < names.length; n++) {
                                    String optionName = names[n];
                                    if (optionName.indexOf('|') != -1) {
                                        optionName = optionName.substring(0, optionName.indexOf('|'));
                                    }
                                    selector.addOption(optionName);
                                    if (current == pentry.getValues()[n]) {
                                        selected = n;
                                    }
                                }
                                selector.setSelectedOption(selected);
                            }
                            selector.setFont(factory.getRenderer(7));
                            if (tree instanceof Container) ((Container) tree).add(selector);
                            break;
                        }
                    }
                }
            }
        }
        // Commands 1 and 2, then 27111, which acceptsAction's 28003 case treats as a save action.
        UiComponent uiComp = factory.createCommand(1, resources.getString(1), 4, 1);
        UiComponent uiComp2 = factory.createCommand(2, resources.getString(6), 2, 2);

        cont.addCommand(uiComp, uiComp.getType());
        cont.addCommand(uiComp2, uiComp2.getType());
        UiComponent uiComp3 = uiContainer.createCommand(27111, resources.getString(8), 8, 0);
        cont.addCommand(uiComp3, uiComp3.getType());
        DualIconItem itemTips = (DualIconItem) factory.createHeaderWidget(1, resources.getString(8));
        itemTips.setAlign(3);
        itemTips.setFont(factory.getRenderer(7));
        itemTips.setColors(ThemeColors.textColor, ThemeColors.shadowColor);
        itemTips.setSkin(10849, 10848);


        // blank spacer before the tip text
        Component blankItem = factory.createBlank(0);
        blankItem.setWidth(1);
        blankItem.setHeight(30);
        ((Container) tree).add(blankItem);
        ((Container) tree).add(itemTips);
        scroll.setListener(this);
        return scroll;
    }

    /**
     * Builds the options list of entry 4, with one row per available value and the row id set to
     * that value. It also resets checkedStates to match the rows added. Without entry 4, only the
     * tip and the commands are shown.
     */
    protected Model buildOptionsScreen()
    {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore resources = audioSession.getResourceCacheBase();
        PreferenceEntry pentry;
        int i;

        ScrollableText scroll = factory.createScreen(0, true);
        UiComponent uiComp;
        String caption = resources.getString(7316);
        Component titem = currentItem();
        // The title is the label of the row that was current when this screen was opened. Resource
        // 7316 is used when that row is not an ExtendedItem.
        if (titem instanceof ExtendedItem) {
            caption = ((ExtendedItem) titem).getLabel();
        }
        DualIconItem titleBar = (DualIconItem) factory.createTitle(0, caption);

        scroll.getHeader().add(titleBar);


        Container cont = scroll.getContainer();
        Container localcon = factory.createContainer(0);
        cont.add((Component) localcon);
        Tree optionTree = factory.createTree(0, false, true);
        localcon.add(optionTree);


        pentry = ServerProxyRegistry.getInstance().getTraffic().getItem(4);


        int j;

        if (pentry != null) {
            int[] items = pentry.getValues();
            int iLen = items.length;
            String[] setText = pentry.getNames();
            this.checkedStates = new Vector(iLen);

            boolean checked;
            // For each label, text from the first '@' is dropped, and an '@' past position 0 marks
            // the row available. The text is then cut at the first '|', and the fourth '|' field
            // of the full label is added as an alias. For example, "Ab|x|y|Z" has no '@', so it
            // becomes "<grey>Ab (Z)</grey>" when ready and is skipped when not ready.
            for (i = 0; i < iLen; i++) {
                String ss = setText[i];
                // an '@' marks an entry that is available
                if (ss.indexOf('@') > 0) {
                    ss = ss.substring(0, ss.indexOf('@'));
                    checked = true;
                }
                else {
                    checked = false;
                }
                if (ss.indexOf('|') > 0) ss = ss.substring(0, ss.indexOf('|'));

                String rest = setText[i];
                String nameAlias = null;
                j = rest.indexOf('|');
                if (j > 0) {
                    rest = rest.substring(j + 1);
                    j = rest.indexOf('|');
                    if (j > 0) {
                        rest = rest.substring(j + 1);
                        j = rest.indexOf('|');
                        if (j > 0) {
                            nameAlias = rest.substring(j + 1);
                        }
                    }
                }
                if (nameAlias != null && nameAlias.length() > 0) {
                    ss = ss + " (" + nameAlias + ")";
                }

                // An unavailable row is left out entirely while settings are not ready. This
                // continue comes before both the addElement and the add, which keeps checkedStates
                // aligned with the tree.
                if (!checked) {
                    if (!AppSettings.getInstance().ready) {
                        continue;
                    }
                    ss = "<grey>" + ss + "</grey>";
                }

                ExtendedItem stitem = factory.createListItem(items[i], ss, null, null);
                ((Component) stitem).setSkin(3, 4);

                checkedStates.addElement(new Boolean(checked));

                optionTree.add(stitem);
            }
        }
        Container tipContainer = factory.createContainer(1);
        int lmargin = ScreenHolder.getScreen().getStatusBarHeight();
        int spacerHeight = factory.createDisplay(5, 0, factory.getResources()).getHeight();
        int blankHeight = factory.createDisplay(10872, 0, factory.getResources()).getHeight();
        // The list height leaves room for the status bar, the spacer and the tip. For example,
        // 480 − 40 − 10 − 30 gives 400.
        int actualH = createView().getHeight() - lmargin - spacerHeight - blankHeight;
        localcon.setPreferredHeight(actualH);


        TextComponent tc = factory.createHeaderWidget(-1, resources.getString(7317));

        tc.setSkin(10872, 10872);
        tc.setFocusable(false);
        tc.setAlign(3);
        tipContainer.add(tc);
        cont.add((Component) tipContainer);

        // Command 2 backs out. Command 27106 plays the current row's sample through acceptsAction
        // or checkEvent.
        uiComp = factory.createCommand(2, resources.getString(6), 2, 2);
        cont.addCommand(uiComp, uiComp.getType());

        uiComp = factory.createCommand(27106, resources.getString(7343), 8, 0);
        cont.addCommand(uiComp, uiComp.getType());
        scroll.setListener(this);
        return scroll;
    }


    /**
     * Builds the model for a state id. A group screen takes its group number from modeToken.
     * Unknown ids give null.
     */
    @Override
    protected final Model createView(int command)
    {
        Model model;
        switch (command) {
            case 28001:
                model = buildMainScreen();
                break;

            case 28003:
                model = buildCategoryScreen(context.getIntOrMinusOne(modeToken));
                break;

            case 28005:
                model = UiWidgetFactory.getInstance().createMultiSelectScreen();
                break;

            case 28006:
                model = buildOptionsScreen();
                break;
            default:
            {
                model = null;
                break;
            }
        }

        return model;
    }


    /**
     * Only the group screen is rebuilt, again from modeToken. Any other state returns null.
     */
    @Override
    protected final Model refreshView(int command, Model model)
    {
        Model result = null;
        switch (command) {
            case 28003:
                result = buildCategoryScreen(context.getIntOrMinusOne(modeToken));
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Filters events before normal handling. On the group screen with entry 4 set (priority not
     * 0), key code -2 on row 3 asks for confirmation first. Key code -2 on the 27110 command, or
     * key code 3 with type 1, closes the popup. Each of these returns true.
     */
    @Override
    public final boolean acceptEvent(InputEvent event)
    {
        if (context.currentState == 28003) {
            UiFactory factory = (UiFactory) uiContainer;
            ResourceStore resources = audioSession.getResourceCacheBase();
            Model model = createView();
            Component component = currentItem();
            // When entry 4 is unset, or entry 4 is missing, isPrimaryOptionUnset decides this, and
            // none of the popup handling applies.
            if ((!isPrimaryOptionUnset()) && (event.getKeyCode() == -2)) {
                if ((component != null) && (component.getId() == 3) && ((component instanceof SelectableTextItem))) {
                    // The selector is remembered so the 27110 branch can open its menu once the
                    // dialog is confirmed.
                    this.activeItem = ((SelectableTextItem) component);
                    MenuItemBox menu = factory.createPopupWidget(-1, resources.getString(7009), this);
                    UiComponent confirm = this.uiContainer.createCommand(27110, resources.getString(7), 4, 1);
                    menu.addItem(resources.getString(7), confirm);
                    menu.setItem(this.uiContainer.createCommand(3, "", 2, 1));
                    // The popup is added on top of the current model. Its cancel command 3 and its
                    // confirm 27110 are both removed again by the branches below.
                    model.addView(menu.build());
                    return true;
                }


                // Confirming by 27110 opens the held-back selector's menu (clear, the menu key's
                // action in ItemListMenu) and clears activeItem, so a later close cannot open it again.
                if ((component != null) && (27110 == component.getId())) {
                    model.removeView(model.getView());
                    if (activeItem != null) {
                        activeItem.clear();
                        activeItem = null;
                    }
                    return true;
                }
            }  else if ((!isPrimaryOptionUnset()) && (event.getKeyCode() == 3) && (event.getType() == 1)) {
                model.removeView(model.getView());
                return true;
            }
        }  else if ((context.currentState == -2147455625) || (context.currentState == -2147455638)) {

            AppSettings.getInstance();
            BaseApplication.getInstance();
            if ((BaseApplication.isLiteBuild()) ||
                ("SN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))) ||
                    ("TN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6)))) {
                if (( (context.currentState == -2147455625) && (event.getCode() == 2) ) ||
                    ( (context.currentState == -2147455638) && (event.getCode() == 3)))
                {
                    event.setCode(128009);
                    return false;
                }
            }


        }
        return super.acceptEvent(event);
    }


    /**
     * Enables or disables sibling rows whose ids are listed. They are greyed and disabled when the
     * item's selected text equals the text ignoring case, and enabled with normal colors
     * otherwise. It does nothing unless the container is a Tree, and returns at once on a null
     * component, an empty string or no ids. text must be non-null.
     */
    private static void updateCheckedItems(Component item, String text, int[] ids)
    {
        // An empty text makes the comparison meaningless, so callers pass "" when the entry lacks
        // the name.
        if ((item == null) || (text.length() == 0) || (ids.length == 0)) {
            return;
        }


        if (((item instanceof SelectableTextItem))) {
            boolean disable = ((SelectableTextItem) item).getSelectedText().equalsIgnoreCase(text);

            Container parent = item.getParent();
            if ((parent instanceof Tree)) {
                int j = parent.getChildCount();
                int k = ids.length;
                // Each child is checked against every id. A child that matches several ids is set
                // the same way each time.
                for (int m = 0; m < j; m++) {
                    Component child = parent.getChild(m);
                    for (int n = 0; n < k; n++) {
                        if (child.getId() == ids[n]) {

                            child.setEnabled(!disable);
                            if (disable) {
                                child.setColors(-2368549, -2368549);
                            }
                            else {
                                child.setColors(-1, -16777216);
                            }
                            child.repaint();
                        }
                    }
                }
            }

        }
    }


    /**
     * Returns true when entry 4 exists and its priority is 0. A missing entry 4 counts as set.
     */
    private static boolean isPrimaryOptionUnset()
    {
        boolean unset = false;
        PreferenceEntry entry;

        if (((entry = ServerProxyRegistry.getInstance().getTraffic().getItem(4)) != null) &&
                (entry.getPriority() == 0)) {
            unset = true;
        }
        return unset;
    }


    /**
     * Returns the help key of the list of groups, or of groups 1 to 4 by modeToken. Any other
     * state or group falls back to the superclass.
     */
    @Override
    public String getHelpKey(int command)
    {
        String helpKey = null;
        if (command == 28001) {
            helpKey = "$//$preference";
        }
        else if (command == 28003) {
            int i = context.getIntOrMinusOne(PreferenceKeys.modeToken);
            audioSession.getResourceCacheBase();
            if (i == 1) {
                helpKey = "$//$prefgeneral";
            }
            else if (i == 2) {
                helpKey = "$//$prefnavigation";
            }
            else if (i == 3) {
                helpKey = "$//$prefnavaudio";
            }
            else if (i == 4) {
                helpKey = "$//$prefspeechinput";
            }
            else {
                helpKey = super.getHelpKey(command);
            }
        }
        else {
            helpKey = super.getHelpKey(command);
        }
        return helpKey;
    }


    /**
     * Plays the voice sample of the current options row. The sample id is in the label of entry 4
     * at the row's index. After the first '|', it is the text from just past the first '@' up to
     * the next '|'. For example, "Ab|x@12|z" gives the remainder "x@12|z" and plays 12. With no
     * '@', the text starts at 0, so "12|z" also gives 12. Text that is not an integer makes
     * parseInt throw NumberFormatException.
     */
    private void applySelectedOption()
    {
        PreferenceEntry entry;
        if ((currentItem() != null) && ((currentItem() instanceof ExtendedItem))) {
            entry = ServerProxyRegistry.getInstance().getTraffic().getItem(4);
            ServerProxyRegistry.getInstance().getTraffic();
            int j = ServerPreferences.indexOf(entry, currentItem().getId());
            String label = entry.getNames()[j];
            if ((label != null) && (label.indexOf('|') > 0)) {
                String voice = label.substring(label.indexOf('|') + 1);
                if (voice.indexOf('|') > 0) {
                    voice = voice.substring(voice.indexOf('@') + 1, voice.indexOf('|'));
                    int id = Integer.parseInt(voice);
                    audioSession.getVoicePlayer().play(id);
                }
            }
        }
    }


    /**
     * Writes every row of the visible list back to the traffic store and the context. Any change
     * that differs from the stored value sets changedToken. The values saved are collected under
     * settingsToken, keyed by row id, as an Integer value or the text. The current view's top
     * focusable is hidden first. Rows that are Marker or BoundedItem, or that have no preference
     * entry other than 20106, are skipped.
     */
    private void savePreferences()
    {
        int category = context.getIntOrMinusOne(PreferenceKeys.modeToken);
        ServerProxyRegistry.getInstance().getTraffic().getChildIds(category);
        Hashtable settings = new Hashtable();
        boolean ready = AppSettings.getInstance().ready;
        Focusable focusable = createView().getView();
        if (focusable != null) {
            focusable.setVisible(false);
        }
        Tree tree = findListContainer();
        if (tree != null) {
            // The old map is removed before the loop, so a save that finds no rows leaves no
            // settings behind.
            context.removeKey(settingsToken);
            for (int index = 0; index < tree.getItemCount(); index++) {
                Component titem = ((Container) tree).getChild(index);
                if (titem == null || titem instanceof Marker || titem instanceof BoundedItem) {
                    continue;
                }
                int itemId = titem.getId();
                PreferenceEntry preferenceEntry = ServerProxyRegistry.getInstance().getTraffic().getItem(itemId);
                if (preferenceEntry == null) {
                    // Only row 20106 is handled without a preference entry. It is a checkbox kept
                    // as "true"/"false" in optInToken and flagged only on change.
                    if (itemId == 20106) {
                        String checkedText;
                        if (((EditableItem) titem).isChecked()) {
                            checkedText = "true";
                        } else {
                            checkedText = "false";
                        }
                        if (!checkedText.equals(context.getString(optInToken))) {
                            context.put(optInToken, checkedText);
                            context.putBoolean(changedToken, true);
                        }
                    }
                    continue;
                }
                switch (itemId) {
                    // Entry 4 is already stored by checkEvent when a row is chosen, so its current
                    // value is only copied into the map.
                    case 4: {
                        int current = ServerProxyRegistry.getInstance().getTraffic().getItemValue(4);
                        settings.put(new Integer(itemId), new Integer(current));
                        break;
                    }
                    case 15: {
                        // The mask was computed in acceptsAction's 28005 case. -1 means no mask
                        // was recorded, and the priority is then left as it is.
                        int mask = context.getIntOrMinusOne(maskToken);
                        if (mask != -1) {
                            preferenceEntry.setPriority(mask);
                        }
                        break;
                    }
                    case 24: {
                        String string = ((TextField) titem).getText();
                        settings.put(new Integer(itemId), string);
                        if (string != null) {
                            // A change is flagged only when the stored text exists and differs
                            // ignoring case. The new text is stored even when no change is
                            // flagged.
                            String string2 = ServerProxyRegistry.getInstance().getTraffic().getItemText(24);
                            if (string2 != null && !string2.equalsIgnoreCase(string)) {
                                context.putBoolean(changedToken, true);
                            }
                            ServerProxyRegistry.getInstance().getTraffic().setItemText(itemId, string);
                        }
                        break;
                    }
                    case 25: {
                        String value = ((TextField) titem).getText();
                        settings.put(new Integer(itemId), value);
                        // When settings are ready, an empty text is not stored and keeps the old
                        // value. When not ready, even an empty text is stored. The stored text of
                        // 25 must be non-null for the comparison.
                        if (ready) {
                            if (value != null && value.length() != 0) {
                                if (!ServerProxyRegistry.getInstance().getTraffic().getItemText(25).equalsIgnoreCase(value)) {
                                    context.putBoolean(changedToken, true);
                                }
                                ServerProxyRegistry.getInstance().getTraffic().setItemText(itemId, value);
                            }
                        }
                        else if (value != null) {
                            if (!ServerProxyRegistry.getInstance().getTraffic().getItemText(25).equalsIgnoreCase(value)) {
                                context.putBoolean(changedToken, true);
                            }
                            ServerProxyRegistry.getInstance().getTraffic().setItemText(itemId, value);
                        }
                        // Subclasses see the map as built so far, after this row's text is stored.
                        // Rows later in the list are not yet in it.
                        this.onValuesSaved(settings, ready);
                        break;
                    }
                    case 26: {
                        String value = ((TextField) titem).getText();
                        settings.put(new Integer(itemId), value);
                        // Row 26 follows the same ready and empty rules as row 25, without the
                        // hook.
                        if (ready) {
                            if (value != null && value.length() != 0) {
                                if (!ServerProxyRegistry.getInstance().getTraffic().getItemText(26).equalsIgnoreCase(value)) {
                                    context.putBoolean(changedToken, true);
                                }
                                ServerProxyRegistry.getInstance().getTraffic().setItemText(itemId, value);
                            }
                            break;
                        }
                        if (value != null) {
                            if (!ServerProxyRegistry.getInstance().getTraffic().getItemText(26).equalsIgnoreCase(value)) {
                                context.putBoolean(changedToken, true);
                            }
                            ServerProxyRegistry.getInstance().getTraffic().setItemText(itemId, value);
                        }
                        break;
                    }
                    default:
                        // The selected option index selects the new value from the entry's values.
                        // The checks below run only when that value differs from the current
                        // priority.
                        if (titem instanceof SelectableTextItem) {
                            int selectedIndex = ((SelectableTextItem) titem).getSelectedOption();
                            int newValue = preferenceEntry.getValues()[selectedIndex];
                            // For type 10 the new value doubles as an index into the names. The
                            // description becomes the text after the first '|'. For example, names
                            // {"A|x","B|y"} and a new value of 1 set the description to "y".
                            if (preferenceEntry.getType() == 10 && newValue != preferenceEntry.getPriority()) {
                                if (newValue >= 0 && newValue < preferenceEntry.getNames().length) {
                                    String label = preferenceEntry.getNames()[newValue];
                                    int pos = label.indexOf('|');
                                    if (pos >= 0) {
                                        pos++;
                                        preferenceEntry.setDescription(label.substring(pos));
                                        context.putBoolean(codeChangedToken, true);
                                    }
                                }
                            }
                            else if (preferenceEntry.getType() == 9 && newValue != preferenceEntry.getPriority()) {
                                if (newValue >= 0 && newValue < preferenceEntry.getNames().length) {
                                    String previous = preferenceEntry.getNames()[preferenceEntry.getPriority()];
                                    int pos = previous.indexOf('|');
                                    if (pos >= 0) {
                                        pos++;
                                        previous = previous.substring(pos);
                                    }
                                    String selected = preferenceEntry.getNames()[newValue];
                                    int selectedPos = selected.indexOf('|');
                                    if (selectedPos >= 0) {
                                        selectedPos++;
                                        preferenceEntry.setDescription(selected.substring(selectedPos));
                                        context.put(previousValueToken, preferenceEntry.getPriority());
                                        context.put(previousCodeToken, previous);
                                        context.putBoolean(clearSessionToken, true);
                                        LookupStore lookupStore = BaseApplication.getInstance().getServerProxy();
                                        context.put(previousStoreValueToken, lookupStore.getValue((byte) 0, (byte) 7));
                                        lookupStore.putValue((byte) 0, (byte) 7, "203");
                                    }
                                }
                                // Any nonzero new value of a type 9 entry also sets entry 102 to
                                // 1.
                                if (newValue != 0) {
                                    ServerProxyRegistry.getInstance().getTraffic().setItemValue(102, 1);
                                }
                            }
                            else if (preferenceEntry.getType() == 28 && newValue != preferenceEntry.getPriority()) {
                                // Only changes to 0 or 1 set resumeSessionToken. These are the
                                // two values for which dialog -2147455621 has a message.
                                if (newValue == 0 || newValue == 1) {
                                    context.putBoolean(resumeSessionToken, true);
                                }
                            }
                            else if (preferenceEntry.getType() == 12 && newValue != preferenceEntry.getPriority()) {
                                context.putBoolean(gpsTypeChangedToken, true);
                            }
                            // Every selector row is written back, changed or not, so the map holds
                            // all of them.
                            preferenceEntry.setPriority(newValue);
                            ServerProxyRegistry.getInstance().getTraffic().setItemValue(itemId, newValue);
                            settings.put(new Integer(itemId), new Integer(newValue));
                        }
                        break;
                }
            }
        }
        // The map is published only when non-empty. Otherwise the key is removed.
        if (settings.size() > 0) {
            context.put(settingsToken, settings);
        } else {
            context.remove(settingsToken);
        }
    }


    /**
     * An empty hook for subclasses. savePreferences calls it while handling row 25, with the map
     * collected so far and the ready flag.
     */
    protected void onValuesSaved(Hashtable values, boolean ready)
    {

    }


    /**
     * Returns the Tree that holds the rows around the current item: its parent when that is a
     * Tree, otherwise the first Tree among the parent's children. It returns null with no current
     * item, no parent, or no Tree found.
     */
    protected Tree findListContainer()
    {
        Component component = currentItem();
        if (component != null) {
            Container parent = component.getParent();
            if (parent == null) {
                return null;
            }
            if ((parent instanceof Tree)) {
                return (Tree) parent;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                Component child = parent.getChild(i);
                if ((child instanceof Tree)) {
                    return (Tree) child;
                }
            }
        }
        return null;
    }


    /**
     * Builds the popup or wait view for a dialog state id, with this object as its listener.
     * Unknown ids give null. uiComp is a command 3 labelled with resource 6, shared by the dialogs
     * that use it.
     */
    @Override
    protected final Focusable findCachedView(int command)
    {
        Focusable dialog;
        ResourceStore resources = audioSession.getResourceCacheBase();
        UiFactory factory = (UiFactory) uiContainer;
        UiComponent uiComp = factory.createCommand(3, resources.getString(6), 2, 2);

        switch (command) {

            case -2147455639: {
                dialog = factory.createWaitDialog(0, resources.getString(7230), this).build();
                break;
            }

            // The text is taken from dialogTextToken. The event filter routes this dialog's events
            // through acceptEvent, where lite setups rewrite code 3.
            case -2147455638: {
                String str = context.getString(dialogTextToken);
                UiWidgetFactory.getInstance();
                dialog = UiWidgetFactory.createDialog(str, this).build();
                dialog.setEventFilter(this);
                break;
            }

            // The message is the resource whose id is stored in messageToken.
            case -2147455637: {
                int i = context.getIntOrMinusOne(messageToken);
                String str = resources.getString(7);
                MenuItemBox menu = factory.createPopupWidget(0, resources.getString(i), this);
                menu.setItem(uiComp);
                menu.addItem(str, uiComp);
                dialog = menu.build();
                dialog.setEventFilter(this);
                break;
            }

            // A yes or no question that returns 27103 or 27104. Closing the popup sends command 3,
            // labelled like no.
            case -2147455635: {
                String title = resources.getString(7310);
                String yesText = resources.getString(32);
                String noText = resources.getString(33);
                MenuItemBox menu = ((UiFactory) uiContainer).createPopupWidget(0, title, this);
                UiComponent yesCommand = uiContainer.createCommand(27103, yesText, 4, 1);
                UiComponent noCommand = uiContainer.createCommand(27104, noText, 2, 1);
                UiComponent cancelCommand = uiContainer.createCommand(3, noText, 2, 1);
                menu.addItem(yesText, yesCommand);
                menu.addItem(noText, noCommand);
                menu.setItem(cancelCommand);
                dialog = menu.build();
                break;
            }

            case -2147455634: {
                MenuItemBox waitDialog = ((UiFactory) uiContainer).createWaitDialog(0, resources.getString(7230), this);
                waitDialog.setItem(uiContainer.createCommand(2, resources.getString(33), 2, 1));
                dialog = waitDialog.build();
                break;
            }

            // Yes sends 27107, which acceptsAction turns into a change mark in states 28001 and
            // 28003.
            case -2147455630: {
                String title = resources.getString(7318);
                String yesText = resources.getString(32);
                String noText = resources.getString(33);
                MenuItemBox menu = ((UiFactory) uiContainer).createPopupWidget(0, title, this);
                UiComponent yesCommand = uiContainer.createCommand(27107, yesText, 4, 1);
                UiComponent cancelCommand = uiContainer.createCommand(3, noText, 2, 1);
                menu.addItem(yesText, yesCommand);
                menu.setItem(cancelCommand);
                dialog = menu.build();
                break;
            }

            // Three choices send commands 1, 2 and 3. In lite setups acceptEvent rewrites code 2
            // from this dialog to 128009.
            case -2147455625: {
                MenuItemBox menu = factory.createPopupWidget(-1, resources.getString(7006), this);
                menu.setItem(uiComp);

                UiComponent firstOption = factory.createCommand(1, resources.getString(32), 8, 0);
                UiComponent secondOption = factory.createCommand(2, resources.getString(64), 8, 0);
                UiComponent thirdOption = factory.createCommand(3, resources.getString(2), 8, 0);

                menu.addItem(firstOption.getLabel(), firstOption);
                menu.addItem(secondOption.getLabel(), secondOption);
                menu.addItem(thirdOption.getLabel(), thirdOption);
                dialog = menu.build();
                break;
            }

            case -2147455621: {
                // The message depends on the priority of entry 28, which must exist. Priority 0 or
                // 1 selects one of the two texts, and any other priority passes a null title.
                int i = ServerProxyRegistry.getInstance().getTraffic().getItem(28).getPriority();
                MenuItemBox menu = factory.createPopupWidget(-1,
                        i == 0
                        ? "Left side convenience key has been set. To use this feature, go to Screen/Keyboard under device Options and set Convenience Key to 'Nothing'."
                        : i == 1
                        ? "Right side convenience key has been set. To use this feature, go to Screen/Keyboard under device Options and set Convenience Key to 'Nothing'."
                        : null, this);
                UiComponent okCommand = factory.createCommand(1, resources.getString(7), 4, 0);

                menu.addItem(okCommand.getLabel(), okCommand);
                menu.setItem(uiContainer.createCommand(3, "", 2, 1));
                dialog = menu.build();
                break;
            }

            case -2147455617: {
                MenuItemBox waitDialog = ((UiFactory) uiContainer).createWaitDialog(0, resources.getString(7230), this);
                waitDialog.setItem(uiContainer.createCommand(2, resources.getString(33), 2, 1));
                dialog = waitDialog.build();
                break;
            }

            // This wait view is built by the application's toolkit rather than this screen's
            // container.
            case -2147455616: {
                dialog = ((UiFactory) BaseApplication.getInstance().getToolkit()).createWaitDialog(0, resources.getString(2) + "...", this).build();
                break;
            }

            default:
            {
                dialog = null;
                break;
            }
        }
        return dialog;

    }

    /**
     * Passes the audio host and toolkit to the flow base class, which supplies audioSession,
     * uiContainer and context.
     */
    public PreferenceScreen(AudioHost audiosession, Toolkit toolkit)
    {
        super(audiosession, toolkit);
    }


    /**
     * Builds the list of groups, one row per option with the option's value as row id. Choosing a
     * row is later handled by acceptsAction's 28001 case. If getOptions throws or returns null,
     * the list holds only the two commands.
     */
    private Model buildMainScreen()
    {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore resources = audioSession.getResourceCacheBase();
        ScrollableText list = factory.createScreen(0, true);
        list.setMaxLines(1);

        DualIconItem titleBar = (DualIconItem) factory.createTitle(0, resources.getString(73));
        list.getHeader().add(titleBar);
        Container cont = list.getContainer();
        Tree tree = factory.createTree(10, false, false);

        cont.add(tree);

        PreferenceOption entries[] = null;
        try {
            entries = ServerProxyRegistry.getInstance().getTraffic().getOptions();
        }
        catch (Exception exception) {
        }

        boolean trafficPolicy = ServerProxyRegistry.getInstance().getTraffic().getItemValue(9) == 0;

        if (entries != null) {
            int len = entries.length;
            for (int i = 0; i < len; i++) {

                // Option 8000 never gets a row. Option 5 is left out unless entry 9 reads 0.
                if (entries[i].getValue() == 8000) {
                    continue;
                }
                if(entries[i].getValue() == 5 && trafficPolicy==false )
                {
                    continue;
                }
                ExtendedItem item = factory.createListItem(entries[i].getValue(), entries[i].getName(), null, null);
                ((Component) item).setSkin(3, 4);

                TextRenderer renderer = factory.getRenderer(8);
                ((Component) item).setFont(renderer);
                tree.add(item);

                // Row 5 also carries command 29524, both as its command id and as its one menu
                // entry.
                if (entries[i].getValue() == 5)
                {
                    ((Component) item).setCommandId(29524);
                    UiComponent helper = factory.createCommand(29524, resources.getString(1), 4, 1);

                    item.setMenu(new UiComponent[]{helper}, helper.getType());
                }

            }

        }

        UiComponent uiComp = factory.createCommand(1, resources.getString(1), 4, 1);
        UiComponent uiComp2 = factory.createCommand(2, resources.getString(6), 2, 2);

        cont.addCommand(uiComp, uiComp.getType());
        cont.addCommand(uiComp2, uiComp2.getType());
        list.setListener(this);
        return list;
    }


}
