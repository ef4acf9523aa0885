/*
 * Builds and drives the diagnostic page (view 38001) and its three dialog views. createView builds
 * the page from the item list in the flow context and keeps its root in rootPanel. refreshView
 * later rewrites the row texts from the code table, or rebuilds the page when no row matches.
 * findCachedView supplies the dialogs, whose texts depend on the premium flag and the map prefetch
 * setting, and checkEvent turns twenty space presses within five seconds into event 37102.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.ValueEditor;

import java.util.Hashtable;
import java.util.Vector;

public final class DiagnosticScreen
extends UiFlow
implements DiagnosticKeys
{
    /**
     * The toolkit from the constructor, cast to UiFactory; a toolkit of any other type fails with
     * ClassCastException at construction.
     */
    private UiFactory     builder;

    /**
     * Root of the page built by createView. It stays null until then, and while it is null
     * refreshView changes nothing.
     */
    private Model         rootPanel;

    /**
     * refreshCount and firstTapTime track space presses for checkEvent: the number of presses in
     * the current window, and the time in milliseconds of that window's first press (zero when no
     * window is open).
     */
    private int refreshCount;

    private long firstTapTime;

    public DiagnosticScreen(AudioHost handler, Toolkit builder)
    {
        super(handler, builder);
        this.builder = (UiFactory) builder;
    }

    @Override
    protected final Focusable findCachedView(int id)
    {
        Focusable view = null;
        switch (id)
        {
            // The message text depends on premiumKey: resource 16002 when set, 4049 otherwise.
            case -2147445645 :
            {
                boolean isPremiumUser;
                isPremiumUser = context.isSet(premiumKey);
                int dialogBodyTextRessouceId = 4049;
                if (isPremiumUser)
                {
                    dialogBodyTextRessouceId = 16002;
                }
                view = UiWidgetFactory.getInstance().createMessageBox(dialogBodyTextRessouceId, -1,
                        2, -1, this).getView();
                break;
            }
            case -2147445643:
            {
                String textItem = null;
                // Setting 1037 is the one DiagnosticTask toggles under action 4. Only "0" reads as
                // disabled, so a missing (null) setting is shown as enabled.
                String currentSetting = ServerProxyRegistry.getInstance().getMap().getString(1037);
                if ("0".equals(currentSetting))
                {
                    textItem = "Map Prefetch disabled";
                }
                else
                {
                    textItem = "Map Prefetch enabled";
                }
                view = UiWidgetFactory.getInstance().createTitledItem(textItem,
                        2, 7, 2, this).build();
                break;
            }
            case -2147445644 :
            {
                // Text comes from resource 7336. In DiagnosticScreenFlow's table this view is
                // reached from the page through event 138003.
                view = UiWidgetFactory.getInstance().createTitledItemById(7336, 2, 7, 2, this).build();
                break;
            }
        }
        return view;
    }

    @Override
    protected final Model refreshView(int id, Model model)
    {
        switch (id)
        {
            case 38001 :
            {
                /* update the item texts of the page already built */

                if (rootPanel != null)
                {
                    // The editors are looked for among the children of the first child of the
                    // current panel's first child.
                    Container rootControls =
                        (Container) ((Container) rootPanel.getCurrent().getChild(0)).getChild(0);

                    Hashtable items = (Hashtable) context.get(itemTableKey);
                    if (items == null)
                    {
                        // Without a code table there is nothing to apply, and the method returns
                        // null.
                        break;
                    }

                    boolean updated = false;
                    for (int i = 0; i < rootControls.getChildCount(); i++)
                    {
                        Component child = rootControls.getChild(i);
                        if(child instanceof ValueEditor)
                        {
                            ValueEditor sub = (ValueEditor)child;
                            Object value = null;
                            // Row ids encode the item code: createView gives title rows code +
                            // 1000 and detail rows code + 2000. For code 3, rows 1003 and 2003
                            // both look up key 3.
                            if (sub.getId() >= 2000)
                            {
                                value = items.get(new Integer(sub.getId() - 2000));
                            }
                            else
                            {
                                value = items.get(new Integer(sub.getId() - 1000));
                            }
                            if (value != null)
                            {
                                DiagnosticItem item = (DiagnosticItem) value;
                                updated = true;
                                // Both kinds of row first get the formatted title, and a detail
                                // row then has it replaced by the item's detail. Title rows
                                // therefore show "<bold>title</bold>: value" and detail rows show
                                // the detail text.
                                sub.setText(formatItemTitle(item));
                                if (sub.getId() >= 2000)
                                {
                                    sub.setText(item.detail);
                                }
                            }
                        }
                    }
                    // A page built before the task stored its items has no rows for them: it is
                    // built anew with them.
                    if (!updated)
                    {
                        return createView(id);
                    }
                }
                break;
            }
        }
        // Otherwise returns null; the existing page is updated in place.
        return null;
    }

    @Override
    public final int checkEvent(int id, InputEvent e)
    {
        switch (id)
        {
            case 38001 :
            {
                // Only events of type 2 that carry a space character are counted. Every other
                // event, and any press that does not complete the count, goes on to
                // UiFlow.checkEvent.
                if (e.getType() != 2)
                {
                    break;
                }
                switch (e.getCharacter())
                {
                    case ' ' :
                    {
                        // Once the window has passed, the count is cleared, and the tap that
                        // crossed it is the first of a new window.
                        if (System.currentTimeMillis() - firstTapTime > 5000)
                        {
                            refreshCount = 0;
                            firstTapTime = 0;
                        }
                        refreshCount++;
                        if (refreshCount == 1)
                        {
                            firstTapTime = System.currentTimeMillis();
                        }
                        // Example: a first press at time t opens the window, and if the twentieth
                        // press arrives by t + 5000 ms, 37102 is returned and the count restarts.
                        // Because firstTapTime starts at 0, the very first press always opens a
                        // new window. In DiagnosticScreenFlow, 37102 leads from the page to the
                        // map prefetch dialog.
                        if (refreshCount >= 20 && System.currentTimeMillis() - firstTapTime <= 5000)
                        {
                            refreshCount = 0;
                            firstTapTime = 0;
                            return 37102;
                        }
                    }
                }
            }
        }
        return super.checkEvent(id, e);
    }

    /**
     * Example: title "Battery Level" and value "80%" give "<bold>Battery Level</bold>: 80%".
     */
    private static String formatItemTitle(DiagnosticItem item)
    {
        return "<bold>" + item.title + "</bold>: " + item.value;
    }

    @Override
    protected final Model createView(int id)
    {
        switch (id)
        {
            case 38001 :
            {
                ValueEditor item;
                Container level1 = null;
                Container level2 = null;
                // The new root replaces any earlier one, so refreshView always works on the page
                // built last.
                rootPanel = builder.createCheckWidget(0, false);

                ResourceStore res = audioSession.getResourceCacheBase();
                NamedItem titleItem = builder.createLinkWidget(0, res.getString(16000));
                rootPanel.getRoot().add(titleItem);

                level1 = builder.createPanel(0);
                rootPanel.getCurrent().add((Component) level1);

                level2 = builder.createContainer(0);

                Component level3Ctrl = builder.createSimpleWidget(0);
                level3Ctrl.setSelectable(true);
                level3Ctrl.setMargin(0);
                level2.add(level3Ctrl);
                level1.add((Component) level2);

                String strContinue = res.getString(16001);
                // Button id 37101 is the event whose row in DiagnosticScreenFlow moves back to the
                // message box and carries 3, the DiagnosticTask action that sets premiumKey.
                UiComponent checkItem = builder.createButton(37101, strContinue, 4, 0);

                // Without an item list in the context, the page holds only the title, the
                // selectable simple widget and the button.
                Vector items = (Vector) context.get(itemListKey);
                if (items != null)
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        DiagnosticItem diagnosticItem = (DiagnosticItem) items.elementAt(i);
                        String title = formatItemTitle(diagnosticItem);
                        // Each title row gets id code + 1000 and an icon. A detail row with id
                        // code + 2000 follows only when the item has a detail, which
                        // DiagnosticTask sets only for the item with code 3.
                        item = builder.createStringWidget(diagnosticItem.code + 1000,
                                                          title);
                        item.setSelectable(false);
                        com.fenvovel.framework.ui.Display2 icon = builder.createIcon(4, 0, builder.getImageResources());
                        item.setImages(icon, icon);
                        level2.add(item);
                        if (diagnosticItem.detail != null)
                        {
                            item = builder.createStringWidget(diagnosticItem.code + 2000,
                                                              diagnosticItem.detail);
                            item.setSelectable(false);
                            level2.add(item);
                        }
                    }
                }

                // Inserted at index 0 after the rows are built, so the button comes before the
                // panel that holds them.
                rootPanel.getCurrent().insert(checkItem, 0);
                return rootPanel;
            }
        }
        return null;
    }

    @Override
    public final String getHelpKey(int view)
    {
        if (view == 38001)
        {
            return "$//$idiagnostic";
        }
        return super.getHelpKey(view);
    }
}
