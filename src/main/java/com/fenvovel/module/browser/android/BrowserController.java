/*
 * Adapts the browser core's view interface to the uilite screen toolkit. It builds dialog lists
 * and progress widgets through the UiContext factory, attaches them to the screen that
 * currentScreen() reads from the ItemList stack, and puts page frames onto that stack. Input
 * arrives through accept(), which first offers each event to an optional BrowserKeyHandler, then
 * rewrites raw toolkit events into a smaller set of types and forwards them to the EventHandler as
 * numbered callbacks. activeView, currentDialog and pendingEvent are shared state: showDialog sets
 * pendingEvent for setBusy, getCurrentUrl clears activeView, and accept reads currentDialog's
 * properties when menu codes arrive. accept calls the responder without a null check, so
 * setListener must run before events arrive.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.browsercore.api.BrowserKeyHandler;
import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.EventHandler;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.LoadResult;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.comm.NetworkWarmer;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.uilite.impl.ViewImpl;
import com.fenvovel.module.browser.ui.DialogItem;
import com.fenvovel.module.browser.ui.FrameNode;
import com.fenvovel.module.browser.ui.ProgressNode;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.LabelledEditor;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.SelectableIndex;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class BrowserController implements BrowserView, EventFilter {
    /**
     * Splits a descriptor into title and text in handleKey and goTo, and joins CALLBACK_PARAM_KEY
     * to a menu index in accept.
     */
    private static String keySeparator = "$";

    /**
     * A separator directly followed by this character is not a split point, so a "$(" pair stays
     * inside the title.
     */
    private static char openParen = '(';

    /**
     * Dismisses the progress widget. It detaches activeView's key from the running current screen,
     * or, with no activeView but a SelectableItem as the screen's view, removes that view. It then
     * returns activeView's "callback" property (null when there was no widget) and clears
     * activeView so handleKey and goTo may build a new one.
     */
    @Override
    public final String getCurrentUrl() {
        Model screen;
        screen = currentScreen();
        // Nothing is detached when there is no current screen or it is not running, but activeView
        // is still cleared below.
        if (screen != null && screen.isRunning()) {
            if (activeView != null) {
                screen.removeView((Focusable) activeView.getKey());
            } else if (screen.getView() != null
                    && screen.getView() instanceof SelectableItem) {
                screen.removeView(null);
            }
        }
        String callback;

        callback = activeView != null ? (String)activeView.getProperty("callback")
                : null;
        activeView = null;
        return callback;
    }

    /**
     * Only stores the value, which getScrollY returns unchanged.
     */
    @Override
    public final void setProgress(int mode) {
        this.mode = mode;
    }

    /**
     * The responder receives every numbered callback from accept.
     */
    @Override
    public final void setListener(EventHandler responder) {
        this.responder = responder;
    }

    /**
     * When set, the interceptor sees each input event first, and a true result from it ends all
     * further handling in accept.
     */
    public final void setInterceptor(BrowserKeyHandler responder) {
        this.interceptor = responder;
    }

    /**
     * Opens a dialog titled with the given text through openPage, with no key, labels, actions,
     * callback or description.
     */
    @Override
    public final void setTitle(String key) {
        openPage(null, key, null, null, 0, null, null);
    }

    /**
     * Wraps the two strings into a label array [labels, actions], so the actions string becomes
     * the second label, and pairs them with callback parameters [1, 0]; no icon is requested.
     */
    @Override
    public final void openPage(String key, String title, String labels,
            String actions, int defaultItem, String callback,
            String description) {
        org.json.me.JSONArray labels2 = new org.json.me.JSONArray();
        labels2.put(labels);
        labels2.put(actions);
        org.json.me.JSONArray actions2 = new org.json.me.JSONArray();
        actions2.put(1);
        actions2.put(0);
        openPageWithHistory(key, title, labels2, actions2, defaultItem,
                callback, description, false);
    }

    /**
     * Same wrapping as openPage; withIcon is passed through so openPageWithHistory can set
     * SHOW_ICON_KEY.
     */
    @Override
    public final void openPageFlagged(String key, String title, String labels,
            String actions, int defaultItem, String callback,
            String description, boolean withIcon) {
        org.json.me.JSONArray labels2 = new org.json.me.JSONArray();
        labels2.put(labels);
        labels2.put(actions);
        org.json.me.JSONArray actions2 = new org.json.me.JSONArray();
        actions2.put(1);
        actions2.put(0);
        openPageWithHistory(key, title, labels2, actions2, defaultItem,
                callback, description, withIcon);
    }

    /**
     * Packs the dialog's construction parameters positionally: key, title, label array, code
     * array, this controller, default index and description. The new DialogItem replaces any
     * earlier currentDialog and is added to the current screen when one exists.
     */
    @Override
    public final void openPageWithHistory(String key, String title,
            org.json.me.JSONArray labels, org.json.me.JSONArray actions, int defaultItem,
            String callback, String description, boolean withIcon) {
        // Detaches and forgets any progress widget; the callback it returns is discarded.
        getCurrentUrl();

        Vector params;
        String[] items;
        int[] codes;
        params = new Vector();
        params.addElement(key);
        params.addElement(title);

        // list
        int count = labels.length();
        // Labels and codes are built only when both arrays have the same length; otherwise both
        // slots get null. Codes count up from MENU_ITEM_BASE, so three labels give BASE, BASE+1
        // and BASE+2, and accept turns a code back into an index by subtracting BASE.
        if (count == actions.length()) {
            items = new String[count];
            codes = new int[count];
            for (int i = 0; i < count; i++) {
                try {
                    // A JSON read failure leaves that label null but its code is still assigned.
                    items[i] = (String)labels.get(i);
                } catch (org.json.me.JSONException e) {
                    // doing nothing
                }
                codes[i] = BrowserCore.MENU_ITEM_BASE + i;
            }
            params.addElement(items);
            params.addElement(codes);
        } else {
            params.addElement(null);
            params.addElement(null);
        }
        params.addElement(this);

        // default
        params.addElement(new Integer(defaultItem));

        params.addElement(description);

        // The factory result is cast to DialogItem, so createWidgetList must return one for this
        // parameter layout.
        currentDialog = (DialogItem) viewFactory.createWidgetList(params);
        currentDialog.setProperty(DialogItem.CALLBACK_KEY, callback);
        currentDialog.setProperty(DialogItem.LISTENER_KEY, this);
        // SHOW_ICON_KEY is set only when requested, so a false flag leaves the property absent
        // rather than false.
        if (withIcon) {
            currentDialog.setProperty(DialogItem.SHOW_ICON_KEY, Boolean
                    .valueOf(withIcon));
        }

        // the param for each callback
        if (actions != null) {
            Object action;
            // Each number is narrowed to int whatever JSON type it was parsed as: a Double 2.9
            // becomes 2, and a Long beyond the int range keeps only its low 32 bits. Entries of
            // other types, and reads that fail, stay 0.
            int[] callbackParams = new int[actions.length()];
            for (int i = 0; i < callbackParams.length; i++) {
                try {
                    action = actions.get(i);
                    if (action instanceof Integer) {
                        callbackParams[i] = ((Integer) action).intValue();
                    } else if (action instanceof Long) {
                        callbackParams[i] = (int) ((Long) action).longValue();
                    } else if (action instanceof Double) {
                        callbackParams[i] = (int) ((Double) action).doubleValue();
                    }
                } catch (org.json.me.JSONException e) {
                    // doing nothing
                }
            }
            currentDialog.setProperty(DialogItem.CALLBACK_PARAM_KEY, callbackParams);
        }

        // Without a current screen the dialog is still kept as currentDialog but is not added
        // anywhere.
        Model model = currentScreen();
        if (model != null) {
            model.addView((Focusable) currentDialog.getKey());
        }
    }

    /**
     * Treated as a navigated change, so a screen switch goes straight onto the stack instead of
     * through the UI-thread queue.
     */
    @Override
    public final void setLoading(boolean in) {
        setBusy(in, true);
    }

    /**
     * Acts only while pendingEvent is set and fails validate(), the same test showDialog uses to
     * install a page; otherwise the call changes nothing. Any exception from the screen work is
     * swallowed, including the NullPointerException from equals when there is no current screen.
     */
    @Override
    public final void setBusy(boolean in, boolean navigated) {
        if (pendingEvent != null && !pendingEvent.validate()) {
            try {
                if (screenStack != null) {
                    // The last stack entry is the page being shown; currentScreen() is the next
                    // entry. Navigation's start (clearBrowserStack) takes the page off the stack:
                    // then the page itself is shown.
                    Model page = ((FrameNode) pendingEvent).getContentFrame();
                    Model newScreen = (Model) (screenStack.isShown(page) ? screenStack.getLast() : page);
                    Model oldScreen = currentScreen();

                    // apply settings
                    applyEventSettings(newScreen, pendingEvent);

                    // update view if needed
                    if (!oldScreen.equals(newScreen)) {
                        // navigated replaces the last stack entry at once; otherwise the switch is
                        // queued as a ViewRefreshTask on the UI thread, so newScreen is not yet
                        // shown when this method returns.
                        if (navigated) {
                            screenStack.setLast(newScreen);
                        } else {
                            UiThreadDispatcher.getInstance().postAction(
                                    new ViewRefreshTask(this, newScreen));
                        }
                    }

                    // When busy begins and the new screen is not running yet, its current
                    // container is laid out now by its own layout manager.
                    if (in && !newScreen.isRunning()) {
                        newScreen.getCurrent().getLayoutManager().layout(
                                newScreen.getCurrent());
                    }

                    // Orientation is written back to -1 only when it differs.
                    if (ScreenHelper.getInstance().orientation != -1) {
                        ScreenHelper.getInstance().setOrientation(-1);
                    }
                }
            } catch (Exception e) {
                // do nothing for now
            }
        }
    }

    /**
     * Shows a progress widget unless one is already active, in which case nothing changes; returns
     * true either way. description is split at the first "$" not followed by "(": "Title$Text"
     * gives title "Title" and text "Text", "Title$" gives text null, and "a$(x)$b" gives "a$(x)"
     * and "b". Without a usable separator the title is null and the whole description becomes the
     * text.
     */
    @Override
    public final boolean handleKey(int key, String description) {
        if (activeView == null) {
            String[] items;
            items = new String[2];
            int index = -1;
            if (description != null) {
                index = description.indexOf(keySeparator);
            }

            // The outer do/while(false) runs once; each break leaves the inner scan, which repeats
            // only after skipping a "$(" pair.
            do // once
            {
                while (true) {
                    if (index != -1) {
                        if ((index + 1 < description.length())
                                && (description.charAt(index + 1) == openParen)) {
                            // Searches again just past this separator; when no later "$" exists,
                            // index becomes -1 and the else branch ends the scan.
                            index = description.indexOf(keySeparator, index
                                    + keySeparator.length());
                        } else if ((index + 1) == description.length()) {
                            items[0] = description.substring(0, index);
                            items[1] = null;
                            break;
                        } else {
                            items[0] = description.substring(0, index);
                            items[1] = description.substring(index + 1);
                            break;
                        }
                    } else {
                        items[0] = null;
                        items[1] = null;
                        break;
                    }
                }
            } while (false);

            // index is -1 both when there was no separator and when every one was followed by "(",
            // so the full description becomes the text in both cases.
            if (index == -1) {
                items[1] = description;
            }

            // The literal "loading...", in any letter case, is swapped for resource string 6058.
            if (items[1] != null && items[1].equalsIgnoreCase("loading...")) {
                items[1] = BaseApplication.getInstance().getResourceStore().getString(6058);
            }
            // Parameters are positional: title, text, the key, this controller, true, and a null
            // extra slot; goTo puts its back flag and tip in the last two.
            Vector params;
            params = new Vector();
            params.addElement(items[0]);
            params.addElement(items[1]);
            params.addElement(new Integer(key));
            params.addElement(this);
            params.addElement(new Boolean(true));
            // further more attributes
            params.addElement(null);
            // The key is also stored on the widget as its PERCENTAGE_KEY, boxed as a Long.
            activeView = viewFactory.createWidgets(params);
            activeView.setProperty(ProgressNode.PERCENTAGE_KEY,
                    new Long(key));

            Model model = currentScreen();
            if (model != null) {
                model.addView((Focusable) activeView.getKey());
            }
        }
        return true;
    }

    /**
     * Records the page as pendingEvent first, so setBusy sees it even when this call returns
     * early. A page that passes validate() is not installed and the result is true; false comes
     * only when the page fails validate() and there is no screen stack.
     */
    @Override
    public final boolean showDialog(Page event, boolean central) {
        pendingEvent = event;

        if (!pendingEvent.validate()) {
            // Dismisses any progress widget before the page's frame goes onto the stack.
            getCurrentUrl();

            if (screenStack == null) {
                return false;
            }

            Model newScreen = ((FrameNode) pendingEvent).getContentFrame();
            // The frame's listener is this controller; its current container is then emptied and
            // applyRecursively hands this controller to setPainter on what remains.
            newScreen.setListener(this);

            // new screen
            applyEventSettings(newScreen, pendingEvent);

            // add stuffs
            newScreen.getCurrent().clearChildren();
            applyRecursively(newScreen.getCurrent(), this);
            // central puts the frame in the next slot, which currentScreen() reads; otherwise it
            // replaces the last entry.
            if (central) {
                screenStack.setNext(newScreen);
            } else {
                screenStack.setLast(newScreen);
            }
            // Update current state URL
            if (event != null && event.location != null
                    && event.location.length() > 0) {
                // setTitle opens a dialog titled with the location; location is then nulled so a
                // later call with the same page does not open it again.
                setTitle(event.location);
                event.location = null;
            }

            // set the page content
            if (event != null && event.resourceName != null
                    && event.resourceName.length() > 0) {
                ((ScrollableText) newScreen).setContent(event.resourceName);
            }

            // page response time stat
            StatContainer stats = StatHolder.instance;
            // Statistic 741 receives the current time along with the page's dummyText, only when
            // the holder has it registered.
            if (stats.hasStat(741)) {
                Stat pageDataRespTime = stats.getStat(741);
                if (pageDataRespTime != null) {
                    pageDataRespTime.setValue(System.currentTimeMillis(),
                            pendingEvent.dummyText);
                }
            }
        }
        return true;
    }

    /**
     * Works in two passes: the first rewrites the raw event into kpad, retyping e in place or
     * creating a new event through displayInfo; the second switches on kpad's type and code, calls
     * the responder and returns its result. An interceptor that handles the event skips both
     * passes and true is returned. Event types, counts and codes are toolkit numbers used as they
     * stand.
     */
    @Override
    public final boolean accept(InputEvent e) {
        boolean rt = false;

        // Every event except type 52 starts the NetworkWarmer, including events the interceptor
        // then consumes.
        if (e.getType() != 52) {
            NetworkWarmer.getInstance().start();
        }
        // check default interception
        if (interceptor != null && interceptor.handleEvent(e)) {
            rt = true;
        } else {
            Page stateEvent = pendingEvent;
            // hasEvent is true only when a current screen exists and is running.
            boolean hasEvent = (currentScreen() == null ? false : currentScreen().isRunning());
            Object component = e.getExtra();

            // pre-screening
            InputEvent kpad;
            // A type-29 event from a ListItemManager whose getItems(1) returns items becomes type
            // 1, with the first such item's width as its code; other type-29 events pass through
            // unchanged.
            if (e.getType() == 29) {
                // register label, if present
                if (component instanceof ListItemManager) {
                    UiComponent focus[];
                    // check first selected item
                    focus = ((ListItemManager)component).getItems(1);
                    if (focus != null) {
                        e.setType(1);
                        e.setCode(focus[0].getWidth());
                    }
                }
                kpad = e;
            } else if (e.getType() == 20) {
                // Types 20, 48 and 58 look up a script command for the component in the pending
                // page, with selectors 3, 5 and 3. A match replaces the event with a new type-100
                // event carrying the component as extra and the ScriptCall as payload, which the
                // second pass sends to the responder as callback 9.
                if (component instanceof ProgressBarView
                        || component instanceof LabelledEditor) {
                    ScriptCall call = stateEvent
                            .findCommand(component, (byte) 3);
                    if (call != null) {
                        kpad = displayInfo.createEvent(100, 0, 0, e
                                .getHandler());
                        kpad.setType(100);
                        kpad.setExtra(component);
                        kpad.setPayload(call);
                    } else {
                        kpad = e;
                    }
                } else {
                    kpad = e;
                }
            } else if (e.getType() == 48) {
                if (component instanceof ListFrame) {
                    ScriptCall call = stateEvent
                            .findCommand(component, (byte) 5);
                    if (call != null) {
                        kpad = displayInfo.createEvent(100, 0, 0, e
                                .getHandler());
                        kpad.setType(100);
                        kpad.setExtra(component);
                        kpad.setPayload(call);
                    } else {
                        kpad = e;
                    }
                } else {
                    kpad = e;
                }
            } else if (e.getType() == 58) {
                if (component instanceof Menu2) {
                    ScriptCall call = stateEvent
                            .findCommand(component, (byte) 3);
                    if (call != null) {
                        kpad = displayInfo.createEvent(100, 0, 0, e
                                .getHandler());
                        kpad.setType(100);
                        kpad.setExtra(component);
                        kpad.setPayload(call);
                    } else {
                        kpad = e;
                    }
                } else {
                    kpad = e;
                }
            } else if (e.getType() == 3) {
                // A MenuItemBox event becomes a type-1 event with CODE_ACTIVATE, reported in the
                // second pass as state 2.
                if (component instanceof MenuItemBox) {
                    kpad = displayInfo.createEvent(1,
                            BrowserCore.CODE_ACTIVATE, 0, e.getHandler());
                    kpad.setExtra(component);
                } else {
                    kpad = e;
                }

            } else if (e.getType() == 2) {
                // On a running screen, a type-2 event on the Model is retyped to -1, which no
                // branch below handles, so accept returns false.
                if (component instanceof Model && hasEvent) {
                    e.setType(-1);
                    kpad = e;
                } else if (component instanceof ViewImpl) {
                    ScriptCall call = stateEvent
                            .findCommand(component, (byte) 3);
                    if (call != null) {
                        kpad = displayInfo.createEvent(100, 0, 0, e
                                .getHandler());
                        kpad.setExtra(component);
                        kpad.setPayload(call);
                    } else {
                        kpad = e;
                    }
                } else if (component instanceof Component) {
                    // Count -2, named "click" by keyCodeToName, resolves the press against the
                    // component's items. Exactly one item from getItems(1) becomes type 1 with its
                    // width as code when bit 0 of its x is set, or CODE_IGNORE otherwise; x = 5
                    // has bit 0 set, x = 4 does not. Several items pass the event through; with
                    // none, a single item from getItems(0) yields CODE_IGNORE.
                    if (e.getCount() == -2) {
                        // For a ListFrame, a String payload is written to a buffer stored as
                        // transient data "GENERIC_ITEM_SUB_PART"; the buffer is stored even when
                        // nothing was written to it.
                        if (component instanceof ListFrame) {
                            DataBuffer buffer;
                            // populate data
                            buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
                            if ((e.getPayload()) instanceof String) {
                                buffer
                                        .writeString((String)e.getPayload());
                            }
                            BrowserCore.getInstance().putTransientData("GENERIC_ITEM_SUB_PART", buffer);
                        }
                        // focus points
                        UiComponent focus[];
                        // check first selected item
                        focus = ((Component) component)
                                .getItems(1);
                        if (focus != null) {
                            if (focus.length == 1) {
                                UiComponent item = focus[0];
                                if ((item.getX() & 1) == 1) {
                                    kpad = displayInfo.createEvent(1, item
                                            .getWidth(), 0, e.getHandler());
                                } else {
                                    kpad = displayInfo.createEvent(1,
                                            BrowserCore.CODE_IGNORE, 0, e.getHandler());
                                }
                            } else {
                                kpad = e;
                            }
                        } else {
                            focus = ((Component) component)
                                    .getItems(0);
                            if (focus != null) {
                                if (focus.length == 1) {
                                    kpad = displayInfo
                                            .createEvent(1, BrowserCore.CODE_IGNORE, 0, e
                                                    .getHandler());
                                } else {
                                    kpad = e;
                                }
                            } else {
                                kpad = e;
                            }
                        }
                    } else {
                        // Other counts on a Container go to applyDirectionalAction, which may
                        // retype e in place; kpad is e either way.
                        if (component instanceof Container) {
                            Component container = (Component) component;
                            UiComponent[] focus = ((Container) container)
                                    .getItems(0);
                            applyDirectionalAction(focus, e);
                        }
                        kpad = e;
                    }
                } else {
                    kpad = e;
                }
            } else if (e.getType() == 57) {
                // Type 57 on an Item packs its label, its parent's label (empty when getNext() is
                // null), its category id and, for a SelectableIndex, its selection mode into a
                // buffer as strings. The owner's getItems(0), or getItems(1) when that is null,
                // supplies the target; only when one is found is the buffer stored as
                // "CATEGORY_TREE" and the event made type 1 with the first item's width as code.
                if (e.getExtra() instanceof Item) {
                    Item item = (Item) e.getExtra();
                    Item parent = item.getNext();
                    UiComponent root[];
                    DataBuffer buffer;
                    // populate data
                    buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
                    buffer.writeString(item.getLabel());
                    // parent
                    buffer
                            .writeString(parent != null ? parent
                                    .getLabel() : "");
                    // category
                    buffer.writeString(Integer
                            .toString(item.getCategoryId()));
                    // subcategory
                    if (item instanceof SelectableIndex) {
                        buffer.writeString(Integer
                                .toString(((SelectableIndex) item)
                                        .getSelectionMode()));
                    }
                    // get focus items
                    Component owner = item.getOwner();
                    root = owner
                            .getItems(0);
                    if (root == null) {
                        root = owner
                                .getItems(1);
                    }
                    if (root != null) {
                        BrowserCore.getInstance().putTransientData("CATEGORY_TREE", buffer);
                        e.setType(1);
                        e.setCode(root[0].getWidth());
                    }
                }

                // Type-57 events on anything other than an Item, and Items without a target, pass
                // through unchanged.
                kpad = e;
            } else if (e.getType() == 8) {
                // check action
                if (e.getCount() == -7) {
                    // Count -7 turns type 8 into type 2 in place, so the type-2 branch of the
                    // second pass handles it by that count.
                    e.setType(2);
                }
                // The rest mirrors the type-2 Component handling, without the ListFrame buffer.
                if (component instanceof Component) {
                    if (e.getCount() == -2) {
                        UiComponent[] focus = ((Component)component)
                                .getItems(1);
                        if (focus != null) {
                            if (focus.length == 1) {
                                UiComponent item = focus[0];
                                if ((item.getX() & 1) == 1) {
                                    kpad = displayInfo.createEvent(1, item
                                            .getWidth(), 0, e.getHandler());
                                } else {
                                    kpad = displayInfo.createEvent(1,
                                            BrowserCore.CODE_IGNORE, 0, e.getHandler());
                                }
                            } else {
                                kpad = e;
                            }
                        } else {
                            focus = ((Component)component)
                                    .getItems(0);
                            if (focus != null) {
                                if (focus.length == 1) {
                                    kpad = displayInfo
                                            .createEvent(1, BrowserCore.CODE_IGNORE, 0, e
                                                    .getHandler());
                                } else {
                                    kpad = e;
                                }
                            } else {
                                kpad = e;
                            }
                        }
                    } else {
                        if (component instanceof Container) {
                            Component container = (Component)component;
                            UiComponent[] focus = ((Container)container)
                                    .getItems(0);
                            applyDirectionalAction(focus, e);
                        }
                        kpad = e;
                    }
                } else {
                    kpad = e;
                }
            } else {
                kpad = e;
            }

            // Second pass: type and code come from kpad, which is either a new event or e,
            // possibly retyped.
            int event = kpad.getType();
            int code = kpad.getEventType();

            // Type 55 reports the screen width, the height and kpad's event type as the
            // orientation to the responder as callback 10.
            if (event == 55) {
                ScreenHelper.getInstance();
                int deviceHeight = ScreenHelper.getInstance().getScreenHeight();
                int deviceWidth = ScreenHelper.getInstance().getScreenWidth();
                int orientation = kpad.getEventType();
                Vector data = new Vector(3);
                data.addElement(new Integer(deviceWidth));
                data.addElement(new Integer(deviceHeight));
                data.addElement(new Integer(orientation));
                rt = responder.onEvent(10, 0, data);
            } else if (event == 4) {
                // do nothing for now
                rt = false;
            } else if (event == 1) {
                // Codes MENU_ITEM_BASE through MENU_ITEM_BASE + 10, eleven in all, are dialog menu
                // choices. The index is the code minus the base, and the callback parameter is
                // read from currentDialog under CALLBACK_PARAM_KEY joined to "$" and that index.
                if (code >= BrowserCore.MENU_ITEM_BASE
                        && code <= (BrowserCore.MENU_ITEM_BASE + 10)) {
                    // returns index...
                    String callback = (String) currentDialog
                            .getProperty("callback");
                    Object value = currentDialog.getProperty(DialogItem.CALLBACK_PARAM_KEY
                                    + keySeparator
                                    + (code - BrowserCore.MENU_ITEM_BASE));
                    // The parameter property must be an Integer for this cast.
                    int param = ((Integer) value).intValue();
                    // the tip status flags go into the high word
                    value = currentDialog.getProperty("tipStatus");
                    // Bit 16 marks that tipStatus exists and bit 17 holds its value. param 4 with
                    // tipStatus true gives (2|1)<<16|4 = 0x30004, and with false it gives 0x10004;
                    // without the property it stays 4.
                    if (value != null) {
                        int mask = (((Boolean) value).booleanValue()) ? 2
                                : 0;
                        param = (mask | 1) << 16 | param;
                    }
                    // A null callback or "none" in any case sends null instead. Both branches call
                    // reload first, so the last screen's view is hidden before the responder runs.
                    if (callback == null || callback.equalsIgnoreCase("none")) {
                        reload();
                        rt = responder.onEvent(
                                1, param,
                                null);
                    } else {
                        reload();
                        rt = responder.onEvent(
                                1, param,
                                callback);
                    }
                } else if (code == BrowserCore.CODE_ACTIVATE) {
                    // Activation reports state 2 with the same high-word packing, for example
                    // 0x30002 when tipStatus is true.
                    String callback = (String) currentDialog
                            .getProperty("callback");
                    Object tipStatus = currentDialog.getProperty("tipStatus");
                    int state = 2;
                    if (tipStatus != null) {
                        int mask = (((Boolean) tipStatus).booleanValue()) ? 2
                                : 0;
                        state = (mask | 1) << 16 | state;
                    }
                    if (callback == null || callback.equalsIgnoreCase("none")) {
                        reload();
                        rt = responder.onEvent(
                                1, state, null);
                    } else {
                        reload();
                        rt = responder.onEvent(
                                1, state,
                                callback);
                    }
                } else if (code == BrowserCore.CODE_DEACTIVATE) {
                    // Deactivation does the same with state 3, for example 0x10003 when tipStatus
                    // is false.
                    String callback = (String) currentDialog
                            .getProperty("callback");
                    Object tipStatus = currentDialog.getProperty("tipStatus");
                    int state = 3;
                    if (tipStatus != null) {
                        int mask = (((Boolean) tipStatus).booleanValue()) ? 2
                                : 0;
                        state = (mask | 1) << 16 | state;
                    }
                    if (callback == null || callback.equalsIgnoreCase("none")) {
                        reload();
                        rt = responder.onEvent(
                                1, state, null);
                    } else {
                        reload();
                        rt = responder.onEvent(
                                1, state,
                                callback);
                    }
                } else if (code == BrowserCore.CODE_CANCEL && activeView != null
                        && kpad.getExtra() == activeView.getKey()) {
                    // Cancel is reported as callback 2 only when it came from the progress widget
                    // itself; otherwise the later branches test the code.
                    rt = responder.onEvent(2, 0,
                            null);
                } else if (code == BrowserCore.EVENT_CODE_E) {
                    rt = responder.onEvent(
                            6, 0, null);
                } else if (code == BrowserCore.CODE_HELP) {
                    rt = responder.onEvent(7, 0, null);
                } else if (code == BrowserCore.CODE_IGNORE) {
                    // CODE_IGNORE consumes the event without calling the responder.
                    rt = true;
                } else { // send code
                    // Any other code is forwarded as callback 3 carrying the code itself.
                    rt = responder.onEvent(3, code, null);
                }
            } else if (event == 100) {
                // Script commands go out as callback 9 with the ScriptCall payload, after which a
                // DismissListener bound to this controller is registered with the factory.
                rt = responder.onEvent(
                        9, 0,
                        kpad.getPayload());
                viewFactory.addCallback(new DismissListener(this));
            } else if (event == 2) {
                // Count -7 is resolved by its source: the progress widget reloads and reports
                // callback 2, the current dialog reloads and is forgotten without any callback,
                // and anything else reports callback 4. Other type-2 events on a Model report
                // callback 8 with the character and its keyCodeToName name, and the rest return
                // false.
                if (kpad.getCount() == -7) {
                    if (activeView != null && kpad.getExtra() == activeView.getKey()) {
                        reload();
                        rt = responder.onEvent(
                                2, 0, null);
                    } else if (currentDialog != null
                            && kpad.getExtra() == currentDialog.getKey()) {
                        reload();
                        currentDialog = null;
                        rt = true;
                    } else {
                        rt = responder.onEvent(
                                4, 0, null);
                    }
                } else if (kpad.getExtra() instanceof Model) {
                    // fallback across client
                    rt = responder.onEvent(
                            8,
                            kpad.getCharacter(),
                            keyCodeToName(kpad.getCharacter(), kpad
                                    .getCount(), viewFactory));
                }
            } else if (event == 7
                    || event == 8) {
                // Types 7 and 8 forward only the dial key, count -25, on a Model, as callback 8
                // with the name "dial".
                if ((kpad.getCount() == -25)
                        && kpad.getExtra() instanceof Model) {
                    // fallback across client
                    rt = responder.onEvent(
                            8, kpad
                                    .getCharacter(), keyCodeToName(kpad
                                    .getCharacter(), kpad.getCount(),
                                    viewFactory));
                } else {
                    rt = false;
                }
            } else {
                rt = false;
            }
        }
        return rt;
    }

    /**
     * Maps a toolkit key count to a name: -9 through -18 give the digits "0" to "9" in order, so
     * -14 gives "5". The directions, click, talk, dial and the two conv keys have fixed names; any
     * other count falls back to the character, so 'a' gives "a".
     */
    private static String keyCodeToName(char character, int count,
            UiContext factory) {
        String name;
        switch (count) {
        case -9:
            name = "0";
            break;
        case -10:
            name = "1";
            break;
        case -11:
            name = "2";
            break;
        case -12:
            name = "3";
            break;
        case -13:
            name = "4";
            break;
        case -14:
            name = "5";
            break;
        case -15:
            name = "6";
            break;
        case -16:
            name = "7";
            break;
        case -17:
            name = "8";
            break;
        case -18:
            name = "9";
            break;

        case -3:
            name = "up";
            break;
        case -4:
            name = "down";
            break;
        case -5:
            name = "left";
            break;
        case -6:
            name = "right";
            break;
        case -2:
            name = "click";
            break;
        case -99:
            name = "conv1";
            break;
        case -8:
            name = "talk";
            break;
        case -100:
            name = "conv2";
            break;
        case -25:
            name = "dial";
            break;
        default:
            name = "" + character;
        }
        return name;
    }

    /**
     * Builds the same kind of progress widget as handleKey, with the same "$" split of descriptor
     * but without the "loading..." replacement. The key and PERCENTAGE_KEY are 0, and back and tip
     * fill the last two parameter slots. An existing activeView leaves everything unchanged;
     * returns true either way.
     */
    @Override
    public final boolean goTo(String descriptor, boolean back, String tip) {
        if (activeView == null) {
            String [] items;
            items = new String[2];
            int key = -1;
            if (descriptor != null) {
                key = descriptor.indexOf(keySeparator);
            }

            do // once
            {
                while (true) {
                    if (key != -1) {
                        if ((key + 1 < descriptor.length())
                                && (descriptor.charAt(key + 1) == openParen)) {
                            key = descriptor.indexOf(keySeparator, key
                                    + keySeparator.length());
                        } else if ((key + 1) == descriptor.length()) {
                            items[0] = descriptor.substring(0, key);
                            items[1] = null;
                            break;
                        } else {
                            items[0] = descriptor.substring(0, key);
                            items[1] = descriptor.substring(key + 1);
                            break;
                        }
                    } else {
                        items[0] = null;
                        items[1] = null;
                        break;
                    }
                }
            } while (false);

            if (key == -1) {
                items[1] = descriptor;
            }

            Vector params;
            params = new Vector();
            params.addElement(items[0]);
            params.addElement(items[1]);
            params.addElement(new Integer(0));
            params.addElement(this);
            params.addElement(new Boolean(back));
            // further more attributes
            params.addElement(tip);
            activeView = viewFactory.createWidgets(params);
            activeView.setProperty(ProgressNode.PERCENTAGE_KEY, new Long(0));

            // add to current screen
            Model model = currentScreen();
            if (model != null) {
                model.addView((Focusable) activeView.getKey());
            }
        }
        return true;
    }

    /**
     * Hides the view of the last stack entry with removeView(null). When that slot is empty but a
     * next entry exists, the next entry is first copied into the first slot and used instead.
     */
    @Override
    public final void reload() {
        Model model = (Model) screenStack.getLast();
        if (model == null && screenStack.getNext() != null) {
            screenStack.setFirst(screenStack.getNext());
            model = (Model) screenStack.getNext();
        }

        // set invisible
        if (model != null) {
            model.removeView(null);
        }
    }

    /**
     * Stored in flags and returned by getOffset, separate from the value getScrollY reads.
     */
    @Override
    public final void setMode(int mode) {
        this.flags = mode;
    }

    /**
     * Returns the screen height reported by the toolkit, which must be a UiFactory for this cast;
     * getHeight likewise returns its device screen width.
     */
    @Override
    public final int getWidth() {
        return ((UiFactory) displayInfo).getScreenHeight();
    }

    @Override
    public final int getHeight() {
        return ((UiFactory) displayInfo).getDeviceScreenWidth();
    }

    /**
     * Returns the value last passed to setProgress, or 0 before any call.
     */
    @Override
    public final int getScrollY() {
        return mode;
    }

    /**
     * Returns the value last passed to setMode, or 0 before any call.
     */
    @Override
    public final int getOffset() {

        return flags;
    }

    /**
     * Width first, then height, both taken from ScreenHelper rather than from displayInfo.
     */
    @Override
    public final int[] getBounds() {
        return new int[] {
                ScreenHelper.getInstance().getScreenWidth(),
                ScreenHelper.getInstance().getScreenHeight()
        };
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares one ScreenStack
     * bound to this controller.
     */
    @Override
    public final Stack getHistoryStack() {
        if (stateStack == null) {
            stateStack = new ScreenStack(this);
        }
        return stateStack;
    }

    /**
     * Exposes the same ItemList that currentScreen(), reload() and showDialog read and modify.
     */
    @Override
    public final ItemList getScreen() {
        return screenStack;
    }

    /**
     * Delegates to the application's isBusy(false); setBusy and setLoading do not change it here.
     */
    @Override
    public final boolean isLoading() {
        return BaseApplication.getInstance().isBusy(false);
    }

    /**
     * Hands out the table created in the constructor directly, so callers share it and can modify
     * it.
     */
    @Override
    public final Hashtable getCache() {
        return properties;
    }

    /**
     * Returns the LoadResult created in the constructor, the same instance on every call.
     */
    @Override
    public final LoadResult getSettings() {
        return storage;
    }

    /**
     * Nothing local is cleared: the call fetches the CommManager instance and runs its static
     * login check.
     */
    @Override
    public final void clearHistory() {
        CommManager.getInstance();
        CommManager.checkLogin();
    }

    /**
     * With a null screen, currentScreen() yields null and showDialog returns false for pages that
     * fail validate(). properties and storage start fresh for each controller.
     */
    public BrowserController(ItemList screen, Toolkit screenInfo,
            UiContext factory) {
        this.screenStack = screen;
        this.displayInfo = screenInfo;
        this.viewFactory = factory;
        this.properties = new Hashtable();
        this.storage = new LoadResult();
    }

    /**
     * The next slot of the stack, not the last, is the screen that dialogs and progress widgets
     * are added to.
     */
    private Model currentScreen() {
        return (screenStack != null ? (Model) screenStack.getNext()
                : null);
    }

    /**
     * Menu2 children are walked up to getSelectedIndex(), other containers up to countChildren().
     * An Item is handed to applyToWidgetTree, which sets its filter; the return keeps it from
     * being set a second time.
     */
    private void applyRecursively(Component component, EventFilter filter) {
        if (component instanceof Container) {
            if (component instanceof Menu2) {
                for (int i = 0; i < ((Menu2) component).getSelectedIndex(); i++) {
                    applyRecursively(((Menu2) component).getMenuItem(i),
                            filter);
                }
            } else {
                for (int i = 0; i < ((Container) component)
                        .countChildren(); i++) {
                    applyRecursively(((Container) component).getChild(i),
                            filter);
                }
            }
        } else if (component instanceof Item) {
            applyToWidgetTree((Item) component, filter);
            return;
        }
        // Containers and other non-Item components get the filter after their children have been
        // visited.
        component.setPainter(filter);
    }

    /**
     * Only ScrollableText screens are adjusted: pageIndex becomes the line limit, and a
     * description "system_N" sets the range 0 to N, so "system_25" gives setRange(0, 25). Other,
     * empty or non-numeric descriptions leave the range as it was.
     */
    private static void applyEventSettings(Model screen, Page event) {
        if (screen instanceof ScrollableText) {
            ((ScrollableText) screen).setMaxLines(event.pageIndex);
            if (event.description == null || event.description.length() == 0) {
                // do nothing for now
            } else if (event.description.startsWith("system_")) {
                String range = event.description
                        .substring(("system_").length());
                try {
                    ((ScrollableText) screen).setRange(0, Integer.parseInt(range));
                } catch (NumberFormatException e) {
                    // do nothing for now
                }
            }
        }
    }

    /**
     * Recurses into the first getPriority() child items, then sets the filter on the node itself;
     * a null node is skipped.
     */
    private void applyToWidgetTree(Item node, EventFilter filter) {
        if (node != null) {
            for (int i = 0; i < node.getPriority(); i++) {
                applyRecursively(node.getChildItem(i), filter);
            }
            node.setPainter(filter);
        }
    }

    // maps a directional key to the focus item flagged for that direction
    private static void applyDirectionalAction(UiComponent[] focus,
            InputEvent event) {
        if (focus != null && focus.length > 0) {
            // Counts -5, -6, -3 and -4, named left, right, up and down by keyCodeToName, test bits
            // 4, 8, 0x10 and 0x20 of each item's x. The first match retypes the event to 1 with
            // that item's width as code, so an item with x = 0x14 answers both left and up. With
            // no match the event is left unchanged.
            if (event.getCount() == -5) {
                for (int i = 0; i < focus.length; i++) {
                    if ((focus[i].getX() & 4) == 4) {
                        event.setType(1);
                        event.setCode(focus[i].getWidth());
                        break;
                    }
                }
            } else if (event.getCount() == -6) {
                for (int i = 0; i < focus.length; i++) {
                    if ((focus[i].getX() & 8) == 8) {
                        event.setType(1);
                        event.setCode(focus[i].getWidth());
                        break;
                    }
                }
            } else if (event.getCount() == -3) {
                for (int i = 0; i < focus.length; i++) {
                    if ((focus[i].getX() & 0x10) == 16) {
                        event.setType(1);
                        event.setCode(focus[i].getWidth());
                        break;
                    }
                }
            } else if (event.getCount() == -4) {
                for (int i = 0; i < focus.length; i++) {
                    if ((focus[i].getX() & 0x20) == 32) {
                        event.setType(1);
                        event.setCode(focus[i].getWidth());
                        break;
                    }
                }
            }
        }
    }

    // members
    // main screen
    ItemList screenStack;

    /**
     * Creates the events that accept builds, and supplies the screen sizes read by getWidth and
     * getHeight.
     */
    private Toolkit displayInfo;

    private Hashtable properties;

    private LoadResult storage;

    /**
     * The progress widget from handleKey or goTo; while it is set, neither builds another, and
     * getCurrentUrl clears it.
     */
    private Widget activeView;

    /**
     * The dialog from openPageWithHistory whose callback properties accept reads for menu codes;
     * the count -7 branch clears it.
     */
    private DialogItem currentDialog;

    /**
     * Builds dialogs and progress widgets from positional parameter vectors and takes the
     * DismissListener callbacks.
     */
    private UiContext viewFactory;

    // event handler
    private EventHandler responder;

    /**
     * The page last given to showDialog, read by setBusy and by the script-command lookups in
     * accept.
     */
    private Page pendingEvent;

    // scrolling mode
    private int mode;

    // flags
    private int flags;

    // history
    private Stack stateStack;

    private BrowserKeyHandler interceptor;

}
