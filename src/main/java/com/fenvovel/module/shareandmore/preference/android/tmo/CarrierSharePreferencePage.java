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
 * Carrier settings page that builds one category screen of preference rows from the traffic
 * preference store.
 */
public final class CarrierSharePreferencePage extends ShareAndMoreSettingsScreen {

    public CarrierSharePreferencePage(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
    }

    /**
     * j is the category value. The title is resource string 7000 unless a traffic option has value
     * j, in which case that option's name is used. One row is built per option id of the category.
     */
    @Override
    protected final Model buildCategoryScreen(int j) {
        UiFactory uifactory = (UiFactory)uiContainer;
        ResourceStore resourcestore = audioSession.getResourceCacheBase();

        ScrollableText multifieldcontainer = uifactory.createCheckWidget(0, true);
        multifieldcontainer.setMaxLines(1);
        String s1 = resourcestore.getString(7000);
        PreferenceOption preferenceoptions[] = null;
        // Route flags are read once per build. In the menu branch below, a flag of 0 greys out and
        // unfocuses the matching row.
        int k = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC");
        int j1 = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_TRAP");
        int k1 = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_CAMERA");
        int l1 = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_LIMIT");
        int i2 = ServerProxyRegistry.getInstance().getRoute().lookupInt("LANE_ASSIST");
        // Any exception from getOptions is swallowed, and the title then stays the default string.
        try {
            preferenceoptions = ServerProxyRegistry.getInstance().getTraffic().getOptions();
        } catch(Exception exception) {
        }
        if(preferenceoptions != null) {
            int l = preferenceoptions.length;
            for(int i1 = 0; i1 < l; i1++) {
                if(preferenceoptions[i1].getValue() != j)
                    continue;
                s1 = preferenceoptions[i1].getName();
                break;
            }
        }
        NamedItem n = uifactory.createLinkWidget(0, s1);
        multifieldcontainer.getHeader().addChild(n);
        Container container = multifieldcontainer.getBody();
        container.setHeight(Integer.MAX_VALUE);
        Tree tree = uifactory.createOptionWidget(2000, false, false);
        container.add(tree);
        int ai1[] = ServerProxyRegistry.getInstance().getTraffic().getChildIds(j);
        new Integer(0);
        // flag is true when setting 3 is 0, flag1 when setting 19 is 1, and flag2 when setting 9
        // is 0. They decide greying for ids 4, 18 and 102.
        boolean flag = ServerProxyRegistry.getInstance().getTraffic().getItemValue(3) == 0;
        boolean flag1 = ServerProxyRegistry.getInstance().getTraffic().getItemValue(19) == 1;
        boolean flag2 = ServerProxyRegistry.getInstance().getTraffic().getItemValue(9) == 0;
        // A null or empty id list builds no rows, but the commands and the trailing spacer and
        // container are still added.
        if(ai1 != null && ai1.length != 0) {
            int l2 = ai1.length;
            TextRenderer renderer = uifactory.createRenderer(8);
            // One shared label width is computed for all ids and passed as the max of every input
            // row.
            int k2 = measureLabelWidth(renderer, ai1);
            for(int j2 = 0; j2 < l2; j2++) {
                PreferenceEntry preferenceentry = ServerProxyRegistry.getInstance().getTraffic().getItem(ai1[j2]);
                // Ids with no entry in the store are skipped without a row.
                if(preferenceentry == null)
                    continue;
                switch(preferenceentry.getType()) {
                    // Summary of a multi-select: labels whose decoded flag is set are joined with
                    // ", ". For example, labels A, B, C with flags true, false, true give "A, C".
                    // With none set, resource string 10102 is shown. The flag array must be at
                    // least as long as the labels.
                    case 15: // '\017'
                        String as[] = preferenceentry.getNames();
                        UiWidgetFactory.getInstance();
                        boolean af1[] = UiWidgetFactory.decodeFlags(preferenceentry);
                        StringBuffer buffer = new StringBuffer();
                        for(int j3 = 0; j3 < as.length; j3++)
                            if(af1[j3]) {
                                if(buffer.length() != 0)
                                    buffer.append(", ");
                                buffer.append(as[j3]);
                            }

                        if(buffer.length() == 0)
                            buffer.append(resourcestore.getString(10102));
                        DualIconItem dualiconitem5 = (DualIconItem)uifactory.createHeaderWidget(preferenceentry.getType(), buffer
                                .toString());
                        dualiconitem5.setName((new StringBuilder()).append(preferenceentry.getDescription()).append(": ").toString());
                        dualiconitem5.setBounds(8, 10, 2, 2);
                        dualiconitem5.setColors(0xffffffff, 0xff000000);
                        dualiconitem5.setPosition(3, 4);
                        dualiconitem5.setIndex(10);
                        dualiconitem5.setRenderer(uifactory.createRenderer(7));
                        // The row is added only when the layout is also a Container; otherwise it
                        // is built and dropped.
                        if(tree instanceof Container)
                            ((Container)tree).addChild(dualiconitem5);
                        break;
                    // Not shown for isUnMapsUser. The label is the one at the index whose value
                    // equals the selected value; with no match it stays empty.
                    case 4: // '\004'
                        AppSettings.getInstance();
                        BaseApplication.getInstance();
                        if(BaseApplication.isUnMapsUser())
                            break;
                        String s3 = "";
                        for(int k3 = 0; k3 < preferenceentry.getValues().length; k3++) {
                            if(preferenceentry.getValues()[k3] != preferenceentry.getPriority())
                                continue;
                            s3 = preferenceentry.getNames()[k3];
                            break;
                        }

                        // Labels may carry extra "|"-separated parts; the third of them (the fourth field) is shown in parentheses
                        if(s3.indexOf('|') > 0) {
                            String s4 = null;
                            int k6 = s3.indexOf("|");
                            if(k6 > 0) {
                                s4 = s3.substring(k6 + 1);
                                k6 = s4.indexOf('|');
                                if(k6 > 0) {
                                    s4 = s4.substring(k6 + 1);
                                    k6 = s4.indexOf("|");
                                    if(k6 > 0) {
                                        s4 = s4.substring(k6 + 1);
                                    } else {
                                        s4 = null;
                                    }
                                } else {
                                    s4 = null;
                                }
                            } else {
                                s4 = null;
                            }
                            // Only the text before the first '|' becomes the main label. s4 is
                            // appended in parentheses when non-empty.
                            int l5 = s3.indexOf("|");
                            s3 = s3.substring(0, l5);
                            if(s4 != null && s4.length() > 0)
                                s3 = (new StringBuilder()).append(s3).append(" (").append(s4).append(")").toString();
                        }
                        DualIconItem dualiconitem6 = (DualIconItem)uifactory.createHeaderWidget(preferenceentry
                                .getType(), s3.toString());
                        dualiconitem6.setName(preferenceentry.getDescription() + ": ");
                        dualiconitem6.setBounds(8, 10, 2, 2);
                        dualiconitem6.setPosition(3, 4);
                        dualiconitem6.setIndex(10);
                        dualiconitem6.setRenderer(uifactory.createRenderer(7));
                        // When setting 3 is 0, the row is unfocusable and drawn in a single grey
                        // for both colours.
                        if(flag) {
                            dualiconitem6.setFocusable(false);
                            dualiconitem6.setColors(-2368549, -2368549);
                        }
                        ((Container)tree).addChild(dualiconitem6);
                        break;
                    // Id 5 produces no row.
                    case 5: // '\005'
                        break;
                    // Input row plus an opt-in toggle. The toggle's state comes from attributes
                    // under textWToken. If that is absent, it is seeded from registry key 1039,
                    // which the sync task writes. The toggle is checked only for the exact string
                    // "true".
                    case 24: // '\030'
                        ProgressBarView progressbarview = (ProgressBarView)uifactory.createTextField(preferenceentry
                                .getDescription() + ":", "", 80, 0, "", preferenceentry.getType());
                        progressbarview.setMax(k2);
                        progressbarview.setInputFont(renderer);
                        if (tree instanceof Container) {
                            ((Container)tree).addChild(progressbarview);
                            progressbarview.setInputText(preferenceentry.getLabel());
                            progressbarview.setFontSize(0);
                        }
                        String s7 = audioSession.getResourceCacheBase().getString(2224);
                        if(context.get(textWToken) == null) {
                            String s10 = ServerProxyRegistry.getInstance().getMap().getString(1039);
                            context.put(textWToken, s10);
                        }
                        ExtendedItem extendeditem2 = uifactory.createToggleWidget(20106, s7, "true"
                                .equals(context.getString(textWToken)));
                        ((Component)extendeditem2).setPosition(29, 30);
                        extendeditem2.setBorderStyle(uifactory.createRenderer(1));
                        tree.addItem(extendeditem2);
                        break;
                    // This field is not added to the layout; it is attached to whatever
                    // choiceField holds. Case 25 sets choiceField, so id 25 must come before 26
                    // for the field to join this build's row. If choiceField is not a
                    // TextFieldContainer, the field is never shown.
                    case 26: // '\032'
                        textField = new TextField("", "", 80, 0, "", preferenceentry.getType(), -1, AndroidDataManager.getInstance().context,
                                uifactory);
                        textField.setInputText(preferenceentry.getLabel());
                        textField.setFontSize(0);
                        if (choiceField instanceof TextFieldContainer) {
                            TextFieldContainer gh = (TextFieldContainer)choiceField;
                            gh.setTextField((TextField) textField);
                            textField.setChildListener((ChildListener)gh);
                            Component lw = uifactory.createSpacer(0);
                            lw.setHeight(10);
                            gh.addChild(lw);
                        }
                        break;
                    case 25: // '\031'
                        choiceField = (ProgressBarView)uifactory.createTextField(preferenceentry
                            .getDescription() + ":", "", 80, 0, "", preferenceentry.getType());
                        choiceField.setMax(k2);
                        choiceField.setInputFont(renderer);
                        if(tree instanceof Container) {
                            ((Container)tree).addChild(choiceField);
                            choiceField.setInputText(preferenceentry.getLabel());
                            choiceField.setFontSize(0);
                        }
                        break;
                    // Read-only row showing the profile's display text. It is created with id 0
                    // and is neither editable nor focusable.
                    case 27: // '\033'
                        String unitName = BaseApplication.getInstance().getServerProxy()
                            .getValue((byte)0, (byte)0);
                        progressbarview = (ProgressBarView)uifactory.createTextField(preferenceentry.getDescription()
                            + ":", unitName, 80, 0, "", 0);
                        progressbarview.setMax(k2);
                        progressbarview.setInputFont(renderer);
                        progressbarview.setViewEnabled(false);
                        progressbarview.setFocusable(false);
                        progressbarview.setFontSize(0);
                        if(tree instanceof Container)
                            ((Container)tree).addChild(progressbarview);
                        break;

                    // Every unlisted id falls through to the option-menu row below, the same as id
                    // 10.
                    default:
                        String s2;
                    case 10: // '\n'
                            // An id 10 entry with a single label gets no row at all; continue
                            // moves to the next id.
                            if(preferenceentry.getType() == 10 &&
                                preferenceentry.getNames().length == 1)
                                continue;
                        SelectableTextItem selectabletextitem7 = uifactory.createBoxWidget(preferenceentry
                                .getType(), (new StringBuilder()).append(preferenceentry.getDescription()).append(": ")
                                .toString());
                        ((DualIconItem)selectabletextitem7).setRightIcon(renderer);
                        selectabletextitem7.setHeight(0x7fffffff);
                        selectabletextitem7.setBounds(8, 10, 2, 2);
                        selectabletextitem7.setIndex(10);
                        // Greyed when the related route flag is 0: 100 uses TRAFFIC_CAMERA, 101
                        // TRAFFIC_SPEED_TRAP, 7 TRAFFIC, 104 TRAFFIC_SPEED_LIMIT and 103
                        // LANE_ASSIST.
                        if((preferenceentry.getType() == 100 && k1 == 0) || (preferenceentry
                                .getType() == 101 && j1 == 0) || (preferenceentry.getType() == 7 && k == 0) || (preferenceentry
                                .getType() == 104 && l1 == 0) || (preferenceentry.getType() == 103 && i2 == 0)) {
                            selectabletextitem7.setFocusable(false);
                            selectabletextitem7.setColors(-2368549, -2368549);
                        }
                        // Category 3 with setting 3 at 0 greys id 18. Category 4 greys id 102 when
                        // setting 19 is 1 or setting 9 is non-zero.
                        if(j == 3 && flag) {
                            if(preferenceentry.getType() == 18) {
                                selectabletextitem7.setFocusable(false);
                                selectabletextitem7.setColors(-2368549, -2368549);
                            }
                        } else if(j == 4 && (flag1 || !flag2) && preferenceentry.getType() == 102)
                        {
                            selectabletextitem7.setFocusable(false);
                            selectabletextitem7.setColors(-2368549, -2368549);
                        }
                        String as1[] = preferenceentry.getNames();
                        if(as1 != null) {
                            int i6 = preferenceentry.getPriority();
                            int j4 = 0;
                            // Each option shows its label up to the first '|'. The selected index
                            // is the last position whose value equals the selected value, or 0
                            // when none matches. The values array must be at least as long as the
                            // labels.
                            for(int i7 = 0; i7 < as1.length; i7++) {
                                s2 = as1[i7];
                                if(s2.indexOf('|') != -1)
                                    s2 = s2.substring(0, s2.indexOf('|'));
                                selectabletextitem7.addOption(s2);
                                if(i6 == preferenceentry.getValues()[i7])
                                    j4 = i7;
                            }

                            selectabletextitem7.setSelectedIndex(j4);
                        }
                        selectabletextitem7.setRenderer(uifactory.createRenderer(7));
                        if(tree instanceof Container)
                            ((Container)tree).addChild(selectabletextitem7);
                        break;
                    }
            }
        }

        // Commands are added after all rows, whether or not any rows were built.
        UiComponent textlabel = uifactory.createTextLabel(1, resourcestore.getString(1), 4, 1);
        UiComponent textlabel1 = uifactory.createTextLabel(2, resourcestore.getString(6), 2, 2);
        container.addCommand(textlabel, textlabel.getCommandId());
        container.addCommand(textlabel1, textlabel1.getCommandId());

        UiComponent textlabel6 = uifactory.createTextLabel(27111, resourcestore.getString(8), 8, 0);
        container.addCommand(textlabel6, textlabel6.getCommandId());

        BoundedItem selectabletextitem5 = uifactory.createBoundedWidget(1, resourcestore.getString(8));
        selectabletextitem5.setIndex(3);
        selectabletextitem5.setRenderer(uifactory.createRenderer(7));
        selectabletextitem5.setPosition(10890, 10889);

        // The spacer and the background container holding the bounded item are appended after the
        // rows, so they always come last.
        Component component5 = uifactory.createSpacer(-1);
        component5.setHeight(0);
        component5.setWidth(30);
        ((Container)tree).addChild(component5);
        Container container8 = uifactory.createContainer(0);
        container8.setIndex(1);
        container8.setRenderer(uifactory.createBackgroundRenderer(9));
        ((Container)tree).addChild((Component)container8);

        container8.addChild(selectabletextitem5);

        // The page itself receives the screen's commands.
        multifieldcontainer.setCommandListener(this);
        return multifieldcontainer;
    }
}
