/*
 * Builds the settings screen for one traffic category as a scrollable view with a title, a tree of
 * rows, command labels and a tips area at the bottom. The title and rows come from the traffic
 * proxy: each child id of the category is looked up, and the entry's type decides which widget is
 * built, or whether a row is built at all. Route switches and the traffic item values 3, 19 and 9
 * decide which rows are greyed out and made unfocusable. Types 25 and 26 cooperate through the
 * inherited choiceField and textField members, so a type 26 field is nested into the type 25
 * container only when that container was built first. The opt-in toggle of type 24 reads its state
 * from context under optInToken and falls back to map key 1039.
 */
package com.fenvovel.module.shareandmore.preference.android.tmo;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.preference.PreferenceOption;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.shareandmore.preference.android.ShareAndMoreSettingsScreen;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.SelectableTextItem;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.DualIconItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.android.TextField;
import com.fenvovel.ui.uilite.android.TextFieldContainer;

/**
 * Construction only forwards the audio host and toolkit to ShareAndMoreSettingsScreen. All of the
 * page-specific work is in buildCategoryScreen.
 */
public final class CarrierSharePreferencePage extends ShareAndMoreSettingsScreen {

    public CarrierSharePreferencePage(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
    }

    /**
     * The title is resource string 7000 unless a traffic option's value equals category, in which
     * case that option's name is used. One row is built per option id of the category.
     */
    @Override
    protected final Model buildCategoryScreen(int category) {
        // Every widget below comes from this factory, so a uiContainer of any other type fails
        // here with a ClassCastException.
        UiFactory uifactory = (UiFactory)uiContainer;
        ResourceStore resourcestore = audioSession.getResourceCacheBase();

        ScrollableText scroll = uifactory.createCheckWidget(0, true);
        scroll.setMaxLines(1);
        String caption = resourcestore.getString(7000);
        PreferenceOption preferenceoptions[] = null;
        // Each route switch is read once per build. A value of 0 greys the selector row of the
        // matching type further down: 7 for TRAFFIC, 101 for speed trap, 100 for camera, 104 for
        // speed limit and 103 for lane assist.
        int trafficSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC");
        int trafficSpeedTrapSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_TRAP");
        int trafficCameraSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_CAMERA");
        int trafficSpeedLimitSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_LIMIT");
        int laneAssistSwitch = ServerProxyRegistry.getInstance().getRoute().lookupInt("LANE_ASSIST");
        // Any exception from getOptions is swallowed and leaves preferenceoptions null, so the
        // title falls back to the resource string.
        try {
            preferenceoptions = ServerProxyRegistry.getInstance().getTraffic().getOptions();
        } catch(Exception exception) {
        }
        if(preferenceoptions != null) {
            int count = preferenceoptions.length;
            // The first option whose value equals category wins. For example, with option values
            // 2, 3 and 3 and a category of 3, the name of the second option becomes the title.
            for(int i = 0; i < count; i++) {
                if(preferenceoptions[i].getValue() != category)
                    continue;
                caption = preferenceoptions[i].getName();
                break;
            }
        }
        NamedItem titleItem = uifactory.createLinkWidget(0, caption);
        scroll.getHeader().addChild(titleItem);
        Container container = scroll.getBody();
        container.setHeight(Integer.MAX_VALUE);
        Tree tree = uifactory.createOptionWidget(2000, false, false);
        container.add(tree);
        // Unlike getOptions above, this call is not guarded, so an exception from the traffic
        // proxy escapes the whole method.
        int items[] = ServerProxyRegistry.getInstance().getTraffic().getChildIds(category);
        new Integer(0);
        // disableSwitch holds when setting 3 is 0, findMySwitch when setting 19 is 1, and
        // autoMapSwitch when setting 9 is 0. They decide greying for ids 4, 18 and 102.
        boolean disableSwitch = ServerProxyRegistry.getInstance().getTraffic().getItemValue(3) == 0;
        boolean findMySwitch = ServerProxyRegistry.getInstance().getTraffic().getItemValue(19) == 1;
        boolean autoMapSwitch = ServerProxyRegistry.getInstance().getTraffic().getItemValue(9) == 0;
        // A null or empty id list leaves the tree without entry rows, but the commands, spacer and
        // tips area below are still added.
        if(items != null && items.length != 0) {
            int itemCount = items.length;
            TextRenderer renderer = uifactory.createRenderer(8);
            // The width is measured once over all ids. It becomes the max of every text-field row
            // (types 24, 25 and 27), and the same style-8 renderer serves as their input font and
            // as the selectors' right icon.
            int labelWidth = measureLabelWidth(renderer, items);
            for(int i = 0; i < itemCount; i++) {
                // Ids with no entry are skipped without a row.
                PreferenceEntry preferenceentry = ServerProxyRegistry.getInstance().getTraffic().getItem(items[i]);
                if(preferenceentry == null)
                    continue;
                switch(preferenceentry.getType()) {
                    case 15: // '\017'
                        String labels[] = preferenceentry.getNames();
                        UiWidgetFactory.getInstance();
                        // decodeFlags yields one flag per label, and the labels whose flag is set
                        // are joined with ", ". For example, labels A, B and C with flags false,
                        // true and true give "B, C". Resource 10102 is used when no flag is set.
                        // The flags array must be at least as long as the labels.
                        boolean flags[] = UiWidgetFactory.decodeFlags(preferenceentry);
                        StringBuffer buffer = new StringBuffer();
                        for(int m = 0; m < labels.length; m++)
                            if(flags[m]) {
                                if(buffer.length() != 0)
                                    buffer.append(", ");
                                buffer.append(labels[m]);
                            }

                        if(buffer.length() == 0)
                            buffer.append(resourcestore.getString(10102));
                        DualIconItem summaryItem = (DualIconItem)uifactory.createHeaderWidget(preferenceentry.getType(), buffer
                                .toString());
                        summaryItem.setName((new StringBuilder()).append(preferenceentry.getDescription()).append(": ").toString());
                        summaryItem.setBounds(8, 10, 2, 2);
                        summaryItem.setColors(0xffffffff, 0xff000000);
                        summaryItem.setPosition(3, 4);
                        summaryItem.setIndex(10);
                        summaryItem.setRenderer(uifactory.createRenderer(7));
                        // If tree is not a Container, the summary row is built but never shown.
                        if(tree instanceof Container)
                            ((Container)tree).addChild(summaryItem);
                        break;
                    case 4: // '\004'
                        AppSettings.getInstance();
                        BaseApplication.getInstance();
                        // When isUnMapsUser is true, no language row is added for this entry.
                        if(BaseApplication.isUnMapsUser())
                            break;
                        String languageValue = "";
                        // The shown name is the one whose value equals the entry's priority. If
                        // none matches, languageValue stays empty and the row shows no value.
                        for(int k = 0; k < preferenceentry.getValues().length; k++) {
                            if(preferenceentry.getValues()[k] != preferenceentry.getPriority())
                                continue;
                            languageValue = preferenceentry.getNames()[k];
                            break;
                        }

                        // Labels may carry extra "|"-separated parts; the third of them (the fourth field) is shown in parentheses
                        if(languageValue.indexOf('|') > 0) {
                            // For "English|en|x|US", the alias steps through "en|x|US", then
                            // "x|US", then "US", and the row reads "English (US)". "English|en"
                            // gives no alias. An empty middle field, as in "A||B|C", makes indexOf
                            // return 0, which fails pos > 0 and drops the alias. A string starting
                            // with '|' skips this whole block and is shown raw.
                            String alias = null;
                            int pos = languageValue.indexOf("|");
                            if(pos > 0) {
                                alias = languageValue.substring(pos + 1);
                                pos = alias.indexOf('|');
                                if(pos > 0) {
                                    alias = alias.substring(pos + 1);
                                    pos = alias.indexOf("|");
                                    if(pos > 0) {
                                        alias = alias.substring(pos + 1);
                                    } else {
                                        alias = null;
                                    }
                                } else {
                                    alias = null;
                                }
                            } else {
                                alias = null;
                            }
                            // Only the text before the first '|' becomes the main label. The alias is
                            // appended in parentheses when non-empty.
                            int end = languageValue.indexOf("|");
                            languageValue = languageValue.substring(0, end);
                            if(alias != null && alias.length() > 0)
                                languageValue = (new StringBuilder()).append(languageValue).append(" (").append(alias).append(")").toString();
                        }
                        DualIconItem languageItem = (DualIconItem)uifactory.createHeaderWidget(preferenceentry
                                .getType(), languageValue.toString());
                        languageItem.setName(preferenceentry.getDescription() + ": ");
                        languageItem.setBounds(8, 10, 2, 2);
                        languageItem.setPosition(3, 4);
                        languageItem.setIndex(10);
                        languageItem.setRenderer(uifactory.createRenderer(7));
                        // When traffic setting 3 is 0, the language row is made unfocusable and
                        // both of its colours are set to the value this method uses for every
                        // disabled row.
                        if(disableSwitch) {
                            languageItem.setFocusable(false);
                            languageItem.setColors(-2368549, -2368549);
                        }
                        ((Container)tree).addChild(languageItem);
                        break;
                    // Type 5 entries produce no row.
                    case 5: // '\005'
                        break;
                    // Input row plus an opt-in toggle. The toggle's state comes from attributes
                    // under optInToken. If that is absent, it is seeded from registry key 1039,
                    // which the sync task writes. The toggle is checked only for the exact string
                    // "true".
                    case 24: // '\030'
                        // The row starts empty, and its input text is set to the entry's label
                        // only when it is actually added to a Container tree.
                        ProgressBarView progressbarview = (ProgressBarView)uifactory.createTextField(preferenceentry
                                .getDescription() + ":", "", 80, 0, "", preferenceentry.getType());
                        progressbarview.setMax(labelWidth);
                        progressbarview.setInputFont(renderer);
                        if (tree instanceof Container) {
                            ((Container)tree).addChild(progressbarview);
                            progressbarview.setInputText(preferenceentry.getLabel());
                            progressbarview.setFontSize(0);
                        }
                        String optInLabel = audioSession.getResourceCacheBase().getString(2224);
                        // Seeding happens only when the token is absent, so a value already in
                        // context survives a rebuild of the screen.
                        if(context.get(optInToken) == null) {
                            String storedOptIn = ServerProxyRegistry.getInstance().getMap().getString(1039);
                            context.put(optInToken, storedOptIn);
                        }
                        ExtendedItem optInToggle = uifactory.createToggleWidget(20106, optInLabel, "true"
                                .equals(context.getString(optInToken)));
                        ((Component)optInToggle).setPosition(29, 30);
                        optInToggle.setBorderStyle(uifactory.createRenderer(1));
                        // The toggle is added with addItem, without the Container check used for
                        // the other rows, so it is added even when the input row above was
                        // dropped.
                        tree.addItem(optInToggle);
                        break;
                    // The field is kept in the textField member and is never added to the tree
                    // directly. It is nested only when choiceField, which holds whatever a type 25
                    // entry stored on this or an earlier build, is a TextFieldContainer. Otherwise
                    // it stays detached.
                    case 26: // '\032'
                        textField = new TextField("", "", 80, 0, "", preferenceentry.getType(), -1, AndroidDataManager.getInstance().context,
                                uifactory);
                        textField.setInputText(preferenceentry.getLabel());
                        textField.setFontSize(0);
                        if (choiceField instanceof TextFieldContainer) {
                            TextFieldContainer fieldContainer = (TextFieldContainer)choiceField;
                            fieldContainer.setTextField((TextField) textField);
                            // The container listens to its nested field, and a spacer of height 10
                            // is appended after it.
                            textField.setChildListener((ChildListener)fieldContainer);
                            Component spacer = uifactory.createSpacer(0);
                            spacer.setHeight(10);
                            fieldContainer.addChild(spacer);
                        }
                        break;
                    case 25: // '\031'
                        // Storing the row in choiceField, rather than in a local variable, is what
                        // lets a later type 26 entry find it and nest its field inside.
                        choiceField = (ProgressBarView)uifactory.createTextField(preferenceentry
                            .getDescription() + ":", "", 80, 0, "", preferenceentry.getType());
                        choiceField.setMax(labelWidth);
                        choiceField.setInputFont(renderer);
                        if(tree instanceof Container) {
                            ((Container)tree).addChild(choiceField);
                            choiceField.setInputText(preferenceentry.getLabel());
                            choiceField.setFontSize(0);
                        }
                        break;
                    case 27: // '\033'
                        // The initial text comes from the server proxy's getValue(0, 0). The row
                        // is passed type 0 instead of the entry's type, and it is read-only: view
                        // disabled and unfocusable, with no label copied into it.
                        String unitName = BaseApplication.getInstance().getServerProxy()
                            .getValue((byte)0, (byte)0);
                        progressbarview = (ProgressBarView)uifactory.createTextField(preferenceentry.getDescription()
                            + ":", unitName, 80, 0, "", 0);
                        progressbarview.setMax(labelWidth);
                        progressbarview.setInputFont(renderer);
                        progressbarview.setViewEnabled(false);
                        progressbarview.setFocusable(false);
                        progressbarview.setFontSize(0);
                        if(tree instanceof Container)
                            ((Container)tree).addChild(progressbarview);
                        break;

                    // Default has no break and falls into case 10, so every type not listed above
                    // becomes a selector row. Only the declaration of optionName lives here.
                    default:
                        String optionName;
                    case 10: // '\n'
                            // A type 10 entry with exactly one name has nothing to choose from.
                            // The continue moves on to the next id, so no row is built for it.
                            if(preferenceentry.getType() == 10 &&
                                preferenceentry.getNames().length == 1)
                                continue;
                        SelectableTextItem selector = uifactory.createBoxWidget(preferenceentry
                                .getType(), (new StringBuilder()).append(preferenceentry.getDescription()).append(": ")
                                .toString());
                        ((DualIconItem)selector).setRightIcon(renderer);
                        selector.setHeight(0x7fffffff);
                        selector.setBounds(8, 10, 2, 2);
                        selector.setIndex(10);
                        if((preferenceentry.getType() == 100 && trafficCameraSwitch == 0) || (preferenceentry
                                .getType() == 101 && trafficSpeedTrapSwitch == 0) || (preferenceentry.getType() == 7 && trafficSwitch == 0) || (preferenceentry
                                .getType() == 104 && trafficSpeedLimitSwitch == 0) || (preferenceentry.getType() == 103 && laneAssistSwitch == 0)) {
                            selector.setFocusable(false);
                            selector.setColors(-2368549, -2368549);
                        }
                        // The type 102 rule is checked only when the first test fails, and it
                        // needs category 4. In category 4, row type 102 is greyed when setting 19
                        // is 1 or when setting 9 is non-zero.
                        if(category == 3 && disableSwitch) {
                            if(preferenceentry.getType() == 18) {
                                selector.setFocusable(false);
                                selector.setColors(-2368549, -2368549);
                            }
                        } else if(category == 4 && (findMySwitch || !autoMapSwitch) && preferenceentry.getType() == 102)
                        {
                            selector.setFocusable(false);
                            selector.setColors(-2368549, -2368549);
                        }
                        String names[] = preferenceentry.getNames();
                        if(names != null) {
                            // The selected index is the last n whose value equals the priority, or
                            // 0 when none does. For example, values 0, 5 and 10 with a priority of
                            // 10 select index 2. The values array must be at least as long as the
                            // names.
                            int current = preferenceentry.getPriority();
                            int selected = 0;
                            for(int n = 0; n < names.length; n++) {
                                optionName = names[n];
                                // Only the text before the first '|' is offered, so "Fast|x"
                                // appears as "Fast".
                                if(optionName.indexOf('|') != -1)
                                    optionName = optionName.substring(0, optionName.indexOf('|'));
                                selector.addOption(optionName);
                                if(current == preferenceentry.getValues()[n])
                                    selected = n;
                            }

                            selector.setSelectedIndex(selected);
                        }
                        selector.setRenderer(uifactory.createRenderer(7));
                        if(tree instanceof Container)
                            ((Container)tree).addChild(selector);
                        break;
                    }
            }
        }

        UiComponent textlabel = uifactory.createTextLabel(1, resourcestore.getString(1), 4, 1);
        UiComponent textlabel1 = uifactory.createTextLabel(2, resourcestore.getString(6), 2, 2);
        // Each label is registered on the body container under the command id it reports. The same
        // resource 8 text also captions the tips item below.
        container.addCommand(textlabel, textlabel.getCommandId());
        container.addCommand(textlabel1, textlabel1.getCommandId());

        UiComponent textlabel6 = uifactory.createTextLabel(27111, resourcestore.getString(8), 8, 0);
        container.addCommand(textlabel6, textlabel6.getCommandId());

        BoundedItem itemTips = uifactory.createBoundedWidget(1, resourcestore.getString(8));
        itemTips.setIndex(3);
        itemTips.setRenderer(uifactory.createRenderer(7));
        itemTips.setPosition(10890, 10889);

        // A zero-height spacer of width 30 and then the tips container are appended after all
        // entry rows, so the tips always end the tree.
        Component blankItem = uifactory.createSpacer(-1);
        blankItem.setHeight(0);
        blankItem.setWidth(30);
        ((Container)tree).addChild(blankItem);
        Container tipsContainer = uifactory.createContainer(0);
        tipsContainer.setIndex(1);
        tipsContainer.setRenderer(uifactory.createBackgroundRenderer(9));
        ((Container)tree).addChild((Component)tipsContainer);

        // The tips item is placed inside its own container, which has a background renderer of
        // style 9.
        tipsContainer.addChild(itemTips);

        // The page itself receives the scroll view's commands before the view is returned as the
        // screen's Model.
        scroll.setCommandListener(this);
        return scroll;
    }
}
