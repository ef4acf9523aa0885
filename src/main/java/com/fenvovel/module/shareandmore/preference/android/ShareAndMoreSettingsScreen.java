/*
 * Builds the Android settings screens for the share-and-more preferences from items held by the
 * server proxy's traffic source. buildCategoryScreen turns a category's child items into rows
 * chosen by item type. It greys or skips rows according to feature ids and current item values,
 * then appends commands and a footer with a done link; measureLabelWidth supplies one label width
 * for its text rows. The type 26 text field is kept in a field and read back by onValuesSaved,
 * which writes it to item 26, so that method needs a category screen built first.
 * buildOptionsScreen lists the choices of item 4 and records one flag per shown row.
 */
package com.fenvovel.module.shareandmore.preference.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.preference.PreferenceOption;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.shareandmore.preference.PreferenceKeys;
import com.fenvovel.module.shareandmore.preference.PreferenceScreen;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.DualIconItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.SelectableTextItem;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.android.TextField;
import com.fenvovel.ui.uilite.android.TextFieldContainer;

import java.util.Hashtable;
import java.util.Vector;

public class ShareAndMoreSettingsScreen extends PreferenceScreen {
    /**
     * Type 26 text field from the last category screen built; onValuesSaved reads its text as the
     * value of item 26.
     */
    protected ProgressBarView textField;
    /**
     * Type 25 row from the last category screen built; a later type 26 item attaches its text
     * field to it when it is a TextFieldContainer.
     */
    protected ProgressBarView choiceField;

    /** One flag per row of the options list, in row order. */
    private Vector<Boolean> _checkBoxStates;

    public ShareAndMoreSettingsScreen(AudioHost btMain, Toolkit widgetFactory) {
        super(btMain, widgetFactory);
    }

    /**
     * Builds one category: a title taken from the matching traffic option, rows for the category's
     * child ids in id order, then commands and a footer appended after the rows.
     */
    @Override
    protected Model buildCategoryScreen(int category) {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore resourceCacheBase = audioSession.getResourceCacheBase();
        // Check widget with a single header line; its header receives the title link and its body
        // holds the list tree.
        ScrollableText modelLevel = factory.createCheckWidget(0, true);
        modelLevel.setMaxLines(1);
        // Default title, replaced below by the name of the traffic option whose value equals the
        // category.
        String title = resourceCacheBase.getString(7000);
        PreferenceOption[] options = null;
        // Feature ids; 0 means the feature is not available
        int useTrafficId = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC");
        int useSpeedTrapId = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_TRAP");
        int useCameraId = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_CAMERA");
        // Any exception while fetching the options is swallowed, leaving options null so the
        // default title is kept.
        try {
             options = ServerProxyRegistry.getInstance().getTraffic().getOptions();
        } catch (Exception ex) {
        }
        if (options != null){
            int size = options.length;
            for (int i = 0; i < size; i++) {
                PreferenceOption op = options[i];
                // The first match wins; e.g. for category 3 the name of the first option with
                // value 3 becomes the title.
                if (op.getValue() == category) {
                    title = op.getName();
                    break;
                }
            }
        }

        NamedItem header = factory.createLinkWidget(0, title);
        modelLevel.getHeader().addChild(header);
        Container listContainer = modelLevel.getBody();
        listContainer.setHeight(Integer.MAX_VALUE);
        // Every row built below is passed to this tree with setBorderStyle, in the order of the
        // child ids.
        Tree listBox = factory.createTree(2000, false, false);
        listContainer.setBorderStyle(listBox);
        Integer key = new Integer(0);
        int count = 0;
        // Child item ids of the category; when null or empty no rows are built, but the commands
        // and footer are still added.
        int[] keys = ServerProxyRegistry.getInstance().getTraffic().getChildIds(category);
        // When item 3 is 0, disableDlg makes type 4 rows, and in category 3 also type 18 rows,
        // unfocusable.
        int travelMode = ServerProxyRegistry.getInstance().getTraffic().getItemValue(3);
        // Item 19 equal to 1, or item 9 not equal to 0, makes type 102 rows in category 4
        // unfocusable.
        boolean isGuidanceEnabled = (ServerProxyRegistry.getInstance().getTraffic().getItemValue(19)==1);
       	boolean isGuidanceOff = (ServerProxyRegistry.getInstance().getTraffic().getItemValue(9)==0);
        boolean disableDlg = travelMode == 0;
        if (keys != null && keys.length != 0) {
            count = keys.length;
            TextRenderer labelRenderer = factory.createRenderer(8);
            // Computed once before the loop so the text rows of types 24, 25 and 27 share one
            // label width.
            int maxLabelSize = measureLabelWidth(labelRenderer, keys);
            for (int i = 0; i < count; i++) {
                PreferenceEntry option = ServerProxyRegistry.getInstance().getTraffic().getItem(keys[i]);
                // Ids for which the traffic source has no item produce no row.
                if (option != null) {
                    switch (option.getType()) {
                        // Shows the name of the choice whose value equals the item's priority, and
                        // only when isUnMapsUser returns false.
                        case 4: {
                            AppSettings.getInstance();
                            BaseApplication.getInstance();
                            boolean isUNMapsUser = BaseApplication.isUnMapsUser();
                            if (!isUNMapsUser) {
                                int[] optionValues = option.getValues();
                                // Stays empty when no value matches the priority, so the row shows
                                // only its label.
                                String hdr = "";
                                for (int valI = 0; valI < optionValues.length; valI++) {
                                    if (optionValues[valI] == option.getPriority()) {
                                        hdr = option.getNames()[valI];
                                        break;
                                    }
                                }
                                // A name such as "A|b|c|d" becomes "A (d)": the text after the
                                // third '|' is appended in parentheses when non-empty. With fewer
                                // separators, or with a '|' directly after another, only the part
                                // before the first '|' is kept.
                                if (hdr.indexOf('|') > 0) {
                                    String text_to_show = null;
                                    int startoffset = 0;
                                    startoffset = hdr.indexOf("|");
                                    if (startoffset > 0) {
                                        text_to_show = hdr.substring(startoffset + 1);
                                        startoffset = text_to_show.indexOf('|');
                                        if (startoffset > 0) {
                                            text_to_show = text_to_show.substring(startoffset + 1);
                                            startoffset = text_to_show.indexOf("|");
                                            if (startoffset > 0) {
                                                text_to_show = text_to_show.substring(startoffset + 1);
                                            }else{
                                            	text_to_show = null;
                                            }
                                        }else{
                                        	text_to_show = null;
                                        }
                                    }
                                    hdr = hdr.substring(0, hdr.indexOf("|"));
                                    if (text_to_show != null && text_to_show.length() > 0) {
                                        hdr += " (" + text_to_show + ")";
                                    }
                                }
                                StringBuffer text = new StringBuffer();
                                text.append(hdr);
                                String label = option.getDescription();
                                // The row text is the chosen name; the description followed by ":
                                // " is set as its name.
                                DualIconItem listItem = (DualIconItem) factory.createHeaderWidget(option.getType(), text.toString());
                                listItem.setName(label + ": ");
                                listItem.setBounds(8, 10, 2, 2);
                                listItem.setPosition(3, 4);
                                listItem.setIndex(10);
                                TextRenderer r = factory.createRenderer(7);
                                listItem.setStyle(r);
                                // When item 3 is 0 the row cannot take focus and gets the same
                                // setLocationAt values used for the other disabled rows.
                                if (disableDlg) {
                                    listItem.setFocusable2(false);
                                    listItem.setLocationAt(-2368549, -2368549);
                                }
                                ((Container) listBox).setBorderStyle(listItem);
                            }
                            break;
                        }
                        // Type 5 items get no row.
                        case 5: {
                            break;
                        }
                        // Joins the names whose decoded flag is set with ", "; e.g. names A, B, C
                        // with flags true, false, true show "A, C". When no flag is set, resource
                        // string 10102 is shown instead.
                        case 15: {
                            TextRenderer renderer = null;
                            String[] names = option.getNames();
                            UiWidgetFactory widgetFactory = UiWidgetFactory.getInstance();
                            boolean[] flags = widgetFactory.decodeFlags(option);
                            StringBuffer sb = new StringBuffer();
                            for (int index = 0; index < names.length; index++) {
                                if (flags[index]) {
                                    if (sb.length() != 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(names[index]);
                                }
                            }
                            if (sb.length() == 0) {
                                sb.append(resourceCacheBase.getString(10102));
                            }
                            String label = option.getDescription();
                            DualIconItem many100 = (DualIconItem) factory.createHeaderWidget(option.getType(), sb.toString());
                            many100.setName(label + ": ");
                            many100.setBounds(8, 10, 2, 2);
                            many100.setLocationAt(-1, 0xff000000);
                            many100.setPosition(3, 4);
                            many100.setIndex(10);
                            renderer = factory.createRenderer(7);
                            many100.setStyle(renderer);
                            if (listBox instanceof Container) {
                                Container listGroup = (Container) listBox;
                                listGroup.setBorderStyle(many100);
                            }
                            break;
                        }
                        // Text row showing the item's label, sized with the shared label width;
                        // unlike type 25 it is not kept in a field.
                        case 24:
                        {
                            ProgressBarView item = (ProgressBarView) factory.createTextWidget(option.getDescription() + ":", "", 80, 0, "", option.getType());
                            item.setMax(maxLabelSize);
                            item.setRenderer(labelRenderer);
                            if (listBox instanceof Container) {
                                Container listGroup = (Container) listBox;
                                listGroup.setBorderStyle(item);
                                item.setInputText(option.getLabel());
                                item.setFontSize(0);
                            }
                            break;
                        }
                        // Kept in choiceField so a type 26 item later in the same list can attach
                        // to it; a 26 before any 25 sees the previous screen's field or none.
                        case 25: {
                            choiceField = (ProgressBarView) factory.createTextWidget(option.getDescription() + ":", "", 80, 0, "", option.getType());
                            choiceField.setMax(maxLabelSize);
                            choiceField.setRenderer(labelRenderer);
                            if (listBox instanceof Container) {
                                Container listGroup = (Container) listBox;
                                listGroup.setBorderStyle(choiceField);
                                choiceField.setInputText(option.getLabel());
                                choiceField.setFontSize(0);
                            }
                            break;
                        }
                        // The text field is never added to the tree itself. It is attached to
                        // choiceField only when that is a TextFieldContainer, which then holds it
                        // and gets a spacer of height 10 as footer.
                        case 26: {
                            textField = new TextField("", "", 80, 0, "", option.getType(), -1, AndroidDataManager.getInstance().context, factory);
                            textField.setInputText(option.getLabel());
                            textField.setFontSize(0);
                            // Attach the text field to the preceding field
                            if (choiceField instanceof TextFieldContainer) {
                                TextFieldContainer fieldContainer = (TextFieldContainer) choiceField;
                                fieldContainer.setTextField((TextField) textField);
                                textField.setChildListener((ChildListener) fieldContainer);
                                Component spacer = factory.createSimpleWidget(0);
                                spacer.setHeight(10);
                                fieldContainer.setFooter(spacer);
                            }
                            break;
                        }
                        case 27: {
                            String label = option.getDescription();
                            // Shows the phone number (PTN, profile value 0, 0, as the carrier page's
                            // row 27); the row can be neither edited nor focused.
                            String profileText = BaseApplication.getInstance().getServerProxy().getValue((byte) 0, (byte) 0);
                            // Created with type 0 instead of the item's type, and its text comes
                            // from the server proxy, not from the item.
                            ProgressBarView listItem = (ProgressBarView) factory.createTextWidget(label + ":", profileText, 80, 0, "", 0);
                            listItem.setMax(maxLabelSize);
                            listItem.setRenderer(labelRenderer);
                            listItem.setViewEnabled(false);
                            listItem.setFocusable2(false);
                            listItem.setFontSize(0);
                            if (listBox instanceof Container) {
                                Container listGroup = (Container) listBox;
                                listGroup.setBorderStyle(listItem);
                            }
                            break;
                        }
                        default: {
                            // Hide options whose feature is unavailable, and type 10 when it has a single choice
                            if ((option.getType() == 100 && useCameraId == 0) || (option.getType() == 101 && useSpeedTrapId == 0)
                                    || option.getType() == 7 && useTrafficId == 0 || (option.getType() == 10 && option.getNames().length == 1)) {
                                break;
                            }
                        	// Every remaining type becomes a choice row, with the description as
                        	// prefix and the shared label renderer as right icon.
                        	SelectableTextItem item = factory.createBoxWidget(option.getType(), option.getDescription() + ": ");
                            ((DualIconItem)item).setRightIcon(labelRenderer);
                            item.setHeight(Integer.MAX_VALUE);
                            item.setBounds(8, 10, 2, 2);
                            item.setIndex(10);
                            // Only one greying rule applies, chosen by category: category 3 uses
                            // item 3, category 4 uses items 19 and 9.
                            if (category == 3 && disableDlg) {
                                if (option.getType() == 18) {
                                    item.setFocusable2(false);
                                    item.setLocationAt(-2368549, -2368549);
                                }
                            }
                            else if (category == 4 && (isGuidanceEnabled || !isGuidanceOff)) {
                                if (option.getType() == 102) {
                                    item.setFocusable2(false);
                                    item.setLocationAt(-2368549, -2368549);
                                }
                            }
                            String[] names = option.getNames();
                            if (names != null) {
                                // The selected entry is the one whose value matches the current value
                                int currentPriorityValue = option.getPriority();
                                int selectedIdx = 0;
                                for (int index = 0; index < names.length; index++) {
                                    String name = names[index];
                                    // Only the text before the first '|' is shown as the choice.
                                    int idx = name.indexOf('|');
                                    if (idx != -1) {
                                        name = name.substring(0, name.indexOf('|'));
                                    }
                                    item.addChoice(name);
                                    // The last matching value wins, and with no match the first
                                    // choice stays selected; e.g. values 5, 7, 9 with priority 7
                                    // pass index 1 to setLength.
                                    if (currentPriorityValue == option.getValues()[index]) {
                                        selectedIdx = index;
                                    }
                                }
                                item.setLength(selectedIdx);
                            }
                            TextRenderer r = factory.createRenderer(7);
                            item.setStyle(r);
                            if (listBox instanceof Container) {
                                Container listGroup = (Container) listBox;
                                listGroup.setBorderStyle(item);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Commands are added to the body after the list: resource strings 1 and 6, and command
        // 27111 created through uiContainer with string 8.
        UiComponent top = factory.createUiComponent(1, resourceCacheBase.getString(1), 4, 1);
        UiComponent bottom = factory.createUiComponent(2, resourceCacheBase.getString(6), 2, 2);
        listContainer.addUiComponent(top, top.getType());
        listContainer.addUiComponent(bottom, bottom.getType());
        UiComponent c = uiContainer.createUiComponent(27111, resourceCacheBase.getString(8), 8, 0);
        listContainer.addUiComponent(c, c.getType());
        // The done link also uses resource string 8 and is given two image ids.
        BoundedItem doneLink = factory.createTitledWidget(1, resourceCacheBase.getString(8));
        doneLink.setIndex(3);
        TextRenderer footerRenderer = factory.createRenderer(7);
        doneLink.setStyle(footerRenderer);
        doneLink.setImages(10890, 10889);
        // Footer row (spacer and link) between two empty cells
        Component part1 = factory.createSimpleWidget(-1);
        part1.setHeight(0);
        part1.setWidth(15);
        Component part2 = factory.createSimpleWidget(-1);
        part2.setHeight(0);
        part2.setWidth(15);
        // Appended to the same tree after all rows, so the footer is the last entry of the list.
        Container container = (Container) listBox;
        container.setBorderStyle(part1);
        Container footer = factory.createContainer(0);
        footer.setIndex(1);
        footer.setBorderStyle(factory.createSpacer(9));
        footer.setBorderStyle(doneLink);
        container.setBorderStyle((Component) footer);
        container.setBorderStyle(part2);
        // The screen listens to the model it has just built.
        modelLevel.setListener(this);

        return modelLevel;
    }

    // Follows first children down until a Tree is found
	private Tree findFirstNode(Container activeItem){
	    Container tmp = activeItem;
	    while(!(tmp instanceof Tree)){
	        // Returns null when a childless container or a non-container first child comes before
	        // any Tree; e.g. body, then a container, then a tree returns that tree.
	        if(tmp.getChildCount()==0){
	            return null;
	        }
	        Component current = tmp.getChild(0);
	        if(current instanceof Container){
	            tmp = (Container)current;
	        } else {
	            return null;
	        }
	    }
	    return (Tree)tmp;
	    }

    /**
     * Searches the body of createView()'s result, so it finds a tree only if the first-child chain
     * of that body reaches one.
     */
    @Override
    protected final Tree findListContainer() {
        return findFirstNode(createView().getBody());
    }

    /**
     * For title 28003, the help key depends on the category stored under PreferenceKeys.modeToken
     * (1 to 4). Other categories and unlisted title ids fall back to the superclass.
     */
    @Override
    public final String getHelpKey(int titleId) {
        if (titleId == 28001) {
            return "$//$settings";
        }
        else if (titleId == 28003) {
            int category = context.getIntOrMinusOne(PreferenceKeys.modeToken);
            audioSession.getResourceCacheBase();
            if (category == 1) {
                return "$//$settingsprofile";
            }
            else if (category == 2) {
                return "$//$settingsgeneral";
            }
            else if (category == 3) {
                return "$//$settingsnavigation";
            }
            else if (category == 4) {
                return "$//$settingsaudio";
            }
        }
        else if (titleId == 28005) {
            return "$//$routestyle_avoid";
        }
        return super.getHelpKey(titleId);
    }

    /**
     * Returns the widest description among types 24, 25 and 27 plus 10; e.g. widths 40 and 55 give
     * 65, and with no such items it returns 10.
     */
    @Override
    protected final int measureLabelWidth(TextRenderer textRenderer, int[] keys) {
        int maxLabelWidth = 0, tmpMaxLabelWidth = 0;
        for (int i = 0, l = keys.length; i < l; i++) {
            PreferenceEntry entry = ServerProxyRegistry.getInstance().getTraffic().getItem(keys[i]);
            if (entry == null) {
                continue;
            }
            switch (entry.getType()) {
                case 24:
                case 25:
                case 27: {
                    tmpMaxLabelWidth = textRenderer.stringWidth(entry.getDescription());
                    if (tmpMaxLabelWidth > maxLabelWidth) {
                        maxLabelWidth = tmpMaxLabelWidth;
                    }
                    break;
                }
            }
        }
        return maxLabelWidth + 10;
    }

    /**
     * Puts the text field's text under key 26 in h, then updates item 26 only for non-empty text
     * when completed, or for any non-null text otherwise.
     */
    @Override
    protected final void onValuesSaved(Hashtable h, boolean completed) {
        String userName = textField.getInputText();
        h.put(new Integer(26), userName);
        if (completed) {
            if (userName != null && userName.length() != 0) {
                // A case-insensitive difference from the stored text sets restoreBackupToken to
                // true in context; setItemText runs whether or not it differs.
                if (!ServerProxyRegistry.getInstance().getTraffic().getItemText(26).equalsIgnoreCase(userName)) {
                    context.putBoolean(restoreBackupToken, true);
                }
                ServerProxyRegistry.getInstance().getTraffic().setItemText(26, userName);
            }
        }
        else {
            // When not completed, an empty text is also written to item 26.
            if (userName != null) {
                if (!ServerProxyRegistry.getInstance().getTraffic().getItemText(26).equalsIgnoreCase(userName)) {
                    context.putBoolean(restoreBackupToken, true);
                }
                ServerProxyRegistry.getInstance().getTraffic().setItemText(26, userName);
            }
        }
    }

    /**
     * Lists the choices of traffic item 4 in a tree placed inside a container in the body. The
     * title is the current item's label when that item is a TreeNode, otherwise resource string
     * 7316.
     */
    @Override
    protected final Model buildOptionsScreen() {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore resourceCacheBase = audioSession.getResourceCacheBase();
        ScrollableText modelLevel = factory.createCheckWidget(0, true);
        String title = resourceCacheBase.getString(7316);
        Component listPane = currentItem();
        NamedItem header = factory.createLinkWidget(0, ((listPane instanceof TreeNode) ? ((TreeNode) listPane).getLabel() : title));
        modelLevel.getHeader().addChild(header);
        Container listContainer = modelLevel.getBody();
        Container space = factory.createContainer(0);
        listContainer.setBorderStyle((Component) space);
        Tree list = factory.createTree(0, false, true);
        space.setBorderStyle(list);
        // Without item 4 the list stays empty and _checkBoxStates keeps whatever value it had
        // before.
        PreferenceEntry entry = ServerProxyRegistry.getInstance().getTraffic().getItem(4);
        if (entry != null) {
            int[] values = entry.getValues();
            String[] names = entry.getNames();
            // Filled with one flag per added row; skipped entries add none, so the flags follow
            // the rows, not the values.
            _checkBoxStates = new Vector<Boolean>(values.length);
            for (int index = 0; index < values.length; index++) {
                String lbl = names[index];
                boolean isNewFeature = false;
                // A '@' after the first character marks a new feature and cuts the label there.
                // E.g. "Maps@x|a|b|1.99" gives the label "Maps", and the price part below makes it
                // "Maps (1.99)".
                if (lbl.indexOf('@') > 0) {
                    isNewFeature = true;
                    lbl = lbl.substring(0, lbl.indexOf('@'));
                }
                if (lbl.indexOf('|') > 0) {
                    lbl = lbl.substring(0, lbl.indexOf('|'));
                }
                // The price follows the third '|'
                String price = null;
                int startOffset = 0;
                String name = names[index];
                startOffset = name.indexOf('|');
                if (startOffset > 0) {
                    name = name.substring(startOffset + 1);
                    startOffset = name.indexOf('|');
                    if (startOffset > 0) {
                        name = name.substring(startOffset + 1);
                        startOffset = name.indexOf('|');
                        if (startOffset > 0) {
                            price = name.substring(startOffset + 1);
                        }
                    }
                }
                if (price != null && price.length() > 0) {
                    lbl += " (" + price + ")";
                }
                // Entries without '@' are skipped, or greyed when the setting allows them
                if (!isNewFeature) {
                    if (!AppSettings.getInstance().ready) {
                        continue;
                    }
                    lbl = "<grey>" + lbl + "</grey>";
                }
                // Each row carries the entry's value from the same index as its id.
                ExtendedItem listitem = factory.createExtendedItem(values[index], lbl, null, null);
                ((Component) listitem).setPosition(3, 4);
                // True for '@' entries and false for greyed ones, in the same order as the rows
                // added to the list.
                _checkBoxStates.addElement(new Boolean(isNewFeature));
                list.add(listitem);
            }
        }
        // Only the command with resource string 6 is added here, while the category screen also
        // adds those with strings 1 and 8.
        UiComponent bottom = factory.createUiComponent(2, resourceCacheBase.getString(6), 2, 2);
        listContainer.addUiComponent(bottom, bottom.getType());
        modelLevel.setListener(this);
        return modelLevel;
    }
}
